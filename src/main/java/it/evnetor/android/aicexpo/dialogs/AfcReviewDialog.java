/*
 * Lets the user score an exhibitor on four criteria and send the scores. On creation it asks
 * ReviewCommunicator for scores sent before. That reply, and the result of a send, arrive as
 * messages on reviewHandler, which fills the bars or reports the outcome. Any change to a
 * criterion bar recomputes the average bar. Sending needs all four bars above zero and an accepted
 * disclaimer; then it builds an AfcRating and passes it to ReviewCommunicator.
 */
package it.evnetor.android.aicexpo.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.ReviewCommunicator;
import it.evnetor.android.aicexpo.model.AfcRating;
import it.evnetor.android.aicexpo.model.Rate;
import it.evnetor.android.aicexpo.model.Struttura;

/**
 * Dialog per assegnare una votazione all'espositore
 * 
 */
public class AfcReviewDialog extends DialogFragment implements RatingBar.OnRatingBarChangeListener {

	private static final String TAG = AfcReviewDialog.class.getSimpleName();

	/**
	 * Bundle key under which only the struttura id survives recreation.
	 */
	private static final String STRUTTURA_KEY = "idStruttura";

	private Struttura struttura;

	private RatingBar rateAvg, rate1, rate2, rate3, rate4;

	/**
	 * Set when stored scores arrive; it turns the button label from send to edit. It is not saved,
	 * so a recreated dialog starts false until the reply comes.
	 */
	private boolean isSent = false;

	private Button sendBtn;

	@SuppressLint("HandlerLeak")
	private final Handler reviewHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Valutazioni gia' inviate
				case ReviewCommunicator.GETSUCCESS_MSG:

					// Expects at least four floats under "rateValues", in criterion order; each
					// setRating triggers onRatingChanged, which refreshes the average too.
					float[] values = msg.getData().getFloatArray("rateValues");

					rate1.setRating(values[0]);
					rate2.setRating(values[1]);
					rate3.setRating(values[2]);
					rate4.setRating(values[3]);

					isSent = true;

					sendBtn.setText(getText(R.string.reviewdlg_edit));

					break;

				// Invio riuscito
				case ReviewCommunicator.SETSUCCESS_MSG:

					Toast.makeText(getActivity(), R.string.reviewdlg_setsuccess, Toast.LENGTH_SHORT).show();
					// A successful send closes the review dialog; after a failure it stays open so
					// the user can retry.
					dismiss();

					break;

				// Invio fallito
				case ReviewCommunicator.SETFAILURE_MSG:
					Toast.makeText(getActivity(), R.string.reviewdlg_setfailed, Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.afc_review, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setView(v);

		// A dialog recreated by the framework gets its struttura back from the saved id.
		if (struttura == null && savedInstanceState != null && savedInstanceState.containsKey(STRUTTURA_KEY)) {
			struttura = new Struttura(savedInstanceState.getLong(STRUTTURA_KEY));
		}

		if (struttura != null) {

			TextView title = (TextView) v.findViewById(R.id.ratingdlg_title);
			title.setText(struttura.getDenominazione());

			rateAvg = (RatingBar) v.findViewById(R.id.afcexpo_avgrate);

			rate1 = (RatingBar) v.findViewById(R.id.afcexpo_rate1);
			rate1.setOnRatingBarChangeListener(this);

			rate2 = (RatingBar) v.findViewById(R.id.afcexpo_rate2);
			rate2.setOnRatingBarChangeListener(this);

			rate3 = (RatingBar) v.findViewById(R.id.afcexpo_rate3);
			rate3.setOnRatingBarChangeListener(this);

			rate4 = (RatingBar) v.findViewById(R.id.afcexpo_rate4);
			rate4.setOnRatingBarChangeListener(this);

			// Asynchronous; stored rates, if any, arrive as GETSUCCESS_MSG.
			getRating();
		}

		// Looked up even without a struttura, so the button always gets a label and a listener.
		sendBtn = (Button) v.findViewById(R.id.afcreview_sendbtn);

		if (isSent) {
			sendBtn.setText(getText(R.string.reviewdlg_edit));
		}
		else {
			sendBtn.setText(getText(R.string.reviewdlg_send));
		}

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sending is offered only when every criterion bar is above zero; otherwise a
				// toast asks for all rates.
				if (countRates() == 4) {

					AlertDialog disclaimerDlg = new AlertDialog.Builder(getActivity())
							.setTitle(getText(R.string.reviewdlg_disclaimer_title))
							.setMessage(getText(R.string.reviewdlg_discliamer_text))
							.setCancelable(false)
							.setPositiveButton(getText(R.string.reviewdlg_disclaimer_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();

											// Scores are read from the bars when the disclaimer is
											// accepted, not when the send button was pressed.
											AfcRating rating = new AfcRating(struttura);

											rating.setRate(new Rate(struttura.getId(), "AFCEXPO_1", 1, rate1
													.getRating()));
											rating.setRate(new Rate(struttura.getId(), "AFCEXPO_2", 1, rate2
													.getRating()));
											rating.setRate(new Rate(struttura.getId(), "AFCEXPO_3", 1, rate3
													.getRating()));
											rating.setRate(new Rate(struttura.getId(), "AFCEXPO_4", 1, rate4
													.getRating()));

											// The result comes back to reviewHandler as
											// SETSUCCESS_MSG or SETFAILURE_MSG.
											ReviewCommunicator comm = new ReviewCommunicator(AicMobileApp.getInstance(),
													struttura, reviewHandler);

											comm.setRating(rating);

										}
									}).setNegativeButton(getText(R.string.reviewdlg_disclaimer_ko),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {

											dialog.dismiss();

										}
									}).create();

					disclaimerDlg.show();
				}
				else {
					Toast.makeText(getActivity(), R.string.reviewdlg_allrates, Toast.LENGTH_SHORT).show();
				}

			}

		});

		return alertDialogBuilder.create();
	}

	public void setStruttura(Struttura struttura) {
		this.struttura = struttura;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (struttura != null) {
			outState.putLong(STRUTTURA_KEY, struttura.getId());
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

		// fromUser is ignored, so values set by the handler also update the average.
		updateAvgRating();

	}

	private void updateAvgRating() {

		float totrate = 0;

		totrate += rate1.getRating();
		totrate += rate2.getRating();
		totrate += rate3.getRating();
		totrate += rate4.getRating();

		// Unset bars are left out of the average: for example 4, 3, 0, 5 gives 12 / 3 = 4.0; with
		// every bar at zero the float division is 0/0, giving NaN.
		rateAvg.setRating(totrate / countRates());

	}

	/**
	 * The number of bars above zero, used both as the divisor for the average and as the gate for
	 * sending.
	 */
	private int countRates() {

		int count = 0;

		if (rate1.getRating() > 0) {
			count++;
		}

		if (rate2.getRating() > 0) {
			count++;
		}

		if (rate3.getRating() > 0) {
			count++;
		}

		if (rate4.getRating() > 0) {
			count++;
		}

		return count;
	}

	/**
	 * Each request uses a new communicator tied to reviewHandler; stored scores come back as
	 * GETSUCCESS_MSG.
	 */
	private void getRating() {

		ReviewCommunicator comm = new ReviewCommunicator(AicMobileApp.getInstance(), struttura, reviewHandler);
		comm.getRating();
	}
}
