package com.zaldatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.ListView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Each category, chosen from the drawer's list, shows its own endpoint's advertisements, also when
 * its pictures are still on their way as the user refreshes, scrolls, rotates or leaves.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CategoryTest {

	/**
	 * Positions must match the switch in MainActivity.displayView; the endpoints are file names in
	 * the served folder.
	 */
	private static final List<Object[]> CATEGORIES = Arrays.asList(new Object[][] {
			{0, HotAdvertisementFragment.class, "getAllHotAdvertisement.php"},
			{1, RealStateFragment.class, "getAllRealStateAdvertisement.php"},
			{2, ElectronicsFragment.class, "getAllElectronicsAdvertisement.php"},
			{3, JobFragment.class, "getAllJobAdvertisement.php"},
			{4, StoresFragment.class, "getAllStoresAdvertisement.php"},
			{5, DifferentFragment.class, "getAllDiferentAdvertisement.php"}});

	/**
	 * Twelve different files, so a cell's colour tells which advertisement it shows.
	 */
	private static final String[] COLOURS = {"black.png", "blue.png", "brown.png", "green.png",
			"navy.png", "olive.png", "orange.png", "pink.png", "purple.png", "red.png", "teal.png",
			"yellow.png"};

	@Parameters(name = "{1}")
	public static Collection<Object[]> categories() {
		return CATEGORIES;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final int position;
	private final Class<?> fragment;
	private final String endpoint;
	private Path ads = AdsApp.ADS;
	private AdServer server;
	private MainActivity activity;
	/**
	 * Starts at a count of zero, so releaseAndStop can count it down even when a test held
	 * nothing.
	 */
	private CountDownLatch held = new CountDownLatch(0);

	public CategoryTest(int position, Class<?> fragment, String endpoint) {
		this.position = position;
		this.fragment = fragment;
		this.endpoint = endpoint;
	}

	@After
	public void releaseAndStop() {
		held.countDown();
		server.stop();
	}

	/** Starts the app and waits for the first category's grid. */
	private void start(boolean onACopy) throws Exception {
		if (onACopy) {
			// Tests that rewrite an endpoint work on a copy in the temporary folder and leave
			// stubs/ads as it is.
			ads = AdsApp.copyOfAds(folder.getRoot().toPath());
		}
		server = AdsApp.serve(ads);
		activity = AdsApp.start();
		// Lets the first category's fetch finish so that it cannot be taken for the chosen one's.
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
	}

	/** Chooses the category at position from the drawer; its fetch starts. */
	private void choose(int position) {
		shadowOf((ListView) activity.findViewById(R.id.list_slidermenu)).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean loaded() {
		// Checks the class as well, since the previous category's grid would also pass
		// allPicturesArrived.
		return fragment.isInstance(AdsApp.shown(activity)) && AdsApp.allPicturesArrived(activity);
	}

	/** Makes this category's list on the server ads titled title0, title1..., with these images. */
	private void holdList(String title, String... images) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < images.length; i++) {
			list.put(new JSONObject().put("advTitle", title + i).put("advDesc", "About " + title + i)
					.put("advImage", "http://www.ads-host.example/images/" + images[i])
					.put("advPostedDate", "2026-12-13"));
		}
		Files.write(ads.resolve(endpoint), list.toString().getBytes("UTF-8"));
	}

	private void assertCellsShowTheirOwnPictures() throws Exception {
		JSONArray list = AdsApp.list(ads, endpoint);
		GridView grid = AdsApp.grid(activity);
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Child i shows list entry firstVisiblePosition + i, since the grid reuses its child
			// views.
			String image = list.getJSONObject(grid.getFirstVisiblePosition() + i).getString("advImage");
			assertEquals(AdsApp.colourOf(ads, image),
					AdsApp.picture(grid.getChildAt(i), R.id.item_icon).getPixel(0, 0));
		}
	}

	@Test
	public void chosenCategoryShowsItsTitlesAndPictures() throws Exception {
		start(false);
		choose(position);
		AdsApp.waitFor(this::loaded);

		assertTrue(fragment.isInstance(AdsApp.shown(activity)));
		assertEquals(AdsApp.titlesIn(AdsApp.list(ads, endpoint)), AdsApp.titles(activity));
		assertCellsShowTheirOwnPictures();
	}

	@Test
	public void refreshWhilePicturesArePendingShowsTheNewList() throws Exception {
		start(true);
		// The chosen category's fetch is queued behind this hold.
		held = AdsApp.holdBackgroundWork();
		choose(position);
		// Lets the fetch run and holds what is queued after it, the picture downloads, so the
		// cells appear still waiting for their pictures.
		held = AdsApp.holdBackgroundWork(held);
		AdsApp.waitFor(() -> AdsApp.grid(activity).getChildCount() == 2);
		// The list changes on the server only after the old one has been fetched.
		holdList("Fresh", "teal.png");

		((SwipeRefreshLayout.OnRefreshListener) AdsApp.shown(activity)).onRefresh();
		// Four seconds of the main looper's clock, as in every refresh test, while the old
		// pictures are still held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		shadowOf(Looper.getMainLooper()).idle();
		// Only now do the old list's downloads run, after the new list is shown; their pictures
		// must not land in its cells.
		held.countDown();
		AdsApp.waitFor(() -> AdsApp.titles(activity).equals(Arrays.asList("Fresh0")) && loaded());

		assertEquals(Arrays.asList("Fresh0"), AdsApp.titles(activity));
		assertCellsShowTheirOwnPictures();
	}

	@Test
	public void cellsReusedWhilePicturesArePendingShowTheirOwn() throws Exception {
		String[] images = new String[20];
		for (int i = 0; i < images.length; i++) {
			// Ten different colours, then teal and yellow in turn: i = 10 gives teal, 11 yellow,
			// 12 teal.
			images[i] = COLOURS[i < 10 ? i : 10 + i % 2];
		}
		start(true);
		holdList("Ad", images);
		choose(position);
		AdsApp.waitFor(this::loaded);
		GridView grid = AdsApp.grid(activity);

		// Holds the downloads that the scrolling below starts.
		held = AdsApp.holdBackgroundWork();
		grid.setSelection(images.length - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// A cell scrolled into view starts to fade in no later than the cells on screen.
			assertTrue(grid.getChildAt(i).getAnimation().getStartOffset() < grid.getChildCount() * 100);
		}
		// Back through the middle to the top: the end's cells, still waiting for their
		// pictures, now show the first advertisements.
		for (int selection : new int[] {images.length / 2, 0}) {
			grid.setSelection(selection);
			shadowOf(Looper.getMainLooper()).idle();
		}
		held.countDown();
		// A hold released at once returns only after every task queued before it, the held
		// downloads included, has run.
		AdsApp.holdBackgroundWork().countDown();
		shadowOf(Looper.getMainLooper()).idle();

		assertCellsShowTheirOwnPictures();
	}

	@Test
	public void recreatedWhileFetchingShowsTheList() throws Exception {
		// Builds the controller itself, since recreate needs it.
		server = AdsApp.serve(ads);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		activity = controller.get();
		AdsApp.waitFor(() -> AdsApp.allPicturesArrived(activity));
		held = AdsApp.holdBackgroundWork();
		choose(position);

		// Recreates the activity while the chosen category's fetch is still queued behind the
		// hold.
		controller.recreate();
		activity = controller.get();
		held.countDown();
		AdsApp.waitFor(this::loaded);

		assertTrue(fragment.isInstance(AdsApp.shown(activity)));
		assertEquals(AdsApp.titlesIn(AdsApp.list(ads, endpoint)), AdsApp.titles(activity));
	}

	@Test
	public void leavingSoonAfterARefreshShowsTheOtherCategory() throws Exception {
		start(false);
		choose(position);
		AdsApp.waitFor(this::loaded);
		// The next category, wrapping from the last back to the first.
		Object[] other = CATEGORIES.get((position + 1) % CATEGORIES.size());

		((SwipeRefreshLayout.OnRefreshListener) AdsApp.shown(activity)).onRefresh();
		// Chosen before the four seconds below pass, so what the refresh does afterwards must
		// leave the other category on screen.
		choose((Integer) other[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		AdsApp.waitFor(() -> ((Class<?>) other[1]).isInstance(AdsApp.shown(activity))
				&& AdsApp.allPicturesArrived(activity));

		assertFalse(fragment.isInstance(AdsApp.shown(activity)));
		assertEquals(AdsApp.titlesIn(AdsApp.list(ads, (String) other[2])), AdsApp.titles(activity));
	}
}
