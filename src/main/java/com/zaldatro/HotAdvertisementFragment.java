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
 * Grid fragment that lists hot advertisements fetched from the server and opens Selected_Item for
 * a tapped entry that already has its picture.
 */
public class HotAdvertisementFragment extends Fragment implements
SwipeRefreshLayout.OnRefreshListener{
	
	protected int counter;// testing inout does not have any significance.
	public FragmentComminicator fragmentContainer;
	/**
	 * Backing list shared with the adapter by reference, so clearing or refilling it changes what
	 * the grid shows once the adapter is rebuilt.
	 */
	private List<Advertisement> MyAdv = new ArrayList<Advertisement>();
	ArrayAdapter<Advertisement> advAdapter;
	 /**
	  * The last view this instance inflated; each onCreateView overwrites it.
	  */
	 View rootView;
	
	boolean isImageRetrieved = false;
	View GriditemView;
	ImageView imageView;
	private Advertisement clickedAdvertisement;
	private int advID;
	 private String Url;
	 Bitmap Logo;
	 private ProgressDialog pDialog;
	 /**
	  * Overwritten on every onCreateView, so the click callback and the refresh runnable act on
	  * this instance's most recently created grid.
	  */
	 GridView grid;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Starts false, so the first fetch only fills the list when it is empty; onRefresh sets it and
	 * from then on every fetch refills the list.
	 */
	boolean isRefreshed;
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
    	
    	// Connectivity is checked only when the view is created; offline, the grid stays empty
    	// until a refresh succeeds.
    	ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
    	isInternetPresent = cd.isConnectingToInternet();
    	//should do the connection here and get all the data from the online server
    	
    	
		rootView = inflater.inflate(R.layout.hot_advertisement_fragment, container, false);
		grid=(GridView)rootView.findViewById(R.id.carsGridView);
			//for testing purposes
			 grid=(GridView)rootView.findViewById(R.id.carsGridView);
			 swipeLayout =(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
			 // Scheme colors for animation
			 swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
		                android.R.color.holo_green_light, 
		                android.R.color.holo_orange_light, 
		                android.R.color.holo_red_light,
		                android.R.color.holo_blue_dark);
			 
		        swipeLayout.setOnRefreshListener(this);
		        grid.setVisibility(View.VISIBLE);
		        if(isInternetPresent){
		        	//populate data 
		        	if(!MyAdv.isEmpty()){
		    	    // A list kept from an earlier view is reused without a new download.
		    	    populateGridView();
		    }else{
		    	//do connection to get the data from the online server 
		    	new GetAllData().execute(new ApiConnector());
		    }
		    	//end connect to get data from server
		    	
		    	
		        	
		        }else{				
					Toast.makeText(getActivity(), "No Internet Connection",
							Toast.LENGTH_LONG).show();
				}
		    
		       
		        
		       	
	return rootView;
	}// end onCreateView
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    
	// fill the grid with data 
	public void populateGridView(){
		// A fresh adapter over the same MyAdv list; the argument is ignored by the constructor.
		advAdapter = new MyListAdapter(0);
		grid.setAdapter(advAdapter);
	}
	//end populateGridView

	/*
	 * onClickListener to open selected_item fragment
	 */
 private void registerClickCallback() {
		try {
			
			// Replaces any earlier listener, so calling this repeatedly from getView and the
			// downloaders leaves one listener.
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View viewClicked, int position, long id) {
					// Position indexes MyAdv directly, which matches the grid only while the
					// adapter wraps this same list.
					clickedAdvertisement = MyAdv.get(position);
					//extract the image to byte[] array 
					    Fragment f1 = new Selected_Item();
					    Bitmap b = clickedAdvertisement.getPic();
					    // Taps on items whose picture has not arrived yet do nothing.
					    if (b==null) {
					    	
						} else {
							    if(b!=null && f1!=null){
								    ByteArrayOutputStream stream = new ByteArrayOutputStream();
								    // Quality 100 keeps the JPEG as close to the bitmap as
								    // possible; the whole byte array travels in the arguments
								    // Bundle.
								    b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								    byte[] bitMapData = stream.toByteArray();
								    Bundle bundle = new Bundle();
								    // bundle the parameter before opening the fragment
 
									bundle.putInt("ID", advID);
									bundle.putString("Desc", clickedAdvertisement.get_advDesc());
									bundle.putByteArray("Image",bitMapData);
										//open the selecteditem fragment
										f1.setArguments(bundle);
										
									    // pop back to an existing instance of the fragment if there is one
										String backStateName =  f1.getClass().getName();
										FragmentManager manager = getFragmentManager();
										
										//if it is not in the back stack then commit the fragment and add it to the stack
										boolean fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
										if (!fragmentPopped){ //fragment not in back stack, create it.
											    FragmentTransaction ft = manager.beginTransaction();
											     ft.setCustomAnimations(R.animator.fragment_slide_left_enter,
											    		 R.animator.fragment_slide_left_exit,
											    		 R.animator.fragment_slide_right_enter,
											    		 R.animator.fragment_slide_right_exit);//animation
											    // Replace plus addToBackStack lets Back return to
											    // this grid with the reverse slide animations.
											    ft.replace(R.id.frame_container, f1);
											    ft.addToBackStack(backStateName);
											    ft.commit();
										}
								}	
						}
						
					  }
			                      });
			                    }catch(Exception ex){		
		                 Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
		                        }
	                    }//end registerClicklCallback
/***********
 * Swype Refresh Adding
 * **********/
	@Override
	public void onRefresh() {
		// From here on every fetch result replaces the list instead of being kept.
		isRefreshed = true;
		//check for internet connection
		ConnectionDetector cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
        Toast.makeText(getActivity(),"Sync in progress\nPlease wait...",
    			Toast.LENGTH_LONG).show();
        (new Handler()).postDelayed(new Runnable() {
            @Override public void run() {
                // The fragment may have been left during the delay; then there is nothing to do.
                if(getActivity() == null){
                	return;
                }
                // fetching the data from the server 
                if(isInternetPresent){
        		swipeLayout.setRefreshing(false);
                	//net connection 
                	swipeLayout.removeView(grid);
                	grid.setVisibility(View.INVISIBLE);
                	
                	new GetAllData().execute(new ApiConnector());
                	isGridRemoved = true;
                	
                }else{
        		swipeLayout.setRefreshing(false);
                	Toast.makeText(getActivity(), "No Internet Connection",
                			Toast.LENGTH_LONG).show();
                	isGridRemoved = false;
                	
                }
                // isGridRemoved was set just above, so the grid is reattached only in the online
                // branch.
                if(isGridRemoved){
                	swipeLayout.addView(grid);
                grid.setVisibility(View.VISIBLE);}
            }

        }, 4000);
	}// end onRefresh

/*
 * this function is responsible to take the  data from the JSON and adding it to the list.
 */
	public	void addingDataToList(final JSONArray jsonArray ) {
		// A null result leaves the current list as it is.
		if(jsonArray == null){
			//shw Toast 
			Toast.makeText(getActivity(),"there is no data yet",
			Toast.LENGTH_LONG).show();
		}else{
			//clear the list 
			MyAdv.clear();
			//no picture yet, it is downloaded later by the adapter
			Bitmap p1 = null;
			//add data by parsing the JSON and retrive all the datas in JSONARRAY 
			
			for(int i=0;i<jsonArray.length();i++){
				// Each entry is parsed on its own; one with a missing key is logged and skipped,
				// so the list can be shorter than the array.
				try {
					JSONObject json = jsonArray.getJSONObject(i);
					MyAdv.add(new Advertisement(json.getString("advTitle"),
							json.getString("advDesc"), json.getString("advImage"),
							json.getString("advPostedDate"),
							p1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
		  

	}

		/*
		 * this class GET ALL DATA FROM THE THE ONLINE SERVER AND ADD IT TO DATA LIST 
		 */
		private class GetAllData extends AsyncTask<ApiConnector, Long, JSONArray> {
	            
	            @Override
	            protected JSONArray doInBackground(ApiConnector... params) {
	                // Runs off the UI thread; the result may be null, which addingDataToList
	                // handles.
	                return params[0].GetAllData("http://www.adserver.example/getAllHotAdvertisement.php");
	            }
	            
	            @Override
	            protected void onPreExecute() {
	            	pDialog = new ProgressDialog(getActivity());
			        // Not cancelable, so the dialog stays up until onPostExecute dismisses it in
			        // every branch.
			        pDialog.setCancelable(false);
			        pDialog.setMessage("Fetching Data\nPlease Wait...");
			        pDialog.setIndeterminate(false);
			        pDialog.show();
	            }
	            
	            @Override
	            protected void onPostExecute(JSONArray list) {
	            	// The fragment was detached during the fetch, as when the activity is recreated.
	            	if(getActivity() == null){
	            		return;
	            	}
	            	// After a refresh the result always replaces the list; otherwise it is only
	            	// used when the list is still empty.
	            	if(isRefreshed){
	            		//there is some code invoked by onRefresh
	            		addingDataToList(list);
	                	populateGridView();
	            		registerClickCallback();
	            		//close progress message 
	            		pDialog.dismiss();        		
	            	}else{
	               if(MyAdv.isEmpty()){
	            	addingDataToList(list);
	            	populateGridView();
	            	registerClickCallback();
	            	//close progress message 
	            	pDialog.dismiss();
	            	
	            }else{
	        		populateGridView();
	            	registerClickCallback();
	            	//close progress message 
	            	pDialog.dismiss();
	            	
	            	
	            }
	        }
	    }
			}//END GETALLDATA CLASS

	/******************GETTING THE IMAGE*****************************************************/
	
		/*
		 * this class download the image from the URL 
		 */
		class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
			       /**
			        * Bound when the task is created, to whichever item view getView set last,
			        * which is the view being built for this position.
			        */
			       ProgressBar p1 = (ProgressBar)GriditemView.findViewById(R.id.progressBar1);
		    ImageView bmImage;
		    Advertisement adv;
		
		    public ImageDownloader(ImageView bmImage,int _count) {
		    		this.bmImage=bmImage;
		    		this.adv=MyAdv.get(_count);
		    				    }
		
		    @Override
		    protected void onPreExecute() {
		    	p1.setVisibility(View.VISIBLE);
		    }
		    protected Bitmap doInBackground(String... urls) {
		        String url = urls[0];
		        Bitmap mIcon = null;
		        try {
	
		        	// Any failure, including a bad URL or network error, yields a null bitmap.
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
		         // Stores the bitmap on the item of the grid position at creation, so a list
		         // replaced since then does not receive it; later getView calls skip the download
		         // and taps can open the item; a null result keeps the item unclickable and
		         // downloading again.
		         adv.setPic(result);
		         // A view reused for another item meanwhile keeps that item's picture.
		         if(bmImage.getTag() == adv){
		        	 bmImage.setImageBitmap(result);
		        	 p1.setVisibility(View.GONE);
		         }
		    	 // The listener is set only once some picture has loaded, since taps need one.
		    	 registerClickCallback();
		    }//end onPostExc
	  
		}//end classImageLoad

		
		
		/**************************************ADAPTER CLASS ***********************************************/
		/*
		 * this class adapts the data from MyAdv to the GridView 
		 * 
		 */
		
		private class MyListAdapter extends ArrayAdapter<Advertisement> {
			public MyListAdapter( int i) {
				// Passes MyAdv itself, so getCount follows the list's current size.
				super(getActivity().getApplicationContext(), R.layout.grid_view_layout, MyAdv);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Stored in a field because ImageDownloader reads its progress bar from it when
				// constructed.
				GriditemView = convertView;
				try {
				if(GriditemView == null){
					GriditemView = getActivity().getLayoutInflater().inflate(
							R.layout.grid_view_layout, parent, false);
				}
				//find the item to work on it
				Advertisement currentAdv= MyAdv.get(position);
				imageView = (ImageView)GriditemView.findViewById(R.id.item_icon);
				imageView.setTag(currentAdv);
				//set the addImage
				Url= currentAdv.getAdvImageUrl();
				if(currentAdv.getPic()==null){
					        // Each getView on a picture-less item starts another download, so a
					        // recycled or redrawn item can fetch the same URL more than once.
					        imageView.setImageResource(R.drawable.rounded_square);
					        new ImageDownloader(imageView,position).execute(Url);
				}else{
					imageView.setImageBitmap(currentAdv.getPic());
					ProgressBar p1 = (ProgressBar)GriditemView.findViewById(R.id.progressBar1);
					p1.setVisibility(View.GONE);
					isImageRetrieved = true;
					registerClickCallback();
				}
				//set the desc
				TextView desc = (TextView)GriditemView.findViewById(R.id.descreptionTextView);
				desc.setText(currentAdv.get_advTitle());	
				
				//animate the grid view 
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setFillAfter(true);
				animation.setDuration(100);
				// Staggers the fade-in by the item's place among those being laid out: in a new
				// list item 0 starts at once, item 5 after 500 ms, each lasting 100 ms; an item
				// scrolled into view waits no longer than the items on screen.
				animation.setStartOffset(Math.min(position, parent.getChildCount()) * 100);
				GriditemView.startAnimation(animation);
				
				}catch(Exception ex){
					Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_LONG).show();
				}
				return GriditemView;
			}
			
		}
		
		//*******************************END LIST ADAPTER*********************************************************//
}// end HotAdvertisementFragment class
