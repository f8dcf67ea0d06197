/*
 * Builds a marker's info window contents from the afc_map_popup layout, filling the title view
 * from the marker's title and the text2 view from its snippet.
 */
package it.evnetor.android.aicexpo.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import it.evnetor.android.aicexpo.R;

/**
 * Info window of a place's marker: its name over its address, in the map's default frame.
 */
class AfcMapPopupAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;

	AfcMapPopupAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * Returning null makes the map call getInfoContents and draw its own frame around that view.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Inflated with no parent, because the map places the view itself.
		View popup = inflater.inflate(R.layout.afc_map_popup, null);
		((TextView) popup.findViewById(android.R.id.title)).setText(marker.getTitle());
		((TextView) popup.findViewById(android.R.id.text2)).setText(marker.getSnippet());
		return popup;
	}
}
