/*
 * Callback for a geocoding lookup: the matched addresses, a failure with its message, or no match.
 */
package org.bradarel.android.location;

import android.location.Address;

import java.util.List;

public interface AddressesFoundListener {
	public void onAddressesFound(List<Address> addresses);
	public void onGetLocationFailure(String exception);
	public void onAddressesNotFound();
}
