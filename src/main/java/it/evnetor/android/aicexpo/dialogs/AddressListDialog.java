/*
 * Turns each geocoded Address into a one-line label and shows the labels as a list; the picked
 * index fetches the same Address and hands it to the listener. Both setters must be called before
 * the dialog is created, because onCreateDialog reads the list and the click reads the listener.
 */
package it.evnetor.android.aicexpo.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import it.evnetor.android.aicexpo.R;

import java.util.List;

/**
 * Dialog di scelta tra gli indirizzi trovati dalla ricerca: the chosen one goes to the listener.
 */
public class AddressListDialog extends DialogFragment {

	private List<Address> addresses;

	private AddressChoiceListener listener;

	public void setAddresses(List<Address> addresses) {
		this.addresses = addresses;
	}

	public void setAddressChoiceListener(AddressChoiceListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Each row shows the address lines joined, e.g. "Via Roma 1, Milano".
		String[] labels = new String[addresses.size()];
		// Labels keep the order of the list, so the clicked index maps back to the same Address.
		for (int i = 0; i < labels.length; i++) {
			Address address = addresses.get(i);
			StringBuilder sb = new StringBuilder();
			// getMaxAddressLineIndex is inclusive, hence the <=. An address with no lines reports
			// -1, and its label stays empty.
			for (int l = 0; l <= address.getMaxAddressLineIndex(); l++) {
				if (l > 0) {
					sb.append(", ");
				}
				sb.append(address.getAddressLine(l));
			}
			labels[i] = sb.toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.locator_search_choose);
		builder.setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onAddressChosen(addresses.get(which));
			}
		});
		return builder.create();
	}
}
