/*
 * Exercises the AfcMap activity reached three ways: from the Home map button, from the nearby
 * list, and from a place's card. Each test opens the map through open(), which also drains the
 * main looper. It then reads the camera target from the GoogleMap and collects the marker rows by
 * walking the view tree under the map fragment. The tests also drive the category filter dialog, a
 * drag pan, the my-location button and a geocoded search. The shared GeocoderShadow.places table
 * is emptied after every test.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.evnetor.android.aicexpo.activities.AfcCard;
import it.evnetor.android.aicexpo.activities.AfcMap;
import it.evnetor.android.aicexpo.activities.LocatorResultsList;
import it.evnetor.android.aicexpo.model.AfcCategoria;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSystemClock;

/** The map, from Home, from the nearby list and from a card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class MapTest {

	private AicMobileApp app;

	@Before
	public void setUp() throws Exception {
		// The sample database and a last known GPS fix are set before any activity is built, so
		// the map finds both places and a device location when it opens.
		app = (AicMobileApp) RuntimeEnvironment.getApplication();
		app.setHomeWarningsAlreadyDisplayed(true);
		TestSupport.installDatabases(app);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, LocatorTest.location(LocatorTest.DUOMO_LAT, LocatorTest.DUOMO_LNG));
	}

	@After
	public void tearDown() {
		// places is static and outlives a test, so the Roma entry added by searchMovesTheCamera
		// would otherwise leak into later tests.
		GeocoderShadow.places.clear();
	}

	private static AfcMap open(Intent intent) {
		// setup() runs the activity through create, start, resume and visible. The following idle
		// runs the work it posted, so markers exist before any assertion.
		AfcMap map = Robolectric.buildActivity(AfcMap.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return map;
	}

	private static GoogleMap googleMap(AfcMap map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.afc_map)).getMap();
	}

	/** The marker rows that the map shows: each has its pin and the place's name. */
	private static List<TextView> markers(View v, List<TextView> found) {
		// Any TextView with a left compound drawable counts as a marker. The recursion is
		// depth-first and appends to the caller's list, so the order follows the view tree.
		if (v instanceof TextView && ((TextView) v).getCompoundDrawables()[0] != null) {
			found.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				markers(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<String> names(AfcMap map) {
		List<String> names = new ArrayList<>();
		// The names come back in view order, so tests that do not depend on order sort them first.
		for (TextView t : markers(map.findViewById(R.id.afc_map), new ArrayList<>())) {
			names.add(t.getText().toString());
		}
		return names;
	}

	private static TextView marker(AfcMap map, String name) {
		for (TextView t : markers(map.findViewById(R.id.afc_map), new ArrayList<>())) {
			if (name.equals(t.getText().toString())) {
				return t;
			}
		}
		// A missing name fails the test with that name, instead of a null that would fail later.
		throw new AssertionError("no marker " + name);
	}

	@Test
	public void fromHomeTheMapShowsThePlacesAroundTheDevice() throws Exception {
		AfcMap map = open(LocatorTest.tap(R.id.dash_mappa));
		// 16 is every place in the sample data, the same count the Strutture provider returns.
		assertEquals(16, names(map).size());
		assertEquals(45.4642, googleMap(map).getCameraPosition().target.latitude, 1e-9);
		// The pin is expected to be drawn from the default marker resource of category 2.
		assertEquals(AfcCategoria.getDefaultMarkerResId(2),
				shadowOf(marker(map, "Pizzeria Da Gino").getCompoundDrawables()[0]).getCreatedFromResId());

		// a marker's info window shows name and address, and opens the place's card
		marker(map, "Pizzeria Da Gino").performClick();
		View window = map.findViewById(android.R.id.title);
		assertEquals("Pizzeria Da Gino", ((TextView) window).getText());
		assertEquals("Via Torino 20\n20123, Milano (MI)", ((TextView) map.findViewById(android.R.id.text2)).getText());
		((View) window.getParent()).performClick();
		Intent card = shadowOf(map).getNextStartedActivity();
		assertEquals(AfcCard.class.getName(), card.getComponent().getClassName());
		// The card intent must carry the place's id, 1 for Pizzeria Da Gino.
		assertEquals(1L, card.getLongExtra("idStruttura", 0));

		// the filter drops the markers outside it
		map.onOptionsItemSelected(new RoboMenuItem(R.id.option_afc_catfilter));
		// The filter dialog is shown through a fragment transaction, so the looper must run before
		// the "Categories" tag can be found.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("Categories")).getDialog();
		for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
			// Each row is built from the adapter, and only the checkbox of item id 2 is left
			// checked. After the positive button, only category 2 should remain: three pizzerie.
			View row = dialog.getListView().getAdapter().getView(i, null, dialog.getListView());
			((CheckBox) row.findViewById(R.id.afc_category_check)).setChecked(dialog.getListView().getAdapter().getItemId(i) == 2);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> pizzerie = names(map);
		pizzerie.sort(null);
		assertEquals(Arrays.asList("Pizzeria Da Gino", "Pizzeria Mole", "Pizzeria Porta Romana"), pizzerie);
	}

	@Test
	public void fromTheListTheMapShowsTheListedPlaces() {
		Intent nearby = LocatorTest.tap(R.id.dash_attorno);
		LocatorResultsList list = Robolectric.buildActivity(LocatorResultsList.class,
				nearby.putExtra(LocatorResultsList.CATEGORY_PARAM, "5,6")).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.option_map));
		AfcMap map = open(shadowOf(list).getNextStartedActivity());
		List<String> shown = names(map);
		shown.sort(null);
		assertEquals(Arrays.asList("Gelateria Sarpi", "Hotel Navigli"), shown);
		assertEquals(9.19, googleMap(map).getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void fromACardThenPannedAndBackToTheDevice() throws Exception {
		// Place 15 is Pizzeria Mole, and the map opened from its card is expected to show only
		// that place, centred on it.
		AfcCard card = CardTest.card(15);
		card.findViewById(R.id.afccard_gotomap_btn).performClick();
		AfcMap map = open(shadowOf(card).getNextStartedActivity());
		assertEquals(Arrays.asList("Pizzeria Mole"), names(map));
		assertEquals(45.0690, googleMap(map).getCameraPosition().target.latitude, 1e-9);

		// a drag longer than a tap pans the map and loads the places around its new centre
		View wrapper = map.getSupportFragmentManager().findFragmentById(R.id.afc_map).getView();
		long t = SystemClock.uptimeMillis();
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The clock is advanced 300 ms between down and move, so the gesture lasts longer than a
		// tap. The 300 px downward move should then pan rather than click.
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 400, 0));
		wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
		// 300 px times 360/(256·4096) degrees per pixel is about 0.103 degrees, so the centre
		// should move north to about 45.172.
		assertEquals(45.0690 + 300 * 360d / (256 * 4096), googleMap(map).getCameraPosition().target.latitude, 1e-6);
		assertEquals(16, names(map).size());
		// After the reload around the new centre all 16 places show, and the place from the card
		// must not appear twice.
		assertEquals(1, names(map).stream().filter("Pizzeria Mole"::equals).count());

		// the my-location button brings the camera back to the device
		View myLocation = null;
		// The last Button among the touchables is taken as the my-location button.
		for (View v : wrapper.getTouchables()) {
			if (v instanceof android.widget.Button) {
				myLocation = v;
			}
		}
		assertNotNull(myLocation);
		myLocation.performClick();
		assertEquals(LocatorTest.DUOMO_LAT, googleMap(map).getCameraPosition().target.latitude, 1e-9);
		assertEquals(16, names(map).size());
	}

	@Test
	public void searchMovesTheCamera() throws Exception {
		// The address must be registered before the map opens, because the search is geocoded
		// against this table.
		GeocoderShadow.places.put("Roma", Arrays.asList(GeocoderShadow.address("Roma", 41.8900, 12.4700)));
		AfcCard card = CardTest.card(16);
		card.findViewById(R.id.afccard_gotomap_btn).performClick();
		AfcMap map = open(shadowOf(card).getNextStartedActivity());
		map.onQueryTextSubmit("Roma");
		// The search result reaches the camera asynchronously, so the test waits, up to the
		// helper's limit, for longitude 12.47.
		TestSupport.waitFor(() -> Math.abs(googleMap(map).getCameraPosition().target.longitude - 12.47) < 1e-9);
		assertEquals(16, names(map).size());
	}
}
