package org.bradarel.android.location;

import android.location.Address;
import android.location.Geocoder;

import it.evnetor.android.aicexpo.AicMobileApp;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Thread that calls method {@link Geocoder#getFromLocationName(String, int)}
 * to get an address from a location name.
 *  
 */
public class GetFromLocationNameThread extends Thread {
	private static final int MAX_RETRY = 3;
	/**
	 * More than one match lets the listener offer a choice.
	 */
	private static final int MAX_RESULTS = 5;
	
	private String locationName;
	
	private AddressesFoundListener listener;
	
	public GetFromLocationNameThread(String locationName, AddressesFoundListener listener) {
		this.locationName = locationName;
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			Geocoder gc = new Geocoder(AicMobileApp.getInstance(), Locale.getDefault());
			List<Address> addresses = getFromLocationNameWithRetries(locationName, gc);
			if (!addresses.isEmpty()) {
				listener.onAddressesFound(addresses);
			} else {
				listener.onAddressesNotFound();
			}
		} catch (IOException ioe) {
			listener.onGetLocationFailure(ioe.toString());
		}
	}
	
	/**
	 * Makes up to MAX_RETRY attempts and stops at the first non-empty result. An empty result
	 * counts as an attempt, and only a failure on the last attempt is thrown. Example: fail, fail,
	 * empty returns an empty list; fail, empty, fail throws.
	 */
	private List<Address> getFromLocationNameWithRetries(String locationName, Geocoder gc) throws IOException {
		List<Address> addresses = new LinkedList<Address>();
		IOException ioe = null;
		for (int i = 0; i < MAX_RETRY; i++) {
			try {
				addresses = gc.getFromLocationName(locationName, MAX_RESULTS);
				// a later successful attempt supersedes an earlier failure
				ioe = null;
				if (!addresses.isEmpty()) {
					break;
				}
			} catch (IOException iioe) {
				ioe = iioe;
			}
		}
		if (ioe != null)
			throw ioe;
		else 
			return addresses;
	}
}
