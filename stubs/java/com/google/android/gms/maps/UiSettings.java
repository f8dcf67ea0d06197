// Stand-in for Google Play services' maps: the map's controls; only the my-location button shows.
package com.google.android.gms.maps;

public final class UiSettings {

	private final GoogleMap map;
	private boolean myLocationButtonEnabled = true;

	UiSettings(GoogleMap map) {
		this.map = map;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
		map.updateMyLocationButton();
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		// the plain surface has no such control
	}

	public void setCompassEnabled(boolean enabled) {
		// the plain surface has no such control
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		// the plain surface has no such control
	}
}
