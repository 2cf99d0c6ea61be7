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

/**
 * Same grid behaviour as the hot list, but filled from the job advertisement endpoint.
 */
public class JobFragment extends Fragment implements
	SwipeRefreshLayout.OnRefreshListener {
	
	protected int counter;// testing inout does not have any significance.
	public FragmentComminicator fragmentContainer;//fragmentContainer
	private List<Advertisement> MyAdv = new ArrayList<Advertisement>();//list for holding data
	ArrayAdapter<Advertisement> advAdapter;//adavertisment adapter
	/**
	 * The last view this instance inflated.
	 */
	View rootView;//root view
	boolean isImageRetrieved = false;
	View GriditemView;//grid item view 
	ImageView imageView;//image view
	private Advertisement clickedAdvertisement;//clicked advertisement
	private int advID;
	private String Url;
	private ProgressDialog pDialog;
	FragmentComminicator fm;
	/**
	 * Overwritten on each onCreateView, so callbacks act on this instance's newest grid.
	 */
	GridView grid;

	private SwipeRefreshLayout swipeLayout;
	/**
	 * Starts true, so every fetch result, including the first, replaces the list rather than
	 * keeping an existing one.
	 */
	boolean isRefreshed = true;
	boolean isGridRemoved;
	private boolean isInternetPresent;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// menu
		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ConnectionDetector cd = new ConnectionDetector(getActivity()
				.getApplicationContext());
		// Checked only at view creation; offline, the grid stays empty until a refresh.
		isInternetPresent = cd.isConnectingToInternet();
		// should do the connection here and get all the data from the online
		// server

		rootView = inflater.inflate(R.layout.job_fragment, container, false);
		grid = (GridView) rootView.findViewById(R.id.carsGridView);
		// for testing purposes
		grid = (GridView) rootView.findViewById(R.id.carsGridView);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipe_container);
		// Scheme colors for animation
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light,
				android.R.color.holo_blue_dark);

		swipeLayout.setOnRefreshListener(this);
		grid.setVisibility(View.VISIBLE);
		if (isInternetPresent) {
			// populate data
			if (!MyAdv.isEmpty()) {
				// Reuses a list kept from an earlier view without downloading again.
				populateGridView();
			} else {
				// do connection to get the data from the online server
				new GetAllData().execute(new ApiConnector());
			}
			// end connect to get data from server

		} else {
			Toast.makeText(getActivity(), "No Internet Connection",
					Toast.LENGTH_LONG).show();
		}

		return rootView;
	}// end onCreateView

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	/**
	 * fill the girld with data
	 */
	public void populateGridView() {
		advAdapter = new MyListAdapter(0);
		grid.setAdapter(advAdapter);
	}

	// end populateGridView

	/**
	 * onClickListener to open selected_Item fragment
	 */
	private void registerClickCallback() {
		try {

			// Replaces the earlier listener, so repeated registration leaves a single one.
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,
						final View viewClicked, int position, long id) {
					clickedAdvertisement = MyAdv.get(position);
					// extract the image to byte[] array
					Fragment f1 = new Selected_Item();
					Bitmap b = clickedAdvertisement.getPic();
					// Items without a downloaded picture ignore taps.
					if (b == null) {

					} else {
						if (b != null && f1 != null) {
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							// Full-quality JPEG bytes are carried to Selected_Item in its
							// arguments Bundle.
							b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							byte[] bitMapData = stream.toByteArray();
							Bundle bundle = new Bundle();
							// bundle the parameter before opening the fragment

							bundle.putInt("ID", advID);
							bundle.putString("Desc",
									clickedAdvertisement.get_advDesc());
							bundle.putByteArray("Image", bitMapData);
							// open the selecteditem fragment
							f1.setArguments(bundle);

							// pop back to an existing instance of the fragment if there is one
							String backStateName = f1.getClass().getName();
							FragmentManager manager = getFragmentManager();

							// if it is not in the back stack then commit the
							// fragment and add it to the stack
							boolean fragmentPopped = manager
									.popBackStackImmediate(backStateName, 0);
							if (!fragmentPopped) {
								// fragment not in back stack, create it.
								FragmentTransaction ft = manager
										.beginTransaction();
								ft.setCustomAnimations(
										R.animator.fragment_slide_left_enter,
										R.animator.fragment_slide_left_exit,
										R.animator.fragment_slide_right_enter,
										R.animator.fragment_slide_right_exit);// animation
								ft.replace(R.id.frame_container, f1);
								ft.addToBackStack(backStateName);
								ft.commit();
							}
						}

					}
				}
			});
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.toString(),
					Toast.LENGTH_LONG).show();
		}
	}// end registerClicklCallback

	/**
	 * *********** Swype Refresh Adding ***********
	 * **********/
	@Override
	public void onRefresh() {
		isRefreshed = true;
		// check for internet connection
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		Toast.makeText(getActivity(), "Sync in progress\nPlease wait...",
				Toast.LENGTH_LONG).show();
		(new Handler()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment may have been left during the delay; then there is nothing to do.
				if (getActivity() == null) {
					return;
				}
				// fetching the data from the server
				swipeLayout.setRefreshing(false);
				if (isInternetPresent) {
					// net connection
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
				if (isGridRemoved) {
					swipeLayout.addView(grid);
					grid.setVisibility(View.VISIBLE);
				}
			}

		}, 4000);
	}

	// end onRefresh

	/**
	 * this function is responsible to take the data from the JSON and adding it
	 * to the list.
	 */
	public void addingDataToList(final JSONArray jsonArray) {
		if (jsonArray == null) {
			// shw Toast
			Toast.makeText(getActivity(), "there is no data yet",
					Toast.LENGTH_LONG).show();
		} else {
			// clear the list
			MyAdv.clear();
			// no picture yet, it is downloaded later by the adapter
			Bitmap p1 = null;
			// add data by parsing the JSON and retrive all the datas in
			// JSONARRAY

			for (int i = 0; i < jsonArray.length(); i++) {
				// A malformed entry is logged and skipped, leaving the list shorter than the
				// array.
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					MyAdv.add(new Advertisement(json.getString("advTitle"), json
							.getString("advDesc"),
							json.getString("advImage"), json
									.getString("advPostedDate"), p1));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}

	}

	/**
	 * this class GET ALL DATA FROM THE THE ONLINE SERVER AND ADD IT TO DATA
	 * LIST
	 */
	private class GetAllData extends
			AsyncTask<ApiConnector, Long, JSONArray> {

		@Override
		protected JSONArray doInBackground(ApiConnector... params) {
			return params[0]
					.GetAllData("http://www.adserver.example/getAllJobAdvertisement.php");
		}

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(getActivity());
			// Not cancelable; every branch of onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setMessage("Fetching Data\nPlease Wait...");
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		@Override
		protected void onPostExecute(JSONArray list) {
			// The fragment was detached during the fetch, as when the activity is recreated.
			if (getActivity() == null) {
				return;
			}
			// Always true in this class, so the else branch is never reached.
			if (isRefreshed) {
				// there is some code invoked by onRefresh
				addingDataToList(list);
				populateGridView();
				registerClickCallback();
				// close progress message
				pDialog.dismiss();
			} else {
				if (MyAdv.isEmpty()) {
					addingDataToList(list);
					populateGridView();
					registerClickCallback();
					// close progress message
					pDialog.dismiss();

				} else {
					populateGridView();
					registerClickCallback();
					// close progress message
					pDialog.dismiss();

				}
			}
		}
	}// END GETALLDATA CLASS

	/**
	 * download the image from the URL
	 */
	class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Taken from the item view getView set last, the one for this task's position.
		 */
		ProgressBar p1 = (ProgressBar) GriditemView
				.findViewById(R.id.progressBar1);
		ImageView bmImage;
		Advertisement adv;

		public ImageDownloader(ImageView bmImage, int _count) {
			this.bmImage = bmImage;
			this.adv = MyAdv.get(_count);
		}

		@Override
		protected void onPreExecute() {
			p1.setVisibility(View.VISIBLE);
		}

		protected Bitmap doInBackground(String... urls) {
			String url = urls[0];
			Bitmap mIcon = null;
			try {

				// Any failure yields a null bitmap, which keeps the item downloadable and
				// unclickable.
				InputStream in = new URL(url).openStream();
				mIcon = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			isImageRetrieved = true;
			// The item of the position at creation, so a list replaced since does not receive it.
			adv.setPic(result);
			// A view reused for another item meanwhile keeps that item's picture.
			if (bmImage.getTag() == adv) {
				bmImage.setImageBitmap(result);
				p1.setVisibility(View.GONE);
			}
			registerClickCallback();
		}// end onPostExc

	}// end classImageLoad

	/**
	 * this class adapts the data from MyAdv to the GridView
	 */
	private class MyListAdapter extends ArrayAdapter<Advertisement> {
		public MyListAdapter(int i) {
			// Wraps MyAdv itself, so the count follows the list.
			super(getActivity().getApplicationContext(),
					R.layout.grid_view_layout, MyAdv);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GriditemView = convertView;
			try {
				if (GriditemView == null) {
					GriditemView = getActivity().getLayoutInflater().inflate(
							R.layout.grid_view_layout, parent, false);
				}
				// find the item to work on it
				Advertisement currentAdv = MyAdv.get(position);
				imageView = (ImageView) GriditemView
						.findViewById(R.id.item_icon);
				imageView.setTag(currentAdv);
				// set the addImage
				Url = currentAdv.getAdvImageUrl();
				if (currentAdv.getPic() == null) {
					// Every getView of an item still missing its picture starts another download.
					imageView.setImageResource(R.drawable.rounded_square);
					new ImageDownloader(imageView, position)
							.execute(Url);
				} else {
					imageView.setImageBitmap(currentAdv.getPic());
					ProgressBar p1 = (ProgressBar) GriditemView
							.findViewById(R.id.progressBar1);
					p1.setVisibility(View.GONE);
					isImageRetrieved = true;
					registerClickCallback();
				}
				// set the desc
				TextView desc = (TextView) GriditemView
						.findViewById(R.id.descreptionTextView);
				desc.setText(currentAdv.get_advTitle());

				// animate the grid view
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setFillAfter(true);
				animation.setDuration(100);
				// Delay grows with the item's place among those being laid out: in a new list item 3
				// starts fading in after 300 ms; one scrolled into view waits no longer than the
				// items on screen.
				animation.setStartOffset(Math.min(position, parent.getChildCount()) * 100);
				GriditemView.startAnimation(animation);

			} catch (Exception ex) {
				Toast.makeText(getActivity(), ex.toString(),
						Toast.LENGTH_LONG).show();
			}
			return GriditemView;
		}

	}

	// ******************************* END LINST ADAPTER ******************************************//
}// end JobFragment class
