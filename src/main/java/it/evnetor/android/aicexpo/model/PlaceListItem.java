/*
 * Extends IconicListItem with a LatLng position, passing the other constructor values to super and
 * returning the position from getLocation.
 */
package it.evnetor.android.aicexpo.model;

import com.google.android.gms.maps.model.LatLng;

public class PlaceListItem extends IconicListItem {

	private LatLng position;

	public PlaceListItem(long id, String title, String detail, int icon,
			LatLng position) {
		super(id, title, detail, icon);
		this.position = position;
	}

	public LatLng getLocation() {
		return position;
	}

}
