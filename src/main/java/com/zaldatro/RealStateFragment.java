/*
 * Shows advertisements fetched as a JSON array in a swipe-to-refresh grid, and opens a detail
 * fragment when a cell whose picture has loaded is tapped. GetAllData fetches the array off the UI
 * thread. addingDataToList turns it into Advertisement objects in MyAdv, populateGridView binds
 * MyListAdapter to that same list, and registerClickCallback installs the tap handler.
 * MyListAdapter starts an ImageDownloader for each cell whose advertisement has no picture yet,
 * and the downloader stores the bitmap back on the advertisement so later binds reuse it. MyAdv,
 * GriditemView and pDialog are fields shared by these steps, which all run on the UI thread except
 * the two doInBackground methods.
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

/**
 * Implementing OnRefreshListener lets the swipe layout call onRefresh when the user pulls the grid
 * down.
 */
public class RealStateFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout swipeLayout;
    /**
     * Set on each tap to the advertisement at the tapped position; its description and picture
     * become the detail fragment's arguments.
     */
    private Advertisement clickedAdvertisement;
    private int advID;
    ImageView imageView;
    /**
     * The cell view most recently handled by getView. ImageDownloader looks up its progress bar
     * here when constructed, so a downloader must be created right after getView assigns this
     * field.
     */
    View GriditemView;
    ArrayAdapter<Advertisement> advAdapter;
    public FragmentComminicator fragmentContainer;
    /**
     * A new dialog is created for each fetch in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;
    protected int counter;
    private String Url;
    private boolean isInternetPresent;
    GridView grid;
    boolean isGridRemoved;
    View rootView;
    boolean isImageRetrieved = false;

    /**
     * Decides in GetAllData.onPostExecute whether a fetch result replaces MyAdv; starting true
     * makes even the first load do so.
     */
    boolean isRefreshed = true;


    /**
     * Backing list of the grid: the adapter wraps this same list, grid positions are indexes into
     * it, and it outlives the fragment's view, so a recreated view can show it again without a
     * fetch.
     */
    private List<Advertisement> MyAdv = new ArrayList<Advertisement>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Connectivity is checked once per view creation; when offline, a toast is shown and the
        // grid gets no adapter until a successful refresh.
        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();
        rootView = inflater.inflate(R.layout.real_state_fragment, container, false);

        grid = (GridView) rootView.findViewById(R.id.carsGridView);

        grid = (GridView) rootView.findViewById(R.id.carsGridView);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light,
                android.R.color.holo_blue_dark);

        // Registers this fragment so that a pull-down gesture reaches onRefresh.
        swipeLayout.setOnRefreshListener(this);
        grid.setVisibility(View.VISIBLE);
        if (isInternetPresent) {
            // An empty list means this instance has no entries yet, so a fetch is started;
            // otherwise the kept list is bound to the newly inflated grid.
            if (MyAdv.isEmpty()) {
                new GetAllData().execute(new ApiConnector());
            } else {
                populateGridView();
            }
        }
        else {
                Toast.makeText(getActivity() , "No Internet Connection" , Toast.LENGTH_LONG ).show();
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    public void populateGridView() {

        // A fresh MyListAdapter over MyAdv replaces any earlier adapter on the current grid, so
        // the grid redraws from the list's present contents.
        advAdapter = new MyListAdapter(0);
        grid.setAdapter(advAdapter);
    }

    /**
     * Each call replaces the grid's item click listener. The listener reads MyAdv and the picture
     * at tap time, so it reflects the list as it is when the user taps.
     */
    private void registerClickCallback() {
        try {
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // The detail fragment opens only when getPic returns a bitmap, so tapping a cell
                // whose picture has not loaded does nothing.
                public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

                    // getting the data at particular position clicked by the user
                    clickedAdvertisement = MyAdv.get(position);

                    // instantiating fragment to transit to
                    Fragment f1 = new Selected_Item();

                    //getting image bitmap to convert it to byte array to be sent.
                    Bitmap b = clickedAdvertisement.getPic();

                    // conditional check to make sure null values are neither transmitted nor fragment is null
                    if (b != null && f1 != null) {

                        //converting image bitmap to byte array
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The picture is compressed to JPEG at quality 100 so it can travel in the
                        // Bundle as bytes; the detail fragment receives a re-encoded copy, not the
                        // Bitmap itself.
                        b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] bitMapData = stream.toByteArray();

                        // putting byte array and ID as arguments into the Bundle
                        Bundle bundle = new Bundle();
                        // The key strings ID, Desc and Image are the names under which the detail
                        // fragment finds its arguments, so they must stay in step with the code
                        // that reads them.
                        bundle.putInt("ID", advID);
                        bundle.putString("Desc" , clickedAdvertisement.get_advDesc());
                        bundle.putByteArray("Image", bitMapData);
                        f1.setArguments(bundle);

                        // The class name serves as the back stack entry name, so every detail
                        // transaction from this grid uses the same name.
                        String backStateName = f1.getClass().getName();

                        // getting the fragment manager that holds the back stack
                        FragmentManager manager = getFragmentManager();

                        //checking and comparing if the fragment is already present on the back stack
                        // to make sure it is not added more that once.
                        boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);



                        // popBackStackImmediate with flags 0 returns true when an entry with this
                        // name exists, popping only the entries above it and leaving that earlier
                        // detail fragment shown; f1 is committed only when no such entry exists,
                        // so at most one is stacked.
                        if (!fragmentPopped) {
                            FragmentTransaction ft = manager.beginTransaction();
                            // The first two animators play when the detail is added, and the last
                            // two when it is popped by Back.
                            ft.setCustomAnimations(R.animator.fragment_slide_left_enter,
                                    R.animator.fragment_slide_left_exit,
                                    R.animator.fragment_slide_right_enter,
                                    R.animator.fragment_slide_right_exit);
                            ft.replace(R.id.frame_container, f1);
                            // Storing the transaction under backStateName is what lets the
                            // popBackStackImmediate check above find it on a later tap.
                            ft.addToBackStack(backStateName);
                            // actual fragment transition
                            ft.commit();
                        }
                    }
                }

            });
        } catch (Exception ex) {
            // A failure while installing the listener is reported as a toast with the exception
            // text instead of being thrown.
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();


        }
    }

    @Override
    public void onRefresh() {
        // Makes the fetch started below replace MyAdv with its result.
        isRefreshed = true;
        ConnectionDetector cd = new ConnectionDetector(getActivity());
        // Connectivity is sampled at swipe time; the delayed runnable acts on that value even if
        // the connection changes during the wait.
        isInternetPresent = cd.isConnectingToInternet();
        Toast.makeText(getActivity(), "Sync in progress\nPlease wait...", Toast.LENGTH_LONG).show();
        // The Handler is bound to the UI thread's looper, so the runnable runs there 4000 ms later
        // and the spinner shows for four seconds before any fetch starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been left during the delay; then there is nothing to do.
                if (getActivity() == null) {
                    return;
                }
                swipeLayout.setRefreshing(false);
                if (isInternetPresent) {
                    // The grid is detached and hidden while the fetch is started, then re-added
                    // further down in this same run, so it is back in the layout before the
                    // fetch's result is delivered.
                    swipeLayout.removeView(grid);
                    grid.setVisibility(View.INVISIBLE);
                    new GetAllData().execute(new ApiConnector());
                    isGridRemoved = true;
                }else {
                    swipeLayout.setRefreshing(false);
                    Toast.makeText(getActivity() , "No Internet Connection" , Toast.LENGTH_LONG ).show();
                    isGridRemoved = false;
                }

                // Both branches above assign isGridRemoved, so the grid is re-added only in a run
                // that removed it.
                if (isGridRemoved) {
                    swipeLayout.addView(grid);
                    grid.setVisibility(View.VISIBLE);
                }
            }
        }, 4000);
    }

    /**
     * A null array only shows a toast and leaves MyAdv as it was, so the grid rebuilt afterwards
     * still shows the previous entries.
     */
    public void addingDataToList(JSONArray jsonArray) {
        if (jsonArray == null) {
            Toast.makeText(getActivity(), "there is no data yet", Toast.LENGTH_LONG).show();
        } else {
            // Clearing first makes each non-null result replace the list instead of appending to
            // it; an empty array leaves the grid empty.
            MyAdv.clear();

            // Every new advertisement starts without a picture, so MyListAdapter downloads one on
            // its first bind.
            Bitmap p1 = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object, or that lacks one of the four keys, is skipped
                // on its own; the rest still load and later items move up one position.
                try {
                    JSONObject json = jsonArray.getJSONObject(i);
                    MyAdv.add(new Advertisement(json.getString("advTitle"),
                            json.getString("advDesc"),
                            json.getString("advImage"),
                            json.getString("advPostedDate"),p1));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

    }

    /**
     * Only apis[0] is used; the request runs on a worker thread, while the dialog and the list
     * updates run on the UI thread.
     */
    private class GetAllData extends AsyncTask<ApiConnector, Long, JSONArray> {
        protected JSONArray doInBackground(ApiConnector... apis) {

            // The returned array, null included, is passed unchanged to onPostExecute.
            return apis[0].GetAllData("http://www.adserver.example/getAllRealStateAdvertisement.php");
        }

        protected void onPreExecute() {

            pDialog = new ProgressDialog(getActivity());
            // Not cancelable, so Back cannot close it; it stays up until onPostExecute dismisses
            // it, unless the fragment has been detached by then.
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching Data\nPlease Wait...");
            pDialog.setIndeterminate(false);
            pDialog.show();
        }

        protected void onPostExecute(JSONArray result) {
            // The fragment was detached during the fetch, as when the activity is recreated.
            if (getActivity() == null) {
                return;
            }

            // Each branch rebuilds the adapter, reinstalls the click listener and dismisses the
            // dialog; they differ only in whether the result replaces MyAdv. Since isRefreshed
            // starts true and is only ever set to true, the first branch is taken on every fetch.
            if (isRefreshed) {
                addingDataToList(result);
                populateGridView();
                registerClickCallback();
                pDialog.dismiss();
            } else {
                // When no refresh is pending, the result is used only while the list is still
                // empty; otherwise the existing entries are bound again and the result is dropped.
                if (MyAdv.isEmpty()) {
                    addingDataToList(result);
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

    /*
    * Downloads the image of an advertisement and stores it on that advertisement,
    * so that MyListAdapter can reuse it later on.
    *
    * */
    class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        ImageView bmImage;
        /**
         * Resolved from GriditemView at construction, which getView does right after binding a
         * cell, so this is that cell's progress bar.
         */
        ProgressBar p1 = (ProgressBar) GriditemView.findViewById(R.id.progressBar1);
        Advertisement adv;

        public ImageDownloader(ImageView bmImage, int count ) {
            this.bmImage = bmImage;
            // count is the grid position, used as an index into MyAdv at construction.
            this.adv = MyAdv.get(count);
        }

        protected void onPreExecute() {
            // Runs on the UI thread before the download starts, showing the cell's progress bar.
            p1.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on a worker thread, reading the whole stream at the given address and decoding it
         * at full size.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon = null;
            try {
                // Any failure leaves the result null.
                InputStream in = new URL(urldisplay).openStream();
                mIcon = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            isImageRetrieved = true;
            // The advertisement was taken at request time, so a refreshed list does not receive
            // it. A null result is stored too, so the cell will try to download again the next
            // time it is bound.
            adv.setPic(result);
            // A cell reused for another advertisement meanwhile keeps that one's picture.
            if (bmImage.getTag() == adv) {
                bmImage.setImageBitmap(result);
                p1.setVisibility(View.GONE);
            }
            // Reinstalls the listener after each download; because it reads pictures at tap time,
            // the cell becomes tappable once its picture is stored.
            registerClickCallback();
        }
    }

    /**
     * Binds each grid cell to the advertisement at the same index of MyAdv, which it uses as its
     * backing list.
     */
    private class MyListAdapter extends ArrayAdapter<Advertisement> {

        public MyListAdapter(int i) {
            // getView inflates cells itself, so the layout id passed here only sets the adapter's
            // default.
            super(getActivity().getApplicationContext(), R.layout.grid_view_layout, MyAdv);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Assigned before anything else so that an ImageDownloader created below finds this
            // cell's progress bar.
            GriditemView = convertView;
            try {
                if ( GriditemView == null) {
                    GriditemView = getActivity().getLayoutInflater().inflate(
                            R.layout.grid_view_layout, parent, false);
                }

                Advertisement currentAdv = MyAdv.get(position);

                imageView = (ImageView) GriditemView.findViewById(R.id.item_icon);
                // The tag records which advertisement the cell now shows; ImageDownloader checks
                // it before drawing, which keeps a late download from landing on a reused cell.
                imageView.setTag(currentAdv);
                Url = currentAdv.getAdvImageUrl();

                // Without a stored picture the cell gets a placeholder and a download of its own;
                // each bind while getPic is still null starts another download.
                if (currentAdv.getPic() == null) {
                  imageView.setImageResource(R.drawable.rounded_square);
                  new ImageDownloader(imageView,position).execute(Url);
                } else {
                    // A stored picture is drawn directly and the progress bar hidden, because a
                    // reused cell may still show a bar left from another advertisement's download.
                    imageView.setImageBitmap(currentAdv.getPic());
                    ProgressBar p1 = (ProgressBar) GriditemView.findViewById(R.id.progressBar1);
                    p1.setVisibility(View.GONE);
                    isImageRetrieved = true;
                    registerClickCallback();
                }

                TextView desc = (TextView) GriditemView.findViewById(R.id.descreptionTextView);
                // Only the title is shown in the cell; the description goes to the detail fragment
                // on tap.
                desc.setText(currentAdv.get_advTitle());

                // creating an animation to the views
                Animation animation = new AlphaAnimation(0.0f,1.0f);
                // Fill-after keeps the cell at full opacity once the 100 ms fade ends.
                animation.setFillAfter(true);
                animation.setDuration(100);
                // The delay grows with the cell's place among those being laid out, for example
                // position 5 of a new list fades in after 500 ms; a cell scrolled into view waits
                // no longer than the cells on screen.
                animation.setStartOffset(Math.min(position, parent.getChildCount())*100);
                GriditemView.startAnimation(animation);


            } catch (Exception ex) {
                // Any failure while binding is shown as a toast, and the cell view is still
                // returned, possibly only partly filled.
                Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
            }
            return GriditemView;
        }
    }
}
