package it.evnetor.android.aicexpo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.adapter.AfcCategoryMultiChoiceAdapter;

/**
 * Dialog di selezione delle categorie espositori da ricercare
 */
public class AfcCatFilterDialog extends DialogFragment {

	public interface AfcCatFilterListener {

		public void onDialogPositiveClick(DialogFragment dialog, String result);

	}

	private static final String FILTER_KEY = "FILTER";

	private String filter;

	private AfcCatFilterListener listener;

	private AfcCategoryMultiChoiceAdapter adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Controllo se e' stato ripristinato lo stato precedente dopo un changed configuration
		if ((savedInstanceState != null) && (savedInstanceState.keySet().contains(FILTER_KEY))) {
			filter = savedInstanceState.getString(FILTER_KEY);
		}

		// filter must be set through setFilter or restored from saved state before the dialog is
		// built; the adapter parses it and needs a non-null string.
		adapter = new AfcCategoryMultiChoiceAdapter(getActivity(), filter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getActivity().getText(R.string.menu_categories_title));

		// The back key and outside touches don't close the dialog; only OK does. The fragment's
		// own flag is the one applied to the dialog.
		builder.setCancelable(false);
		setCancelable(false);

		// No item click listener: rows toggle through their own checkboxes.
		builder.setAdapter(adapter, null);

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				String selection = adapter.getSelection();

				// The host is notified only with at least one category; an empty selection shows a
				// toast instead.
				if (selection.length() > 0) {
					listener.onDialogPositiveClick(AfcCatFilterDialog.this, selection);
				}
				else {
					Toast.makeText(getActivity(), R.string.locator_search_atleastacategory, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return builder.create();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Salvo la selezione corrente
		savedInstanceState.putString(FILTER_KEY, adapter.getSelection());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {
			// Instantiate the AfcCatFilterListener so we can send events to the host
			listener = (AfcCatFilterListener) activity;
		}
		catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString() + " must implement AfcCatFilterListener");
		}
	}

	/**
	 * Comma-separated category ids to preselect, e.g. "3,7". Call before the dialog is shown.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

}
