// Stand-in for Google Play services' maps. Not a renderer: the map is a plain surface that lists its
// markers as rows, shows the info window that its adapter gives, and offers the my-location button.
// It keeps its camera and listeners; a drag on the surface pans the camera, and every camera move
// is told to the camera listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final Context context;
	private final Surface surface;
	private final LinearLayout markerRows;
	private final FrameLayout infoWindow;
	private final Button myLocationButton;
	private final UiSettings uiSettings = new UiSettings(this);
	private final Map<Marker, View> markers = new LinkedHashMap<Marker, View>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0);
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonClickListener;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(Context context) {
		this.context = context;
		surface = new Surface(context);
		markerRows = new LinearLayout(context);
		markerRows.setOrientation(LinearLayout.VERTICAL);
		surface.addView(markerRows);
		infoWindow = new FrameLayout(context);
		surface.addView(infoWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		myLocationButton = new Button(context);
		myLocationButton.setText("\u25CE");
		myLocationButton.setVisibility(View.GONE);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myLocationButtonClickListener == null || !myLocationButtonClickListener.onMyLocationButtonClick()) {
					Location me = com.google.android.gms.location.LocationServices.FusedLocationApi.lastKnownLocation(GoogleMap.this.context);
					if (me != null) {
						moveCamera(new CameraPosition(new LatLng(me.getLatitude(), me.getLongitude()), camera.zoom, camera.bearing));
					}
				}
			}
		});
		surface.addView(myLocationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	View getView() {
		return surface;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		updateMyLocationButton();
	}

	void updateMyLocationButton() {
		myLocationButton.setVisibility(myLocationEnabled && uiSettings.isMyLocationButtonEnabled() ? View.VISIBLE : View.GONE);
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void animateCamera(CameraUpdate update) {
		// The camera jumps here and the camera listener hears of it before this returns; the real
		// map animates the move.
		moveCamera(update.position);
	}

	private void moveCamera(CameraPosition position) {
		camera = position;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(position);
		}
	}

	public Marker addMarker(com.google.android.gms.maps.model.MarkerOptions options) {
		final Marker marker = new Marker(this, options);
		TextView row = new TextView(context);
		row.setText(options.getTitle());
		if (options.getIcon() != null) {
			row.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().getResourceId(), 0, 0, 0);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		markers.put(marker, row);
		markerRows.addView(row);
		return marker;
	}

	/** Called by Marker.remove(). */
	public void removeMarker(Marker marker) {
		// Any open info window is cleared here, even another marker's; the real map closes only
		// the removed marker's own window and has no public removeMarker.
		View row = markers.remove(marker);
		if (row != null) {
			markerRows.removeView(row);
			infoWindow.removeAllViews();
		}
	}

	/** Called by Marker.showInfoWindow(): the adapter's window, else its contents, else the title. */
	public void showInfoWindow(final Marker marker) {
		View window = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
		if (window == null && infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoContents(marker);
		}
		// This fallback shows the title only; the real default info window also shows the snippet
		// below it.
		if (window == null) {
			TextView title = new TextView(context);
			title.setText(marker.getTitle());
			window = title;
		}
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow.removeAllViews();
		infoWindow.addView(window);
	}

	/** The map's surface: a drag pans the camera by the degrees that its pixels span. */
	private class Surface extends FrameLayout {
		private float lastX, lastY;

		Surface(Context context) {
			super(context);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A flat scale of degrees per pixel is used on both axes; at zoom 2 that is 360 /
				// 1024, about 0.35 degrees per pixel. The real map follows the Mercator
				// projection, so away from the equator a pixel spans fewer degrees of latitude.
				double degreesPerPixel = 360d / (256d * Math.pow(2, camera.zoom));
				LatLng t = camera.target;
				moveCamera(new CameraPosition(new LatLng(t.latitude + (event.getY() - lastY) * degreesPerPixel,
						t.longitude - (event.getX() - lastX) * degreesPerPixel), camera.zoom, camera.bearing));
				lastX = event.getX();
				lastY = event.getY();
				return true;
			default:
				return super.onTouchEvent(event);
			}
		}
	}
}
