package com.zaldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import adserver.AdServer;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The jobs of a category's grid: the detail of a tapped advertisement, and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class GridTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AdServer server;

	@ForType(Activity.class)
	interface Back {
		/**
		 * Calls Activity's own onBackPressed through the reflector, past Robolectric's shadow.
		 */
		@Direct
		void onBackPressed();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void tapOpensTheDetailAndBackReturnsToTheGrid() throws Exception {
		// Nothing is rewritten here, so stubs/ads itself is served.
		server = AdsApp.serve(AdsApp.ADS);
		MainActivity activity = AdsApp.start();
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
		JSONObject second = AdsApp.list(AdsApp.ADS, "getAllHotAdvertisement.php").getJSONObject(1);

		GridView grid = AdsApp.grid(activity);
		// The second cell, whose advertisement is entry 1 of the list.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AdsApp.shown(activity) instanceof Selected_Item);
		View detail = AdsApp.shown(activity).getView();
		assertEquals(second.getString("advDesc"),
				((TextView) detail.findViewById(R.id.DescTextView)).getText().toString());
		// The detail shows the picture after a round trip through JPEG, which can shift colours,
		// so each channel may differ by up to 7.
		int shown = AdsApp.picture(detail, R.id.LogoImage).getPixel(8, 8);
		int sent = AdsApp.colourOf(AdsApp.ADS, second.getString("advImage"));
		assertTrue(Math.abs(Color.red(shown) - Color.red(sent)) < 8
				&& Math.abs(Color.green(shown) - Color.green(sent)) < 8
				&& Math.abs(Color.blue(shown) - Color.blue(sent)) < 8);

		// The framework's own Back, which Robolectric's shadow would replace with finish().
		reflector(Back.class, activity).onBackPressed();
		// Back recreates the grid's view, so its pictures are waited for again.
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
		assertTrue(AdsApp.shown(activity) instanceof HotAdvertisementFragment);
		assertEquals(AdsApp.titlesIn(AdsApp.list(AdsApp.ADS, "getAllHotAdvertisement.php")),
				AdsApp.titles(activity));
	}

	@Test
	public void refreshShowsTheListAsTheServerNowHoldsIt() throws Exception {
		// A copy, since this test rewrites the hot endpoint.
		Path ads = AdsApp.copyOfAds(folder.getRoot().toPath());
		server = AdsApp.serve(ads);
		MainActivity activity = AdsApp.start();
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
		Files.write(ads.resolve("getAllHotAdvertisement.php"), ("[{\"advTitle\": \"Bicycle\","
				+ " \"advDesc\": \"A red bicycle.\","
				+ " \"advImage\": \"http://www.ads-host.example/images/red.png\","
				+ " \"advPostedDate\": \"2026-12-12\"}]").getBytes("UTF-8"));

		((HotAdvertisementFragment) AdsApp.shown(activity)).onRefresh();
		// The toast appears at once, before any looper time passes.
		assertEquals("Sync in progress\nPlease wait...", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AdsApp.waitFor(() -> AdsApp.titles(activity).equals(Arrays.asList("Bicycle")));

		assertEquals(Arrays.asList("Bicycle"), AdsApp.titles(activity));
	}
}
