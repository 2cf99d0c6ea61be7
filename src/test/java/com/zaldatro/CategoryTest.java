package com.zaldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.widget.GridView;
import android.widget.ListView;
import java.util.Arrays;
import java.util.Collection;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** Each category, chosen from the drawer's list, shows its own endpoint's advertisements. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryTest {

	@Parameters(name = "{1}")
	public static Collection<Object[]> categories() {
		return Arrays.asList(new Object[][] {
				{0, HotAdvertisementFragment.class, "getAllHotAdvertisement.php"},
				{1, RealStateFragment.class, "getAllRealStateAdvertisement.php"},
				{2, ElectronicsFragment.class, "getAllElectronicsAdvertisement.php"},
				{3, JobFragment.class, "getAllJobAdvertisement.php"},
				{4, StoresFragment.class, "getAllStoresAdvertisement.php"},
				{5, DifferentFragment.class, "getAllDiferentAdvertisement.php"}});
	}

	private final int position;
	private final Class<?> fragment;
	private final String endpoint;

	public CategoryTest(int position, Class<?> fragment, String endpoint) {
		this.position = position;
		this.fragment = fragment;
		this.endpoint = endpoint;
	}

	@Test
	public void chosenCategoryShowsItsTitlesAndPictures() throws Exception {
		AdServer server = AdsApp.serve(AdsApp.ADS);
		try {
			MainActivity activity = AdsApp.start();
			AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
			ListView list = activity.findViewById(R.id.list_slidermenu);
			shadowOf(list).performItemClick(position);
			AdsApp.waitFor(() -> fragment.isInstance(AdsApp.shown(activity))
					&& AdsApp.allPicturesArrived(activity));

			assertTrue(fragment.isInstance(AdsApp.shown(activity)));
			JSONArray ads = AdsApp.list(AdsApp.ADS, endpoint);
			assertEquals(AdsApp.titlesIn(ads), AdsApp.titles(activity));
			GridView grid = AdsApp.grid(activity);
			for (int i = 0; i < ads.length(); i++) {
				assertEquals(AdsApp.colourOf(AdsApp.ADS, ads.getJSONObject(i).getString("advImage")),
						AdsApp.picture(grid.getChildAt(i), R.id.item_icon).getPixel(0, 0));
			}
		} finally {
			server.stop();
		}
	}
}
