/*
 * Robolectric shadow that replaces Geocoder. A reverse lookup answers with one address that names
 * the coordinates. A name lookup returns the addresses a test stored in places under that exact
 * text, or throws the failure that was set. This static state is shared across tests, so every
 * test that uses it has to clear it afterwards.
 */
package it.evnetor.android.aicexpo;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder for the tests: the addresses a test gives it, at most maxResults of them. */
@Implements(Geocoder.class)
public class GeocoderShadow {

	/**
	 * Keyed by the exact query text; a query with no entry gets an empty list, as "Nessun posto"
	 * does in LocatorTest.
	 */
	static final Map<String, List<Address>> places = new HashMap<>();
	static IOException failure;

	static Address address(String line, double lat, double lng) {
		Address a = new Address(Locale.ITALY);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	@Implementation
	protected static boolean isPresent() {
		// Reports a geocoder as present, so code that checks isPresent goes on to search.
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		List<Address> found = new ArrayList<>();
		// Locale.US keeps the dot as decimal separator, so 45.4642, 9.19 gives "Vicino a 45.4642,
		// 9.1900".
		found.add(address(String.format(Locale.US, "Vicino a %.4f, %.4f", latitude, longitude), latitude, longitude));
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
		if (failure != null) {
			throw failure;
		}
		List<Address> found = places.getOrDefault(name, new ArrayList<>());
		// Returns a copy of at most maxResults addresses: two stored with maxResults 1 gives only
		// the first. Because it is a copy, the caller can change the list without touching places.
		return new ArrayList<>(found.subList(0, Math.min(maxResults, found.size())));
	}
}
