/*
 * Callback that hands the chosen address to whoever receives the choice.
 */
package it.evnetor.android.aicexpo.dialogs;

import android.location.Address;

public interface AddressChoiceListener {

	public void onAddressChosen(Address address);

}
