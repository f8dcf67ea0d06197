/*
 * Binds place items into rows that show title, description, icon and the straight-line distance
 * from a fixed reference point given at construction. Each getView call computes the distance for
 * its row and formats it in metres or kilometres depending on its size.
 */
package it.evnetor.android.aicexpo.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.model.PlaceListItem;

import java.util.ArrayList;

public class PlaceIconicAdapter<T extends PlaceListItem> extends IconicAdapter<T> {

	/**
	 * Reference point for every distance; getView reads it on each call, so it must not be null.
	 */
	private LatLng location;

	public PlaceIconicAdapter(Activity context, int resource, T[] objects, LatLng location) {
		super(context, resource, objects);
		this.location = location;
	}

	public PlaceIconicAdapter(Activity context, int resource, ArrayList<T> objects, LatLng location) {
		super(context, resource, objects);
		this.location = location;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		PlaceListItem item = getItem(position);

		// Distanza
		LatLng placeLocation = item.getLocation();

		// Index 0 receives the distance in metres and the other two slots receive bearings; only
		// index 0 is used.
		float result[] = new float[3];
		Location.distanceBetween(location.latitude, location.longitude, placeLocation.latitude, placeLocation.longitude,
				result);

		float distance = result[0];

		TextView distanceView = (TextView) view.findViewById(R.id.loc_distance_text);

		// Examples: 850.6 m shows "850 m" (truncated); 2345 m gives round(23.45)=23, then 2.3,
		// shown "2,3 km" with a comma separator; 9999 m gives 100, so "10,0 km"; 15800 m shows "15
		// km".
		if (distance < 1000f) {
			distanceView.setText((int) distance + " m");
		}
		else if (distance < 10000f) {

			distance = ((float) Math.round(distance / 100f)) / 10;
			distanceView.setText(("" + distance).replace(".", ",") + " km");
		}
		else {
			// The cast applies before the integer division, so kilometres are truncated, not
			// rounded.
			distanceView.setText((int) distance / 1000 + " km");
		}

		// Testo
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		text1.setText(item.getTitle());

		TextView text2 = (TextView) view.findViewById(android.R.id.text2);
		text2.setText(item.getDescription());

		// Icona
		ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
		icon.setImageResource(item.getIcon());

		return view;
	}

}
