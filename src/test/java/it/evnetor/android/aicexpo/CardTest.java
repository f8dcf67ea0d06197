/*
 * Robolectric tests that open the card activity on ids from the test databases. They check the
 * shown fields, the hidden empty rows, the image pager, the intents each button or menu item
 * starts, and the ratings dialog. setUp installs the databases before each test. Tests that load
 * images start or stop the test server before building the card. Each card is built and then the
 * main looper is drained, so posted work has run before the asserts.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import it.evnetor.android.aicexpo.activities.AfcCard;
import it.evnetor.android.aicexpo.activities.AfcMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The card of a place, its actions and its stored ratings. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	private AicMobileApp app;

	@Before
	public void setUp() throws Exception {
		// The application Robolectric created for the test, cast so its database setup can be
		// reached.
		app = (AicMobileApp) RuntimeEnvironment.getApplication();
		// Must run before any card opens, since the card reads its place from these databases.
		TestSupport.installDatabases(app);
	}

	/** The card as the lists and the map open it: AfcCard with the place's id. */
	static AfcCard card(long id) {
		// The id travels as a long extra, the way the lists and the map put it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfcCard.class).putExtra("idStruttura", id);
		AfcCard card = Robolectric.buildActivity(AfcCard.class, intent).setup().get();
		// Idling the main looper runs the work posted during setup, so views filled asynchronously
		// are set by the time card returns.
		shadowOf(Looper.getMainLooper()).idle();
		return card;
	}

	/**
	 * Returns the text as a String, so assertEquals can compare it with a literal.
	 */
	private static String text(AfcCard card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/**
	 * Returns View.VISIBLE, INVISIBLE or GONE, to be compared with those constants.
	 */
	private static int visibility(AfcCard card, int id) {
		return card.findViewById(id).getVisibility();
	}

	@Test
	public void cardShowsThePlaceAndItsImagesFromTheServer() throws Exception {
		// The server must be up before the card is built, because the pager starts loading images
		// as soon as its pages are created.
		TestSupport.startServer();
		AfcCard card = card(1);
		assertEquals("Pizzeria Da Gino", text(card, R.id.afccard_title));
		assertEquals("Pizzeria", text(card, R.id.afccard_categories));
		assertEquals("Via Torino 20\n20123, Milano (MI)", text(card, R.id.afccard_address_text));
		assertEquals("333 1234567", text(card, R.id.afccard_mobilephone_text));
		assertEquals("Lunedì", text(card, R.id.afccard_daysoff_text));
		assertEquals("20 €", text(card, R.id.afccard_avgcost_text));
		assertEquals(View.VISIBLE, visibility(card, R.id.afccard_note_row));
		// The stored rates 4.5, 4.0, 3.5 and 5.0 average 4.25. The text shows that average as
		// "4.3", and the bar is checked against 4.25 within 0.1.
		assertEquals("4.3", text(card, R.id.afccard_ratevalue));
		assertEquals(4.25f, ((RatingBar) card.findViewById(R.id.afccard_avgrate)).getRating(), 0.1f);

		ListView more = (ListView) card.findViewById(R.id.afccard_moredetails_list);
		assertEquals(2, more.getAdapter().getCount());
		// Position 1 is the second additional-information row, rendered with its name in text1 and
		// its text in text2.
		View info = more.getAdapter().getView(1, null, more);
		assertEquals("Separate kitchen", ((TextView) info.findViewById(android.R.id.text1)).getText());
		assertEquals("Dedicated oven", ((TextView) info.findViewById(android.R.id.text2)).getText());

		// seven lines collapse to five; a tap on the description expands it
		TextView description = (TextView) card.findViewById(R.id.afccard_description);
		// Before the click the show hint marks the collapsed description; after it the line limit
		// is Integer.MAX_VALUE and the hide hint is shown.
		assertEquals(View.VISIBLE, visibility(card, R.id.afccard_description_show));
		card.findViewById(R.id.afccard_description_layout).performClick();
		assertEquals(Integer.MAX_VALUE, description.getMaxLines());
		assertEquals(View.VISIBLE, visibility(card, R.id.afccard_description_hide));

		// the two images of type "image" come from the server through the image loader
		ViewPager pager = (ViewPager) card.findViewById(R.id.afccard_images);
		assertEquals(2, pager.getAdapter().getCount());
		// The download runs off the main thread, so waitFor polls until the loaded bitmap is in
		// the first page. 320 is the width of the image the test server serves.
		TestSupport.waitFor(() -> ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth());
		// No alert means no image failed to load; anImageThatFailsIsReported checks the opposite
		// case.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void emptyRowsAreHiddenAndThePictureIsTheCategorys() {
		// Place 11 has no phones, website, email, days off, cost, note or description, so each of
		// those rows and the mail and website buttons are GONE.
		AfcCard card = card(11);
		for (int row : new int[] { R.id.afccard_telephone_row, R.id.afccard_mobilephone_row, R.id.afccard_website_row,
				R.id.afccard_email_row, R.id.afccard_daysoff_row, R.id.afccard_avgcost_row, R.id.afccard_note_row,
				R.id.afccard_description_layout, R.id.afccard_sendmail_btn, R.id.afccard_website_btn }) {
			assertEquals(View.GONE, visibility(card, row));
		}
		// With no postcode, the second address line is only the city and province, "Milano (MI)",
		// instead of "20123, Milano (MI)".
		assertEquals("Via Borsieri 3\nMilano (MI)", text(card, R.id.afccard_address_text));
		// A place with no ratings shows "0.0".
		assertEquals("0.0", text(card, R.id.afccard_ratevalue));
		ViewPager pager = (ViewPager) card.findViewById(R.id.afccard_images);
		// With no images, a single page shows the category's picture, checked through the
		// drawable's resource id.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(R.drawable.risto, shadowOf(((ImageView) pager.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anImageThatFailsIsReported() throws Exception {
		// With the server down every image load fails. The failure arrives asynchronously, so
		// waitFor polls for the alert.
		TestSupport.stopServer();
		card(2);
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getText(R.string.card_image_error),
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void actionsStartTheirIntents() {
		// Telephony must be present, or the call button shows a toast instead, as
		// noTelephonyGivesTheToast checks.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AfcCard card = card(1);

		card.findViewById(R.id.afccard_call_btn).performClick();
		// getNextStartedActivity takes intents off a queue, so each click is checked right after
		// it, in the same order.
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02 8051234", call.getData().toString());
		// Tapping the mobile phone row itself dials the mobile number.
		card.findViewById(R.id.afccard_mobilephone_row).performClick();
		assertEquals("tel:333 1234567", shadowOf(card).getNextStartedActivity().getData().toString());

		card.findViewById(R.id.afccard_website_btn).performClick();
		assertEquals("http://www.pizzeriadagino.example", shadowOf(card).getNextStartedActivity().getData().toString());

		card.findViewById(R.id.afccard_sendmail_btn).performClick();
		Intent chooser = shadowOf(card).getNextStartedActivity();
		// Mail goes through a chooser; the real send intent is the chooser's EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@pizzeriadagino.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		card.findViewById(R.id.afccard_gotomap_btn).performClick();
		Intent map = shadowOf(card).getNextStartedActivity();
		assertEquals(AfcMap.class.getName(), map.getComponent().getClassName());
		// The map gets the id as the string extra csv, here "1", along with the place's
		// coordinates.
		assertEquals("1", map.getStringExtra("csv"));
		assertEquals(45.4610, map.getDoubleExtra("lat", 0), 1e-9);

		card.findViewById(R.id.afccard_navigate_btn).performClick();
		// The coordinate is written without its trailing zero: 45.4610 becomes 45.461.
		assertEquals("google.navigation:ll=45.461,9.185", shadowOf(card).getNextStartedActivity().getData().toString());

		// Menu items go straight to onOptionsItemSelected, which hands them to the fragment's
		// actions handler.
		card.onOptionsItemSelected(new RoboMenuItem(R.id.option_streetview));
		// Checked with startsWith because further street view parameters follow the coordinates.
		assertTrue(shadowOf(card).getNextStartedActivity().getData().toString().startsWith("google.streetview:cbll=45.461,9.185"));
		card.onOptionsItemSelected(new RoboMenuItem(R.id.option_addtocontacts));
		Intent contact = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("Pizzeria Da Gino", contact.getStringExtra(android.provider.Contacts.Intents.Insert.NAME));
		assertEquals("333 1234567", contact.getStringExtra(android.provider.Contacts.Intents.Insert.SECONDARY_PHONE));
	}

	@Test
	public void noTelephonyGivesTheToast() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		AfcCard card = card(1);
		card.findViewById(R.id.afccard_call_btn).performClick();
		// Without telephony no activity starts; only the toast appears.
		assertNull(shadowOf(card).getNextStartedActivity());
		assertEquals(app.getText(R.string.home_no_telephony), ShadowToast.getTextOfLatestToast());
	}

	private static RatingBar bar(DialogFragment dialog, int id) {
		return (RatingBar) dialog.getDialog().findViewById(id);
	}

	/**
	 * Opening the ratings first shows a disclaimer, and only its positive button goes on. The
	 * looper has to be idled before the fragment tagged Rating can be found.
	 */
	private static DialogFragment ratings(AfcCard card) {
		card.findViewById(R.id.afccard_rating).performClick();
		AlertDialog disclaimer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(card.getText(R.string.ratingdlg_disclaimer_title), shadowOf(disclaimer).getTitle());
		disclaimer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) card.getSupportFragmentManager().findFragmentByTag("Rating");
		assertNotNull(dialog);
		return dialog;
	}

	@Test
	public void ratingsShowTheStoredRatesAndTheirAverage() {
		DialogFragment dialog = ratings(card(1));
		// Each bar shows one stored rate, and the average bar shows their mean: (4.5 + 4.0 + 3.5 +
		// 5.0) / 4 = 4.25.
		assertEquals(4.5f, bar(dialog, R.id.afcexpo_rate1).getRating(), 0.01f);
		assertEquals(4.0f, bar(dialog, R.id.afcexpo_rate2).getRating(), 0.01f);
		assertEquals(3.5f, bar(dialog, R.id.afcexpo_rate3).getRating(), 0.01f);
		assertEquals(5.0f, bar(dialog, R.id.afcexpo_rate4).getRating(), 0.01f);
		assertEquals(4.25f, bar(dialog, R.id.afcexpo_avgrate).getRating(), 0.1f);
		assertEquals("Pizzeria Da Gino", ((TextView) dialog.getDialog().findViewById(R.id.ratingdlg_title)).getText());

		// Place 3 has no stored rates, so every bar reads 0 and the average is exactly 0 rather
		// than NaN.
		DialogFragment none = ratings(card(3));
		assertEquals(0f, bar(none, R.id.afcexpo_rate1).getRating(), 0f);
		assertEquals(0f, bar(none, R.id.afcexpo_avgrate).getRating(), 0f);
	}
}
