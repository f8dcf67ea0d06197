/*
 * Shows a read-only summary of an exhibitor's ratings: its name, the average, and four criterion
 * scores taken from the Struttura passed to setStruttura before the dialog is built. Without a
 * Struttura the layout keeps its defaults and only the close button acts.
 */
package it.evnetor.android.aicexpo.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.model.AfcRating;
import it.evnetor.android.aicexpo.model.Struttura;

/**
 * Dialog di visualizzazione delle valutazioni assegnate agli espositori
 * 
 */
public class AfcRatingDialog extends DialogFragment {

	@SuppressWarnings("unused")
	private static final String TAG = AfcRatingDialog.class.getSimpleName();

	/**
	 * Not saved in instance state, so a fragment recreated by the framework has null here and
	 * shows only the layout defaults.
	 */
	private Struttura struttura;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.afc_rating, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setView(v);

		if (struttura != null) {

			AfcRating ratings = struttura.getRatings();

			TextView title = (TextView) v.findViewById(R.id.ratingdlg_title);
			title.setText(struttura.getDenominazione());

			RatingBar bar = (RatingBar) v.findViewById(R.id.afcexpo_avgrate);
			bar.setRating(ratings.getAvgValue());

			bar = (RatingBar) v.findViewById(R.id.afcexpo_rate1);
			// Keys AFCEXPO_1 to AFCEXPO_4 are the same criterion codes AfcReviewDialog sends; bar
			// n shows key n.
			bar.setRating(ratings.getValue("AFCEXPO_1"));

			bar = (RatingBar) v.findViewById(R.id.afcexpo_rate2);
			bar.setRating(ratings.getValue("AFCEXPO_2"));

			bar = (RatingBar) v.findViewById(R.id.afcexpo_rate3);
			bar.setRating(ratings.getValue("AFCEXPO_3"));

			bar = (RatingBar) v.findViewById(R.id.afcexpo_rate4);
			bar.setRating(ratings.getValue("AFCEXPO_4"));

		}

		Button closeBtn = (Button) v.findViewById(R.id.afcrating_closebtn);

		// The builder gets no buttons, so this layout button is the only way to dismiss besides
		// the default cancel.
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		return alertDialogBuilder.create();
	}

	public void setStruttura(Struttura struttura) {
		this.struttura = struttura;
	}
}
