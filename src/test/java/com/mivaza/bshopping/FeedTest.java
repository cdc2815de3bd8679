/*
 * Robolectric tests of the feed and what is built from it: loading and sorting the news, the
 * download helper, saved stores across a restart, and slide loading through RemoteImageCache. The
 * slide test fetches from the loopback address and drives the main looper to deliver results.
 */
package com.mivaza.bshopping;

import static com.mivaza.bshopping.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.mivaza.bshopping.core.Favorites;
import com.mivaza.bshopping.util.Network;
import com.mivaza.bshopping.util.RemoteImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loadDataReadsTheFeedAndSortsTheNewsNewestFirst() throws Exception {
		// The three news items come back newest first, as NewsDateCompare orders them in loadData.
		DataManager.loadData(context);
		assertEquals("s2", DataManager.jsonData.getJSONArray("stores_order").getString(0));
		assertEquals(3, DataManager.arrNews.length());
		assertEquals("2026-12-01", DataManager.arrNews.getJSONObject(0).getString("date"));
		assertEquals("2026-11-20", DataManager.arrNews.getJSONObject(1).getString("date"));
		assertEquals("2026-10-05", DataManager.arrNews.getJSONObject(2).getString("date"));
	}

	@Test
	public void downloadGivesTheBodyOnlyOnHttpOk() throws Exception {
		String feed = context.getString(R.string.bs_link);
		assertTrue(Network.downloadPageAsString(feed).contains("\"stores_order\""));
		// A page that is not found gives an empty string, not an exception.
		assertEquals("", Network.downloadPageAsString(feed.replace("feed.json", "missing.json")));
	}

	@Test
	public void savedStoresSurviveARestartAndKeepTheirOrder() throws Exception {
		Favorites favorites = new Favorites(context);
		favorites.addStore("s1", new JSONObject().put("name", "Casa Verde"));
		favorites.addStore("s2", new JSONObject().put("name", "Blue Harbour"));
		favorites.addStore("s3", new JSONObject().put("name", "Red Lantern"));
		// Saving s1 again keeps its first place, and removing s2 takes it out of both stores and
		// order.
		favorites.addStore("s1", new JSONObject().put("name", "Casa Verde"));
		favorites.removeStore("s2");

		// A new Favorites reading the same preferences plays the part of an app restart.
		Favorites restarted = new Favorites(context);
		assertTrue(restarted.hasStore("s1"));
		assertFalse(restarted.hasStore("s2"));
		assertEquals("[\"s1\",\"s3\"]", restarted.getOrder().toString());
		assertEquals("Red Lantern", restarted.getData().getJSONObject("stores").getJSONObject("s3").getString("name"));
	}

	@Test
	public void loadSlidesFetchesMissingSlidesThenReturnsThemAtOnce() throws Exception {
		RemoteImageCache cache = new RemoteImageCache(context);
		JSONArray slider = new JSONArray().put("http://127.0.0.1:8765/img/slide1.png").put("http://127.0.0.1:8765/img/slide2.png");
		List<Drawable[]> completed = new ArrayList<Drawable[]>();
		// The listener stores a clone because loadSlides hands over the same array it fills.
		DataManager.LoadSlidesComplete listener = images -> completed.add(images.clone());

		// Nothing is cached yet, so both slots are null and both images are fetched; the listener
		// fires once, after the second one arrives.
		Drawable[] first = DataManager.loadSlides(slider, cache, listener);
		assertNull(first[0]);
		assertNull(first[1]);
		waitFor(() -> completed.size() == 1);
		assertNotNull(completed.get(0)[0]);
		assertNotNull(completed.get(0)[1]);

		// Both images are now in memory, so they come back at once and no fetch is queued.
		Drawable[] second = DataManager.loadSlides(slider, cache, listener);
		assertNotNull(second[0]);
		assertNotNull(second[1]);
		// Sleeping and then idling the looper gives any late delivery time to run, so a count
		// still at one shows none was posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, completed.size());
	}
}
