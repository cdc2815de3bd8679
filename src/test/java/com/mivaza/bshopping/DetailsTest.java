/*
 * Robolectric tests of the store details screen; each starts MainScreen and opens a store from the
 * feed through showStoreDetails. They cover the image slider and its bullets, the cut description,
 * saving a store, the map, sharing, places and social buttons. Intents that the screen starts are
 * read back from the activity's shadow to check their action and data. Several tests open a second
 * store on the same screen to check that reused views are reset.
 */
package com.mivaza.bshopping;

import static com.mivaza.bshopping.Screens.start;
import static com.mivaza.bshopping.Screens.swipe;
import static com.mivaza.bshopping.Screens.text;
import static com.mivaza.bshopping.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mivaza.OPApplication;
import com.mivaza.bshopping.core.Favorites;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Opens the details the same way a store row click does, by store id.
	 */
	private static MainScreen details(String storeId) {
		MainScreen screen = start();
		screen.showStoreDetails(storeId);
		return screen;
	}

	/** The URI of the activity that the app started last. */
	private static String opened(MainScreen screen) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call reads the
		// next one started and the calls must follow the starts in order.
		return shadowOf(screen).getNextStartedActivity().getDataString();
	}

	@Test
	public void sliderShowsTheSlidesWithABulletEachAndMovesOnASwipe() throws Exception {
		MainScreen screen = details("s1");
		// Slides arrive through RemoteImageCache from another thread, so the test waits for the
		// loading view to go before reading the slider.
		waitFor(() -> screen.findViewById(R.id.store_preloader).getVisibility() == View.GONE);
		ImageSwitcher slider = (ImageSwitcher) screen.findViewById(R.id.imageSwitcher2);
		ViewGroup bullets = (ViewGroup) screen.findViewById(R.id.bullets_container);
		// s1 has two slides, so there are two bullets, with the first selected.
		assertEquals(2, bullets.getChildCount());
		Drawable first = ((ImageView) slider.getCurrentView()).getDrawable();
		assertNotNull(first);
		assertTrue(bullets.getChildAt(0).isSelected());
		// Pressing at x 200 and lifting at x 100 is a 100 pixel move left, over Slider's 50 pixel
		// threshold, so the next slide shows.
		swipe(slider, 200, 100);
		assertNotSame(first, ((ImageView) slider.getCurrentView()).getDrawable());
		assertTrue(bullets.getChildAt(1).isSelected());
		assertFalse(bullets.getChildAt(0).isSelected());
		// Without looping, another left swipe on the last slide leaves it in place.
		swipe(slider, 200, 100);
		assertTrue(bullets.getChildAt(1).isSelected());
		// The reversed swipe goes back to the first slide.
		swipe(slider, 100, 200);
		assertTrue(bullets.getChildAt(0).isSelected());
		// Opened again with every slide fetched: the slide is drawn over the loading animation.
		screen.showStoreDetails("s1");
		// idle runs the work posted to the UI thread, so the reopened details are in place before
		// the frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View frame = (View) slider.getParent();
		Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(drawn));
		// The frame's centre pixel must match the first slide's bitmap, not the loading animation
		// under it.
		assertEquals(((BitmapDrawable) first).getBitmap().getPixel(0, 0), drawn.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
	}

	@Test
	public void longDescriptionIsCutWithSeeMoreAndSeeLess() {
		MainScreen screen = details("s1");
		TextView description = (TextView) screen.findViewById(R.id.store_description);
		TextView seeMore = (TextView) screen.findViewById(R.id.see_more);
		// s1's description is long enough to be cut; the cut text is 203 characters including the
		// trailing dots.
		assertEquals(203, description.getText().length());
		assertTrue(description.getText().toString().endsWith("..."));
		seeMore.performClick();
		assertTrue(description.getText().toString().endsWith("in two days."));
		assertEquals(screen.getString(R.string.see_less), seeMore.getText());
		seeMore.performClick();
		assertEquals(203, description.getText().length());
		assertEquals(screen.getString(R.string.see_more), seeMore.getText());

		// The same views serve s2, whose short description must show whole with see more hidden.
		screen.showStoreDetails("s2");
		assertEquals("Swimwear and sailing clothes.", description.getText().toString());
		assertEquals(View.GONE, seeMore.getVisibility());
	}

	@Test
	public void addSavesTheStoreForGoodAndStaysSelected() {
		MainScreen screen = details("s1");
		View add = screen.findViewById(R.id.add_bs);
		assertFalse(add.isSelected());
		add.performClick();
		assertTrue(add.isSelected());
		assertTrue(OPApplication.favorites.hasStore("s1"));
		assertEquals("The store was added to your favorite stores collection.", ShadowToast.getTextOfLatestToast());
		// A fresh Favorites reads the preferences again, so this shows the store was written out
		// and not only held in memory.
		assertTrue(new Favorites(screen).hasStore("s1"));
		// Reopening the store keeps the add button selected, read back from the favorites.
		screen.showStoreDetails("s1");
		assertTrue(add.isSelected());
	}

	@Test
	public void mapButtonShowsAndHidesTheStoresMap() {
		MainScreen screen = details("s3");
		WebView map = (WebView) screen.findViewById(R.id.map_view);
		screen.findViewById(R.id.map_store).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		// The map is a local asset page that gets the store id as a query.
		assertEquals("file:///android_asset/map/index.html?store=s3", shadowOf(map).getLastLoadedUrl());
		screen.findViewById(R.id.map_store).performClick();
		assertEquals(View.GONE, map.getVisibility());
	}

	@Test
	public void shareMenuSharesToFacebookOrByEmail() {
		MainScreen screen = details("s1");
		screen.findViewById(R.id.share_store).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The menu listener is called directly with each item instead of clicking the popup.
		PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

		listener.onMenuItemClick(popup.getMenu().findItem(R.id.share_fb));
		assertTrue(opened(screen).startsWith("https://www.facebook.com/sharer/sharer.php?u=http%3A%2F%2Fcasaverde.example&t=Hey"));

		listener.onMenuItemClick(popup.getMenu().findItem(R.id.share_email));
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// sendEmail wraps the ACTION_SEND intent in a chooser, so the message itself is the
		// chooser's EXTRA_INTENT.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Casa Verde sells"));
		// The body ends with the whole website field with both sites kept, unlike the share
		// address.
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("casaverde.example shop.casaverde.example"));
	}

	@Test
	public void placesShowTheirScheduleOnTwoLinesDialAndGiveDirections() {
		MainScreen screen = details("s1");
		ViewGroup places = (ViewGroup) screen.findViewById(R.id.places_list);
		assertEquals(2, places.getChildCount());
		View second = places.getChildAt(1);
		assertEquals("5 Union Square", text(second, R.id.store_address));
		// The schedule is shown on two lines, hours first and then days.
		assertEquals("10:00-20:00\nDaily", text(second, R.id.store_schedule));
		second.findViewById(R.id.store_phone).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number reaches the dialer after tel: with its spaces untouched.
		assertEquals("tel:+40 21 000 0002", dial.getDataString());
		second.findViewById(R.id.get_directions).performClick();
		assertTrue(opened(screen).contains("daddr=44.4268,26.1025"));
	}

	@Test
	public void socialButtonsAreEnabledOnlyForAHandleAndOpenItsProfile() {
		MainScreen screen = details("s2");
		ViewGroup social = (ViewGroup) screen.findViewById(R.id.social_holder);
		// s2 has no social handles, so all four buttons are disabled.
		for (int id : new int[] { R.id.social_fb, R.id.social_tw, R.id.social_go, R.id.social_ig })
			assertFalse(social.findViewById(id).isEnabled());

		screen.showStoreDetails("s1");
		for (int id : new int[] { R.id.social_fb, R.id.social_tw, R.id.social_go, R.id.social_ig })
			assertTrue(social.findViewById(id).isEnabled());
		social.findViewById(R.id.social_tw).performClick();
		// Each profile address is the service's base address followed by the store's handle.
		assertEquals("https://twitter.com/casaverde", opened(screen));
		social.findViewById(R.id.social_go).performClick();
		assertEquals("https://plus.google.com/+CasaVerde", opened(screen));
		social.findViewById(R.id.social_fb).performClick();
		assertEquals("https://www.facebook.com/casaverde", opened(screen));
		PackageInfo facebookApp = new PackageInfo();
		facebookApp.packageName = "com.facebook.katana";
		shadowOf(screen.getPackageManager()).installPackage(facebookApp);
		social.findViewById(R.id.social_fb).performClick();
		assertTrue(opened(screen).startsWith("fb://"));

		screen.showStoreDetails("s3");
		social.findViewById(R.id.social_fb).performClick();
		assertEquals("https://www.facebook.com/redlantern", opened(screen));
	}
}
