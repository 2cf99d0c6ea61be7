/*
 * Lists advertisements in a grid, fetched as a JSON array from the electronics endpoint, with each
 * cell's picture loaded in the background and kept on its Advertisement. onCreateView samples
 * connectivity and either starts GetAllData or rebinds rows MyAdv already holds. GetAllData shows
 * a blocking dialog, fills MyAdv via addingDataToList, attaches MyListAdapter and the click
 * listener. Each unloaded row gets an ImageDownloader, and clicking a loaded row opens
 * Selected_Item. A swipe refresh waits four seconds, then refetches and replaces the list.
 */
package com.zaldatro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronicsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * The grid's data. The adapter is built over this very list, and it lives on the fragment
	 * instance, so a recreated view for the same instance rebinds these rows instead of fetching.
	 */
	private List<Advertisement> MyAdv = new ArrayList<Advertisement>();
	 /**
	  * Reassigned when this instance inflates a new view, so its callbacks use the newest
	  * grid.
	  */
	 GridView grid;
	 View rootView;
	 private SwipeRefreshLayout swipeLayout;
	
	ImageView imageView;
	 protected int counter;

	 /**
	  * Replaced by each populateGridView call.
	  */
	 ArrayAdapter<Advertisement> advAdapter;
	/**
	 * Holds the image address of the row being bound in getView; each bind overwrites it.
	 */
	private String Url;
	/**
	 * Taken in onCreateView and at the start of a swipe; the delayed refresh uses the swipe-start
	 * value even if the connection changes during the wait.
	 */
	private boolean isInternetPresent;
	/**
	 * Each GetAllData creates its own dialog here in onPreExecute and dismisses it in
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;
	private int advID;
	private Advertisement clickedAdvertisement;
	 /**
	  * Last cell bound by getView. ImageDownloader reads it in its field initializer, so each
	  * downloader has to be created right after getView sets it for the same cell.
	  */
	 View GriditemView;
	public FragmentComminicator fragmentContainer;
	boolean isGridRemoved;
	/**
	 * Once a swipe sets this, nothing here clears it, and every later fetch result replaces MyAdv.
	 */
	boolean isRefreshed;
	boolean isImageRetrieved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the host call onCreateOptionsMenu, which only defers to the base class.
		setHasOptionsMenu(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Connectivity is checked once per view creation. Offline, the fragment shows a toast and
		// leaves the grid without an adapter, even with rows in MyAdv.
		ConnectionDetector cd = new ConnectionDetector(getActivity()
				.getApplicationContext());

		isInternetPresent = cd.isConnectingToInternet();

		rootView = inflater.inflate(R.layout.electronics_fragment, container,
				false);
		grid = (GridView) rootView.findViewById(R.id.carsGridView);

		grid = (GridView) rootView.findViewById(R.id.carsGridView);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		// The spinner cycles through these five colours while refreshing.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light,android.R.color.holo_blue_dark);
		swipeLayout.setOnRefreshListener(this);

		grid.setVisibility(View.VISIBLE);

		if (isInternetPresent) {

			// A non-empty MyAdv is rebound without a fetch; getView then attaches the click
			// listener for rows whose bitmaps are already loaded.
			if (MyAdv.isEmpty()) {
				new GetAllData().execute(new ApiConnector());
			} else {

				populateGridView();

			}
		} else {
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Attaches a new adapter over MyAdv to the current grid. Every visible cell is rebound, so
	 * rows without a bitmap start downloads again.
	 */
	public void populateGridView() {

		advAdapter = new MyListAdapter(0);
		grid.setAdapter(advAdapter);

	}

	/**
	 * Each call sets a new listener, replacing the old one, so the repeated calls from fetches and
	 * image bindings leave exactly one.
	 */
	private void registerClickCallback() {
		try {
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent,
						final View viewClicked, final int position, long id) {

					// Indexing MyAdv by position works because the adapter wraps that same list.
					clickedAdvertisement = MyAdv.get(position);

					Fragment f1 = new Selected_Item();
					Bitmap b = clickedAdvertisement.getPic();

					// Clicks on rows whose picture has not arrived are ignored.
					if (b != null && f1 != null) {

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						// The detail fragment receives the picture as quality-100 JPEG bytes in
						// its arguments, next to "ID" and "Desc".
						b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] bitMapData = stream.toByteArray();

						Bundle bundle = new Bundle();
						bundle.putInt("ID", advID);
						bundle.putString("Desc",
								clickedAdvertisement.get_advDesc());
						bundle.putByteArray("Image", bitMapData);
						f1.setArguments(bundle);

						// The class name is the back-stack tag. If popping back to an existing
						// Selected_Item entry succeeds, that earlier screen returns and this
						// click's new fragment is dropped.
						String backStateName = f1.getClass().getName();

						FragmentManager manager = getFragmentManager();
						boolean fragmentPopped = manager.popBackStackImmediate(
								backStateName, 0);

						if (!fragmentPopped) { // fragment not in back stack,
												// create it.

							FragmentTransaction ft = manager.beginTransaction();
							// Enter and exit animations for this transaction, followed by the pair
							// used when Back reverses it.
							ft.setCustomAnimations(
									R.animator.fragment_slide_left_enter,
									R.animator.fragment_slide_left_exit,
									R.animator.fragment_slide_right_enter,
									R.animator.fragment_slide_right_exit);
							// Recording the replacement under the tag lets Back return to the grid
							// and lets a later click pop back to this entry.
							ft.replace(R.id.frame_container, f1);
							ft.addToBackStack(backStateName);

							ft.commit();

						}

					}

				}
			});
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG)
					.show();

		}

	}

	@Override
	public void onRefresh() {
		// From now on, fetch results overwrite MyAdv even when it is not empty.
		isRefreshed = true;
		ConnectionDetector cd = new ConnectionDetector(getActivity());

		isInternetPresent = cd.isConnectingToInternet();
		Toast.makeText(getActivity(), "Sync in progress\nPlease wait...",
				Toast.LENGTH_LONG).show();
		// Runs 4000 ms later on the main thread; the spinner keeps turning meanwhile.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment may have been left during the delay; then there is nothing to do.
				if (getActivity() == null) {
					return;
				}

				swipeLayout.setRefreshing(false);
				if (isInternetPresent) {
					// The grid is removed here and re-added at the end of this same run; the
					// fetched rows bind to it when GetAllData finishes.
					swipeLayout.removeView(grid);
					grid.setVisibility(View.INVISIBLE);
					new GetAllData().execute(new ApiConnector());

					isGridRemoved = true;

				} else {
					swipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "No Internet Connection",
							Toast.LENGTH_LONG).show();
					isGridRemoved = false;
				}
				// Only the online branch removed the grid, so only then is it re-added.
				if (isGridRemoved == true) {
					
					swipeLayout.addView(grid);
					grid.setVisibility(View.VISIBLE);

				}

			}
		}, 4000);

	}

	/**
	 * Rebuilds MyAdv with one bitmap-less Advertisement per JSON object, so each picture is
	 * downloaded on binding. A null array leaves the list as it was and shows a toast. An object
	 * lacking any of the four keys is skipped, so 3 objects with one incomplete give 2 rows.
	 */
	public void addingDataToList(JSONArray jsonArray) {
		if (jsonArray == null) {
			Toast.makeText(getActivity(), "there is no data yet",
					Toast.LENGTH_LONG).show();
		} else {

			Bitmap p1 = null;
			MyAdv.clear();
			for (int i = 0; i < (jsonArray.length()); i++) {
				try {

					JSONObject json = jsonArray.getJSONObject(i);

					MyAdv.add(new Advertisement(json.getString("advTitle"),
							json.getString("advDesc"), json
									.getString("advImage"), json
									.getString("advPostedDate"), p1));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/******************** Asyn Task class *********************/
	private class GetAllData extends
			AsyncTask<ApiConnector, Long, JSONArray> {

		@Override
		protected JSONArray doInBackground(ApiConnector... params) {
			// Runs on a background thread; the connector's result, null included, is handed to
			// onPostExecute.
			return (params[0].GetAllData("http://www.ads-host.example/getAllElectronicsAdvertisement.php"));

		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setCancelable(false);
			pDialog.setMessage("Fetching Data\nPlease Wait...");
			pDialog.setIndeterminate(false);
			pDialog.show();

		}

		@Override
		protected void onPostExecute(JSONArray jsonArray) {
			// The fragment was detached during the fetch, as when the activity is recreated.
			if (getActivity() == null) {
				return;
			}
			
			// After a swipe, the result always replaces the list. On a first load it fills MyAdv
			// only if still empty, otherwise the existing rows are rebound and the array is
			// ignored. Every path binds the adapter, attaches the listener and dismisses the
			// dialog.
			if (isRefreshed) {
				addingDataToList(jsonArray);
				populateGridView();
				registerClickCallback();

				pDialog.dismiss();
			} else {
				if (MyAdv.isEmpty()) {
					addingDataToList(jsonArray);
					populateGridView();
					registerClickCallback();

					pDialog.dismiss();

				} else {
					populateGridView();
					registerClickCallback();

					pDialog.dismiss();
				}
			}
		}

	}
	/**
	 * Loads one grid image and stores it on the row of MyAdv at the given position, so the row
	 * is not downloaded again.
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Read during construction, so it is the progress bar of the cell getView bound just
		 * before creating this task.
		 */
		ProgressBar p1 = (ProgressBar) GriditemView
				.findViewById(R.id.progressBar1);
		ImageView bmImage;
		Advertisement adv;

		/**
		 * count has to be a valid index into MyAdv at the moment the task is created.
		 */
		public ImageDownloader(ImageView bmImage, int count) {
			this.bmImage = bmImage;
			adv = MyAdv.get(count);
		}

		@Override
		protected void onPreExecute() {
			p1.setVisibility(View.VISIBLE); // Show it

		}

		/**
		 * Downloads and decodes the first URL. Exceptions are printed and give null, as does data
		 * that cannot be decoded.
		 */
		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap mIcon = null;
			try {

				InputStream in = new URL(url).openStream();

				mIcon = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon;
		}

		protected void onPostExecute(Bitmap result) {
			// A null result is stored on the row too, so the next bind of that row starts a fresh
			// download.
			isImageRetrieved = true;
			// The row taken when the task started, so a refresh in between does not receive it.
			adv.setPic(result);
			// A view reused for another row meanwhile keeps that row's image.
			if (bmImage.getTag() == adv) {
				bmImage.setImageBitmap(result);
				p1.setVisibility(View.GONE); // Hide progressbar
			}
			// The listener checks the row's bitmap at click time, so this row now opens the detail
			// screen.
			registerClickCallback();

		}
	}
	/******************** Array Adapter class *********************/
	private class MyListAdapter extends ArrayAdapter<Advertisement> {
		public MyListAdapter(int i) {
			// The adapter reads MyAdv itself, through the application context.
			super(getActivity().getApplicationContext(),
					R.layout.grid_view_layout, MyAdv);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Kept in the shared field for the ImageDownloader created below, which looks up this
			// cell's progress bar.
			GriditemView = convertView;
			try {

				if (GriditemView == null) {
					GriditemView = getActivity().getLayoutInflater().inflate(
							R.layout.grid_view_layout, parent, false);

				}
				Advertisement currentAdv = MyAdv.get(position);

				imageView = (ImageView) GriditemView
						.findViewById(R.id.item_icon);
				// The row tag lets a finished download tell whether this possibly recycled view
				// still shows its row.
				imageView.setTag(currentAdv);
				Url = currentAdv.getAdvImageUrl();
				
				// An unloaded row gets a placeholder and a download task. Each bind of such a row
				// starts another task, even if one is still running.
				if(currentAdv.getPic()==null){
					imageView.setImageResource(R.drawable.rounded_square);
					new ImageDownloader(imageView, position).execute(Url);
				}else{
					imageView.setImageBitmap(currentAdv.getPic());
					ProgressBar p1 = (ProgressBar) GriditemView
							.findViewById(R.id.progressBar1);
					p1.setVisibility(View.GONE);
					isImageRetrieved = true;
					registerClickCallback();
				}
				
				TextView desc = (TextView) GriditemView
						.findViewById(R.id.descreptionTextView);

				// Fill the view
				desc.setText(currentAdv.get_advTitle());
				// Fades the cell in from transparent over 100 ms and keeps it opaque afterwards.
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setFillAfter(true);
				animation.setDuration(100);
				// Staggers the fade-in by 100 ms per place among the cells being laid out, so in a
				// new list position 5 starts at 500 ms, and a row scrolled into view waits no
				// longer than the cells on screen.
				animation.setStartOffset(Math.min(position, parent.getChildCount()) * 100);

				GriditemView.startAnimation(animation);
			} catch (Exception ex) {
				// Binding failures surface as a toast of the exception text rather than
				// propagating.
				Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG)
						.show();

			}
			return GriditemView;
		}
	}

}
