package com.zaldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MainActivity under Robolectric against the stand-in serving stubs/ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTheFirstCategorysGrid() throws Exception {
		AdServer server = AdsApp.serve(AdsApp.ADS);
		try {
			MainActivity activity = AdsApp.start();
			// Returns after about ten seconds even when pictures never arrive; the assertions
			// below then fail.
			AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));

			assertTrue(AdsApp.shown(activity) instanceof HotAdvertisementFragment);
			assertEquals(AdsApp.titlesIn(AdsApp.list(AdsApp.ADS, "getAllHotAdvertisement.php")),
					AdsApp.titles(activity));
			assertTrue(AdsApp.allPicturesArrived(activity));
			System.out.println("The grid shows: " + AdsApp.titles(activity));
		} finally {
			// Stops the server also when an assertion fails, which frees its port.
			server.stop();
		}
	}
}
