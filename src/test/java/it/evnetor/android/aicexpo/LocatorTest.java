/*
 * Robolectric tests of the locator screens, each started from the intent that one of Home's
 * buttons produces. They cover the nearby list sorted by distance, the category filter dialog, the
 * geocoded address search through GeocoderShadow, and the region, province and place lists. Before
 * each test the warnings are marked as displayed and the databases installed; after it, the
 * shadow's static state is cleared.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.evnetor.android.aicexpo.activities.AfcCard;
import it.evnetor.android.aicexpo.activities.LocatorByRegion;
import it.evnetor.android.aicexpo.activities.LocatorResultsList;
import it.evnetor.android.aicexpo.model.AfcCategoria;

import java.io.IOException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Nearby list, category filter, address search, by region; from Home's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class LocatorTest {

	/**
	 * Starting position for the nearby list; the nearest place lies between 10 and 999 m from it.
	 */
	static final double DUOMO_LAT = 45.4642, DUOMO_LNG = 9.1900;

	private AicMobileApp app;
	private LocationManager locationManager;

	@Before
	public void setUp() throws Exception {
		app = (AicMobileApp) RuntimeEnvironment.getApplication();
		// Marked as displayed, so Home does not put its warnings dialog over the buttons that tap
		// clicks.
		app.setHomeWarningsAlreadyDisplayed(true);
		TestSupport.installDatabases(app);
		// Robolectric's LocationManager, whose shadow supplies the last known and simulated fixes.
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Clearing after each test stops one test's addresses or failure from reaching the next
		// through the shadow's static fields.
		GeocoderShadow.places.clear();
		GeocoderShadow.failure = null;
	}

	static Location location(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Stamped with the current time, as a real fix would be.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Taps a Home button and returns the intent of the screen it starts (null if none). */
	static Intent tap(int button) {
		// A fresh Home is built for each tap; a null result means the button started nothing, as
		// when no location is known.
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(button).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private ActivityController<LocatorResultsList> controller;

	private LocatorResultsList nearby() throws Exception {
		// The last known fix must be set before the tap, or the nearby button starts no screen, as
		// noLocationGivesToastAndNoScreen shows.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(DUOMO_LAT, DUOMO_LNG));
		// The controller is kept in a field, so the address search test can pause and resume the
		// same activity.
		controller = Robolectric.buildActivity(LocatorResultsList.class, tap(R.id.dash_attorno)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static String row(ListView list, int position, int textId) {
		// Renders the row afresh through the adapter, so it reads the current data even if the
		// ListView has not been laid out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(textId)).getText().toString();
	}

	@Test
	public void nearbyListsPlacesNearestFirstAndOpensTheirCards() throws Exception {
		LocatorResultsList screen = nearby();
		ListView list = list(screen, R.id.locator_list);
		// Sixteen rows, nearest first. Row 0 shows two or three digits in metres, row 10 one
		// decimal after a comma in kilometres, and row 15 between 400 and 499 km.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("Agenzia Viaggi Sereni", row(list, 0, android.R.id.text1));
		assertEquals("Piazza del Duomo 1\n20121, Milano (MI)", row(list, 0, android.R.id.text2));
		assertTrue(row(list, 0, R.id.loc_distance_text).matches("\\d{2,3} m"));
		assertTrue(row(list, 10, R.id.loc_distance_text).matches("\\d,\\d km"));
		assertEquals("Trattoria Trastevere", row(list, 15, android.R.id.text1));
		assertTrue(row(list, 15, R.id.loc_distance_text).matches("4\\d\\d km"));
		View first = list.getAdapter().getView(0, null, list);
		// The row icon is the icon of the place's category, 8 here, compared by resource id.
		assertEquals(AfcCategoria.getIconResId(8),
				shadowOf(((ImageView) first.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		// The address line comes from a reverse lookup that finishes asynchronously, hence the
		// waitFor; the shadow writes the coordinates into it.
		TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.locator_address)).getText().toString().startsWith("Vicino a 45.4642"));

		// a fix in Turin moves the list
		shadowOf(locationManager).simulateLocation(location(45.0700, 7.6900));
		shadowOf(Looper.getMainLooper()).idle();
		// After the new fix, a place near that fix heads the list.
		assertEquals("Pizzeria Mole", row(list(screen, R.id.locator_list), 0, android.R.id.text1));

		shadowOf(list(screen, R.id.locator_list)).performItemClick(0);
		Intent card = shadowOf(screen).getNextStartedActivity();
		assertEquals(AfcCard.class.getName(), card.getComponent().getClassName());
		// The card gets the clicked row's item id, 15, as a long extra.
		assertEquals(15L, card.getLongExtra("idStruttura", 0));
	}

	@Test
	public void noLocationGivesToastAndNoScreen() {
		// With no last known location the button shows a toast and starts no screen.
		assertNull(tap(R.id.dash_attorno));
		assertEquals(app.getText(R.string.locator_locationnotavailable), ShadowToast.getTextOfLatestToast());
	}

	private AlertDialog filterDialog(LocatorResultsList screen) {
		// Opens the filter through its menu item and returns the dialog of the fragment tagged
		// Categories once the looper has run.
		screen.onOptionsItemSelected(new RoboMenuItem(R.id.option_afc_catfilter));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Categories")).getDialog();
	}

	/** Sets each category row's checkbox as the row's own view would. */
	private static void check(AlertDialog dialog, long... ids) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CheckBox box = (CheckBox) adapter.getView(i, null, dialog.getListView()).findViewById(R.id.afc_category_check);
			// A row is checked exactly when its item id is among ids; with no ids, every box is
			// cleared.
			boolean wanted = false;
			for (long id : ids) {
				wanted |= adapter.getItemId(i) == id;
			}
			box.setChecked(wanted);
		}
	}

	@Test
	public void categoryFilterRequeriesWithTheCheckedCategories() throws Exception {
		LocatorResultsList screen = nearby();
		AlertDialog dialog = filterDialog(screen);
		ListAdapter adapter = dialog.getListView().getAdapter();
		// Eleven categories, and the first row, Restaurant, starts checked.
		assertEquals(11, adapter.getCount());
		View firstRow = adapter.getView(0, null, dialog.getListView());
		assertEquals("Restaurant", ((TextView) firstRow.findViewById(R.id.afc_category_name)).getText());
		assertTrue(((CheckBox) firstRow.findViewById(R.id.afc_category_check)).isChecked());

		// Only category 2 stays checked, and after OK the list is queried again and holds three
		// places.
		check(dialog, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list(screen, R.id.locator_list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Pizzeria Da Gino", row(list, 0, android.R.id.text1));

		// the dialog opens again on the current filter; none checked keeps it and says so
		dialog = filterDialog(screen);
		// Row 1 is checked again, because the dialog opens on the current filter.
		View pizzeria = dialog.getListView().getAdapter().getView(1, null, dialog.getListView());
		assertTrue(((CheckBox) pizzeria.findViewById(R.id.afc_category_check)).isChecked());
		// Clearing every box and pressing OK shows the toast and leaves the list at the same three
		// places.
		check(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getText(R.string.locator_search_atleastacategory), ShadowToast.getTextOfLatestToast());
		assertEquals(3, list(screen, R.id.locator_list).getAdapter().getCount());
	}

	@Test
	public void addressSearchMovesTheListOrOffersAChoice() throws Exception {
		// Torino resolves to one address and Via Roma to two, so the first query moves the list
		// directly and the second asks for a choice.
		GeocoderShadow.places.put("Torino", Arrays.asList(GeocoderShadow.address("Torino", 45.0700, 7.6900)));
		GeocoderShadow.places.put("Via Roma", Arrays.asList(GeocoderShadow.address("Via Roma, Torino", 45.0680, 7.6830),
				GeocoderShadow.address("Via Roma, Roma", 41.8900, 12.4700)));
		LocatorResultsList screen = nearby();

		screen.onQueryTextSubmit("Torino");
		// The search finishes asynchronously, so waitFor polls until the searched place's nearest
		// entry heads the list.
		TestSupport.waitFor(() -> "Pizzeria Mole".equals(row(list(screen, R.id.locator_list), 0, android.R.id.text1)));
		// back from a card, a GPS fix does not replace the searched place
		controller.pause().resume();
		shadowOf(locationManager).simulateLocation(location(DUOMO_LAT, DUOMO_LNG));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Pizzeria Mole", row(list(screen, R.id.locator_list), 0, android.R.id.text1));

		screen.onQueryTextSubmit("Via Roma");
		TestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("Choose") != null);
		AlertDialog choose = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Choose")).getDialog();
		assertEquals(2, choose.getListView().getAdapter().getCount());
		// Picking index 1, the address in Rome, reorders the list around Rome.
		shadowOf(choose.getListView()).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Trattoria Trastevere", row(list(screen, R.id.locator_list), 0, android.R.id.text1));

		// A name with no entry gets an empty list, and the screen shows locator_noresultfor.
		screen.onQueryTextSubmit("Nessun posto");
		TestSupport.waitFor(() -> app.getText(R.string.locator_noresultfor).equals(ShadowToast.getTextOfLatestToast()));

		// With failure set, the shadow throws IOException and the screen shows
		// locator_search_error.
		GeocoderShadow.failure = new IOException("service not available");
		screen.onQueryTextSubmit("Torino");
		TestSupport.waitFor(() -> app.getText(R.string.locator_search_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void byRegionClimbsDownAndBack() throws Exception {
		// The screen starts at the regions, Lazio first and then Lombardia.
		LocatorByRegion screen = Robolectric.buildActivity(LocatorByRegion.class, tap(R.id.dash_regione)).setup().get();
		ListView list = list(screen, R.id.locator_byregion_list);
		TextView title = (TextView) screen.findViewById(R.id.locator_byregion_calltoaction);
		assertEquals("Lazio", row(list, 0, android.R.id.text1));
		assertEquals("Lombardia", row(list, 1, android.R.id.text1));

		// Tapping a region fills the same list with its provinces and changes the call to action.
		shadowOf(list).performItemClick(1);
		assertEquals(app.getText(R.string.locator_byprovince_calltoaction), title.getText());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Milano", row(list, 0, android.R.id.text1));

		// Tapping a province lists its places and titles the screen with the province's name.
		shadowOf(list).performItemClick(1);
		assertEquals(app.getText(R.string.locator_byprovince_title) + " Monza e della Brianza", title.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ristorante Villa Reale", row(list, 0, android.R.id.text1));
		View place = list.getAdapter().getView(0, null, list);
		assertEquals(AfcCategoria.getIconResId(3), shadowOf(((ImageView) place.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
		// The place row opens its card with its id, 14.
		shadowOf(list).performItemClick(0);
		assertEquals(14L, shadowOf(screen).getNextStartedActivity().getLongExtra("idStruttura", 0));

		// finish steps back one level while there is one: first to the provinces with position 1
		// selected again, then to the regions with position 1 selected. Only at the top level does
		// finish close the screen.
		screen.finish();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(1, list.getSelectedItemPosition());
		screen.finish();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(1, list.getSelectedItemPosition());
		assertTrue(!screen.isFinishing());
		screen.finish();
		assertTrue(screen.isFinishing());
	}
}
