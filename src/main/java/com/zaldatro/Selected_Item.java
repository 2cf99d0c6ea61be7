package com.zaldatro;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Detail screen of a tapped advertisement: its picture ("Image", JPEG bytes) and its description
 * ("Desc") from the arguments.
 */
public class Selected_Item extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.selected_item, container, false);
		Bundle args = getArguments();
		// The arguments must hold "Image": a missing Bundle or byte array throws
		// NullPointerException here or on image.length.
		byte[] image = args.getByteArray("Image");
		ImageView logo = (ImageView) rootView.findViewById(R.id.LogoImage);
		// decodeByteArray gives null for bytes it cannot decode, which leaves the view without a
		// picture.
		logo.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
		TextView desc = (TextView) rootView.findViewById(R.id.DescTextView);
		desc.setText(args.getString("Desc"));
		return rootView;
	}
}
