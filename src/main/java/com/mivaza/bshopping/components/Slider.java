package com.mivaza.bshopping.components;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * Shows one drawable at a time in an ImageSwitcher, with a bullet for each that is selected while
 * its drawable is shown. With swipe, a horizontal swipe moves to the next or previous drawable.
 * Without loop it stops at either end; the only caller passes false, so wrapping is not built.
 */
public class Slider {
	private ImageSwitcher switcher;
	private Drawable[] drawables;
	private ImageView[] bullets = new ImageView[0];
	private int current = 0;

	public Slider(final Activity activity, int switcherId, Drawable[] drawables, boolean swipe, boolean loop) {
		switcher = (ImageSwitcher) activity.findViewById(switcherId);
		switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView image = new ImageView(activity);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				return image;
			}
		});
		if (swipe) {
			switcher.setOnTouchListener(new View.OnTouchListener() {
				private float xDown;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						xDown = event.getX();
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// a move of more than 50 pixels to the left shows the next drawable
						if (xDown - event.getX() > 50)
							show(current + 1);
						else if (event.getX() - xDown > 50)
							show(current - 1);
					}
					return true;
				}
			});
		}
		setDrawables(drawables);
	}

	public void setDrawables(Drawable[] drawables) {
		this.drawables = drawables;
		show(0);
	}

	public void setBullets(ImageView[] bullets) {
		this.bullets = bullets;
		show(current);
	}

	private void show(int index) {
		if (index < 0 || index >= drawables.length)
			return;
		current = index;
		// set on the view shown: no switch animation is used
		((ImageView) switcher.getCurrentView()).setImageDrawable(drawables[index]);
		for (int i = 0; i < bullets.length; i++)
			bullets[i].setSelected(i == index);
	}
}
