package com.zaldatro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Start of the app: the drawer lists the six categories and frame_container shows the chosen
 * one's grid, the first one at the start.
 */
public class MainActivity extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.nav_drawer_items)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});

		// After a recreation the FragmentManager restores the shown fragment itself; calling
		// displayView again would replace that restored category with the first.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/**
	 * Replaces frame_container with the fragment of the category at position and closes the
	 * drawer.
	 */
	private void displayView(int position) {
		Fragment fragment;
		// Positions follow the order of nav_drawer_items; any position not listed here, 0
		// included, shows the hot advertisements.
		switch (position) {
		case 1:
			fragment = new RealStateFragment();
			break;
		case 2:
			fragment = new ElectronicsFragment();
			break;
		case 3:
			fragment = new JobFragment();
			break;
		case 4:
			fragment = new StoresFragment();
			break;
		case 5:
			fragment = new DifferentFragment();
			break;
		default:
			fragment = new HotAdvertisementFragment();
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.frame_container, fragment).commit();
		// Keeps the drawer's checked row in step also when no click caused the change, as at the
		// start.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
}
