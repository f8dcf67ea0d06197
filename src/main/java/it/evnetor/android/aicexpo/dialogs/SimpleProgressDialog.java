package it.evnetor.android.aicexpo.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress with a message, shown while a check or a search runs.
 */
public class SimpleProgressDialog extends DialogFragment {

	private String message;

	/**
	 * Call before the dialog is shown.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}
}
