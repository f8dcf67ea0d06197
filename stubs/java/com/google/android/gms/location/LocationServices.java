// Stand-in for Google Play services: the fused location API hands on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static class FusedLocationProviderApi {

		private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };

		private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

		private static LocationManager manager(GoogleApiClient client) {
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		public Location getLastLocation(GoogleApiClient client) {
			return lastKnownLocation(client.getContext());
		}

		/** The freshest of the providers' last known fixes, or null; the map's button uses it too. */
		public Location lastKnownLocation(Context context) {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location best = null;
			for (String provider : PROVIDERS) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		}

		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
			removeLocationUpdates(client, listener);
			android.location.LocationListener forward = new android.location.LocationListener() {
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}
			};
			listeners.put(listener, forward);
			// Only the GPS provider is asked, at the fastest interval, and the priority is
			// ignored; the real fused provider picks its sources by the request's priority.
			manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(), 0, forward,
					Looper.getMainLooper());
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			android.location.LocationListener forward = listeners.remove(listener);
			if (forward != null) {
				manager(client).removeUpdates(forward);
			}
		}
	}
}
