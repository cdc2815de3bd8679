/*
 * Checks the image loaders against images served over HTTP from the local machine: BitmapCache's
 * memory, file and network lookups, RemoteImageCache's background fetch and scale with listener
 * callbacks, and Data's direct reads. Each test runs under Robolectric with the application
 * context, whose files directory is where cached images are looked for. Screens.waitFor runs the
 * UI thread's queue until the background work lands.
 */
package com.mivaza.bshopping;

import static com.mivaza.bshopping.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mivaza.bshopping.util.BitmapCache;
import com.mivaza.bshopping.util.Data;
import com.mivaza.bshopping.util.ImageCacheListener;
import com.mivaza.bshopping.util.ImageInfo;
import com.mivaza.bshopping.util.RemoteImageCache;
import com.mivaza.bshopping.util.StringUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
	private static final String SLIDE = "http://127.0.0.1:8765/img/slide1.png";
	private static final String MISSING = "http://127.0.0.1:8765/img/missing.png";
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bitmapCacheReadsMemoryThenFilesThenNetwork() throws Exception {
		BitmapCache cache = new BitmapCache();
		Bitmap fetched = cache.getBitmap(SLIDE);
		assertEquals(640, fetched.getWidth());
		// A second lookup must return the very same object, which only an in-memory copy can give.
		assertSame(fetched, cache.getBitmap(SLIDE));
		// The disk copy is named by StringUtility.getFileName of the address, the same name the
		// file planted below uses.
		assertTrue(new File(context.getFilesDir(), StringUtility.getFileName(SLIDE)).exists());
		assertNull(cache.getBitmap(MISSING));
		// content that does not decode leaves no file behind, so it is fetched again next time
		String page = "http://127.0.0.1:8765/feed.json";
		assertNull(cache.getBitmap(page));
		assertFalse(new File(context.getFilesDir(), StringUtility.getFileName(page)).exists());

		// a file cached under an address the server lacks is read from disk
		FileOutputStream out = context.openFileOutput(StringUtility.getFileName(MISSING), Context.MODE_PRIVATE);
		fetched.compress(Bitmap.CompressFormat.JPEG, 20, out);
		out.close();
		// The server gives null for this address, so the 640 width can only come from the planted
		// file on disk.
		assertEquals(640, new BitmapCache().getBitmap(MISSING).getWidth());

		ImageView view = new ImageView(context);
		// getBitmapData fills the view later, so the drawable is awaited and not checked at once.
		new BitmapCache().getBitmapData(SLIDE, view);
		waitFor(() -> view.getDrawable() != null);
	}

	@Test
	public void remoteImageCacheFetchesScalesAndKeepsImagesInMemoryAndOnDisk() throws Exception {
		RemoteImageCache cache = new RemoteImageCache(context);
		List<Object> heard = new ArrayList<Object>();
		ImageInfo info = new ImageInfo();
		info.id = "slide";
		info.imageUrl = SLIDE;
		info.width = 96;
		info.height = 69;
		info.listener = new ImageCacheListener() {
			@Override
			public void onSuccess(ImageInfo info, Bitmap bitmap) {
				heard.add(bitmap);
			}

			@Override
			public void onFailure(Throwable cause, ImageInfo info) {
				heard.add(cause);
			}
		};
		// On a miss getImage returns null and reports through the listener once the fetch ends.
		assertNull(cache.getImage(info));
		waitFor(() -> heard.size() == 1);
		Bitmap scaled = (Bitmap) heard.get(0);
		// The source is 640 by 400, and the delivered bitmap is 160 by 100, the same 1.6 ratio,
		// not the 96 by 69 set in info.
		assertEquals(160, scaled.getWidth());
		assertEquals(100, scaled.getHeight());
		assertSame(scaled, cache.getImage(info));
		// A fresh instance also returns the 160-wide copy, so the kept image is the scaled one,
		// not the original.
		assertEquals(160, new RemoteImageCache(context).getImage(info).getWidth());

		info.id = "missing";
		info.imageUrl = MISSING;
		assertNull(cache.getImage(info));
		waitFor(() -> heard.size() == 2);
		// A failed fetch calls onFailure, which adds the cause as the second entry.
		assertTrue(heard.get(1) instanceof Throwable);
	}

	@Test
	public void dataReadsBitmapsAndDrawablesFromAddresses() throws Exception {
		assertEquals(400, Data.getBitmapFromURL(SLIDE).getHeight());
		// served with no image type: for image types the host JVM's URL.getContent() gives an AWT
		// image source, where Android gives the stream that this method reads
		Drawable drawable = Data.getDrawableFromURL("http://127.0.0.1:8765/img/untyped", "untyped");
		assertNotNull(drawable);
		assertEquals(640, drawable.getIntrinsicWidth());
	}
}
