/*
 * Drives the review dialog of AfcCard against the local rating server started in setUp. review()
 * opens the "Review" dialog fragment, and rate() fills its four bars. send() submits, and
 * acceptDisclaimer() confirms the disclaimer that follows. The tests cover a stored and reloaded
 * review, a review surviving recreation, a missing rate, a failing server, and no network.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import it.evnetor.android.aicexpo.activities.AfcCard;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The review, against the rating service of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	private AicMobileApp app;

	@Before
	public void setUp() throws Exception {
		app = (AicMobileApp) RuntimeEnvironment.getApplication();
		TestSupport.installDatabases(app);
		// startServer returns at once when the server is already alive. It starts a new one after
		// aFailingServiceKeepsTheDialog has stopped it.
		TestSupport.startServer();
	}

	private static DialogFragment review(AfcCard card) {
		card.findViewById(R.id.afccard_reviewlbl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is shown through a fragment transaction, so the looper is idled before
		// looking the tag up.
		return (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Review");
	}

	private static void rate(DialogFragment dialog, float... rates) {
		// Only the first rates.length bars are set, in this order. A shorter call leaves the later
		// bars unrated.
		int[] bars = { R.id.afcexpo_rate1, R.id.afcexpo_rate2, R.id.afcexpo_rate3, R.id.afcexpo_rate4 };
		for (int i = 0; i < rates.length; i++) {
			((RatingBar) dialog.getDialog().findViewById(bars[i])).setRating(rates[i]);
		}
	}

	private static void send(DialogFragment dialog) {
		dialog.getDialog().findViewById(R.id.afcreview_sendbtn).performClick();
	}

	private static void acceptDisclaimer() {
		// The disclaimer is taken to be the latest alert dialog, the one that send opens.
		AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aReviewIsStoredAndComesBack() throws Exception {
		AfcCard card = CardTest.card(3);
		DialogFragment dialog = review(card);
		Button sendBtn = (Button) dialog.getDialog().findViewById(R.id.afcreview_sendbtn);
		assertEquals(app.getText(R.string.reviewdlg_send), sendBtn.getText());
		rate(dialog, 4, 3, 5, 2);
		// The average bar shows the mean of the four rates: (4 + 3 + 5 + 2) / 4 = 3.5.
		assertEquals(3.5f, ((RatingBar) dialog.getDialog().findViewById(R.id.afcexpo_avgrate)).getRating(), 0.01f);
		send(dialog);
		acceptDisclaimer();
		TestSupport.waitFor(() -> app.getText(R.string.reviewdlg_setsuccess).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!dialog.isAdded());
		// The server keeps reviews in ratings.json of its data folder, keyed by the device id and
		// the place id.
		String stored = new String(Files.readAllBytes(TestSupport.serverData().resolve("ratings.json")), "UTF-8");
		assertTrue(stored, stored.contains(app.getUniqueDeviceId() + "/3"));

		DialogFragment again = review(card);
		// Reopening loads the stored review in the background. The test waits until the button
		// reads as edit, then checks that two of the saved rates came back.
		TestSupport.waitFor(() -> app.getText(R.string.reviewdlg_edit).equals(
				((Button) again.getDialog().findViewById(R.id.afcreview_sendbtn)).getText()));
		assertEquals(5f, ((RatingBar) again.getDialog().findViewById(R.id.afcexpo_rate3)).getRating(), 0f);
		assertEquals(2f, ((RatingBar) again.getDialog().findViewById(R.id.afcexpo_rate4)).getRating(), 0f);
	}

	@Test
	public void aRecreatedReviewStillSends() {
		// The card is built here, not with CardTest.card, to keep the controller that recreate()
		// needs.
		Intent intent = new Intent(app, AfcCard.class).putExtra("idStruttura", 7L);
		ActivityController<AfcCard> controller = Robolectric.buildActivity(AfcCard.class, intent).setup();
		review(controller.get());
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreate the fragment is looked up again in the new activity's manager.
		DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Review");
		rate(dialog, 1, 2, 3, 4);
		send(dialog);
		assertEquals(app.getText(R.string.reviewdlg_disclaimer_title),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void allFourRatesAreNeeded() {
		DialogFragment dialog = review(CardTest.card(5));
		rate(dialog, 4, 3, 5);
		send(dialog);
		assertEquals(app.getText(R.string.reviewdlg_allrates), ShadowToast.getTextOfLatestToast());
		// The missing fourth rate stops the send with a toast and leaves the dialog open.
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void aFailingServiceKeepsTheDialog() throws Exception {
		DialogFragment dialog = review(CardTest.card(6));
		// The server is stopped after the dialog opened, so only the submission fails.
		TestSupport.stopServer();
		rate(dialog, 1, 2, 3, 4);
		send(dialog);
		acceptDisclaimer();
		TestSupport.waitFor(() -> app.getText(R.string.reviewdlg_setfailed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.getDialog().isShowing());
	}

	@Test
	public void offlineTheCardOffersNoReview() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, and the review label must then be GONE.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.GONE, CardTest.card(3).findViewById(R.id.afccard_reviewlbl).getVisibility());
	}
}
