/*
 * Robolectric tests of the start screen. They cover the dashboard buttons, the application's
 * tracker and database path, and the warnings dialog tagged Warning. That dialog shows on the
 * first start, stays away once dismissed, comes back from the menu, and after a recreation is
 * shown once, not twice. Each test sets the last update check to the current time before the first
 * start.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Builds and runs Home through setup, then idles the main looper, so dialogs from posted
	 * fragment transactions exist when this returns.
	 */
	private Home start() {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/**
	 * Null when no warnings fragment has been added.
	 */
	private static DialogFragment warnings(Home home) {
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Warning");
	}

	@Test
	public void firstStartShowsDashboardAndWarningsOnce() {
		AicMobileApp app = (AicMobileApp) RuntimeEnvironment.getApplication();
		app.setLastUpdateCheck(new java.util.Date());
		Home home = start();

		assertEquals(home.getText(R.string.home_nearby), ((Button) home.findViewById(R.id.dash_attorno)).getText());
		assertNotNull(home.findViewById(R.id.dash_regione));
		assertNotNull(home.findViewById(R.id.dash_mappa));
		assertNotNull(app.getTracker());
		assertTrue(app.getAfcDbFilePath().endsWith("afc.db"));

		DialogFragment dialog = warnings(home);
		assertTrue(dialog.getDialog().isShowing());
		// The dialog's button records the warnings as displayed; the application flag is checked
		// after the looper has run.
		dialog.getDialog().findViewById(R.id.home_warning_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isHomeWarningsAlreadyDisplayed());

		// A second start finds the flag set and adds no warnings fragment.
		assertNull(warnings(start()));

		Home again = start();
		// The menu item reopens the warnings even though the flag is set.
		again.onOptionsItemSelected(new RoboMenuItem(R.id.option_home_warnings));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(warnings(again).getDialog().isShowing());
	}

	@Test
	public void warningsSurviveRotationOnce() {
		((AicMobileApp) RuntimeEnvironment.getApplication()).setLastUpdateCheck(new java.util.Date());
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		// recreate destroys the activity and rebuilds it from saved state. The restored dialog
		// must be the only one showing; a new dialog added on top of it would make the count 2.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = 0;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
			// Null entries are skipped, since the support fragment manager's list can hold nulls
			// where fragments were removed.
			shown += f != null && "Warning".equals(f.getTag()) && ((DialogFragment) f).getDialog().isShowing() ? 1 : 0;
		}
		assertEquals(1, shown);
	}
}
