package com.zaldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.GridView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the grids do when the network, the server or its data fail them. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

	private static final String HOT = "getAllHotAdvertisement.php";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Path ads;
	private AdServer server;

	@Before
	public void serveACopyOfTheAds() throws Exception {
		// Every test works on a copy, since some delete or rewrite the hot endpoint.
		ads = AdsApp.copyOfAds(folder.getRoot().toPath());
		server = AdsApp.serve(ads);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void goOffline() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
	}

	/** Two advertisements: the first with the given picture, the second lacking the given key. */
	private void holdHotList(String firstImage, String missingKey) throws Exception {
		String second = "{\"advTitle\": \"Tent\", \"advDesc\": \"For four.\","
				+ " \"advImage\": \"http://www.ads-host.example/images/green.png\","
				+ " \"advPostedDate\": \"2026-12-11\"}";
		Files.write(ads.resolve(HOT), ("[{\"advTitle\": \"Sofa\", \"advDesc\": \"Blue sofa.\","
				+ " \"advImage\": \"http://www.ads-host.example/images/" + firstImage + "\","
				+ " \"advPostedDate\": \"2026-12-10\"}, "
				+ second.replace("\"" + missingKey + "\"", "\"other\"") + "]").getBytes("UTF-8"));
	}

	@Test
	public void offlineTheGridSaysSoAndFetchesNothing() throws Exception {
		goOffline();
		MainActivity activity = AdsApp.start();

		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		// Offline, no progress dialog is opened either.
		assertNull(ShadowDialog.getLatestDialog());
		// A null adapter shows that no fetch filled the grid.
		assertNull(AdsApp.grid(activity).getAdapter());
	}

	@Test
	public void refreshOfflineSaysSoAndKeepsTheList() throws Exception {
		MainActivity activity = AdsApp.start();
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
		goOffline();

		((HotAdvertisementFragment) AdsApp.shown(activity)).onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(AdsApp.titlesIn(AdsApp.list(ads, HOT)), AdsApp.titles(activity));
	}

	@Test
	public void endpointWithoutDataSaysThereIsNone() throws Exception {
		// With the file gone the server answers 404, which ApiConnector turns into null.
		Files.delete(ads.resolve(HOT));
		MainActivity activity = AdsApp.start();
		// Waits on the toast, since an empty grid never satisfies allPicturesArrived.
		AdsApp.waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals("there is no data yet", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AdsApp.grid(activity).getAdapter().getCount());
	}

	@Test
	public void entriesLackingAKeyAreSkipped() throws Exception {
		holdHotList("red.png", "advPostedDate");
		MainActivity activity = AdsApp.start();
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));

		assertEquals(Arrays.asList("Sofa"), AdsApp.titles(activity));
	}

	@Test
	public void aCellWithoutItsPictureIgnoresTaps() throws Exception {
		// missing.png is not served, so the first cell never gets its picture; "none" keeps the
		// second entry whole.
		holdHotList("missing.png", "none");
		MainActivity activity = AdsApp.start();
		// Waits on the second cell only, since allPicturesArrived would wait on the first in vain.
		AdsApp.waitFor(() -> AdsApp.grid(activity).getChildCount() == 2
				&& AdsApp.picture(AdsApp.grid(activity).getChildAt(1), R.id.item_icon) != null);

		GridView grid = AdsApp.grid(activity);
		assertNull(AdsApp.picture(grid.getChildAt(0), R.id.item_icon));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AdsApp.shown(activity) instanceof HotAdvertisementFragment);
		// A tap that opened the detail would have left an entry on the back stack.
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
	}
}
