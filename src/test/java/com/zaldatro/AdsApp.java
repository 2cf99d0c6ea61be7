package com.zaldatro;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.robolectric.Robolectric;

/** Runs MainActivity under Robolectric against the ad server's stand-in, and reads its screen. */
class AdsApp {

	/**
	 * Relative path, so the tests must run with the project root as the working directory.
	 */
	static final Path ADS = Paths.get("stubs/ads");

	/** Starts the stand-in on dir and points the app's URLs at it. */
	static AdServer serve(Path dir) throws IOException {
		AdServer server = new AdServer(dir);
		// These are JVM-wide system properties that stay set after stop, so each test starts its
		// own server before the app.
		server.useAsProxy();
		return server;
	}

	/** A copy of stubs/ads in dir, for a test that changes what the server holds. */
	static Path copyOfAds(Path dir) throws IOException {
		try (Stream<Path> files = Files.walk(ADS)) {
			// Files.walk lists each directory before its contents, so subfolders such as images
			// exist before their files arrive. The root itself is copied onto dir, which
			// REPLACE_EXISTING allows only while dir is empty.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(ADS.relativize(file).toString()),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return dir;
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper while background tasks finish, until done or about ten seconds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 rounds of 25 ms is about ten seconds; it returns without failing, so a timeout shows
		// up in the assertions that follow.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Results of background tasks are posted to the main looper, which runs only when
			// idled here.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Holds back the app's background tasks, which AsyncTask runs one at a time, until the
	 * returned latch is counted down; returns once those started before have finished.
	 */
	static CountDownLatch holdBackgroundWork() throws InterruptedException {
		return holdBackgroundWork(new CountDownLatch(0));
	}

	/** The same, after it lets through the tasks that an earlier hold kept back. */
	static CountDownLatch holdBackgroundWork(CountDownLatch earlier) throws InterruptedException {
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so this blocking task keeps every task queued
		// after it waiting.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// The earlier blocker is released only after the new one is queued, so its waiting tasks
		// run first and nothing queued later slips through.
		earlier.countDown();
		held.await();
		return release;
	}

	static Fragment shown(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static GridView grid(Activity activity) {
		return (GridView) shown(activity).getView().findViewById(R.id.carsGridView);
	}

	static List<String> titles(Activity activity) {
		List<String> titles = new ArrayList<String>();
		GridView grid = grid(activity);
		for (int i = 0; i < grid.getChildCount(); i++) {
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.descreptionTextView))
					.getText().toString());
		}
		return titles;
	}

	/** The picture that a view shows, or null while it shows none. */
	static Bitmap picture(View view, int id) {
		Drawable drawable = ((ImageView) view.findViewById(id)).getDrawable();
		// A drawable that is no BitmapDrawable counts as no picture.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	static boolean allPicturesArrived(Activity activity) {
		GridView grid = grid(activity);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (picture(grid.getChildAt(i), R.id.item_icon) == null) {
				return false;
			}
		}
		// An empty grid counts as not arrived, so waiting on this also waits for the list itself.
		return grid.getChildCount() > 0;
	}

	static JSONArray list(Path dir, String endpoint) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(dir.resolve(endpoint)), "UTF-8"));
	}

	static List<String> titlesIn(JSONArray list) throws Exception {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			titles.add(list.getJSONObject(i).getString("advTitle"));
		}
		return titles;
	}

	/** The colour of the PNG that an advertisement's advImage URL names in dir. */
	static int colourOf(Path dir, String imageUrl) {
		String path = imageUrl.substring(imageUrl.indexOf('/', "http://".length()) + 1);
		return BitmapFactory.decodeFile(dir.resolve(path).toString()).getPixel(0, 0);
	}
}
