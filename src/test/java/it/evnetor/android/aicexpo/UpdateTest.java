/*
 * Drives the Home activity under Robolectric through the database check, the update check and the
 * download, against the server that TestSupport starts. A button tap or an UPDATE intent starts a
 * check. The tests answer each dialog by clicking its positive button, then poll with
 * TestSupport.waitFor until the expected toast or error dialog appears. The helpers see what the
 * app asks only through the latest AlertDialog, matched by its title resource. Tests that download
 * join Home's downloadThread before they read the recorded versions and files, so those reads
 * never race the thread.
 */
package it.evnetor.android.aicexpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import it.evnetor.android.aicexpo.model.User;

import java.io.File;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The database check, the update check and the download, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Set in setUp for the tests; the static helpers below use app() instead, since they cannot
	 * reach an instance field.
	 */
	private AicMobileApp app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = (AicMobileApp) RuntimeEnvironment.getApplication();
		// the daily check is not due, so only the buttons and intents start one
		app.setLastUpdateCheck(new java.util.Date());
		app.setHomeWarningsAlreadyDisplayed(true);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.restoreUsers();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * True only when a dialog exists, is still on screen and has the given string resource as its
	 * title; latest() is null until the first dialog.
	 */
	private static boolean showing(int title) {
		return latest() != null && latest().isShowing()
				&& app().getText(title).equals(shadowOf(latest()).getTitle());
	}

	private static AicMobileApp app() {
		return (AicMobileApp) RuntimeEnvironment.getApplication();
	}

	/** Taps "nearby" on a fresh install and answers Yes to the check dialog. */
	private ActivityController<Home> checkFromButton() throws Exception {
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
		controller.get().findViewById(R.id.dash_attorno).performClick();
		assertTrue(showing(R.string.home_checkdb_title));
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return controller;
	}

	/**
	 * Waits for a dialog titled with R.string.error, then fails unless its message is the given
	 * resource, so the test tells one failure path from another.
	 */
	private static void waitForError(int message) throws Exception {
		TestSupport.waitFor(() -> showing(R.string.error));
		assertEquals(app().getText(message), shadowOf(latest()).getMessage());
	}

	@Test
	public void freshInstallChecksDownloadsAndOpensTheDatabases() throws Exception {
		Home home = checkFromButton().get();
		TestSupport.waitFor(() -> showing(R.string.update_get_title));
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The success toast comes first; the join below then makes sure the download thread has
		// ended before any file or version is checked.
		TestSupport.waitFor(() -> app.getText(R.string.update_ok_message).equals(ShadowToast.getTextOfLatestToast()));
		home.downloadThread.join();

		assertEquals("2015.33", app.getAfcDatabaseVersion());
		assertEquals("2015.1", app.getDatabaseVersion());
		assertTrue(new File(app.getDbFilePath()).exists());
		// No file with the .tmp suffix may be left beside the AFC database once the download has
		// finished.
		assertFalse(new File(app.getAfcDbFilePath() + ".tmp").exists());
		assertEquals("Maria", new User().getName());
		try (Cursor c = app.getContentResolver().query(AiCMobileData.Regioni.CONTENT_URI, null, null, null, null)) {
			// The content provider answers from the opened database, so three rows show that the
			// downloaded data are in use.
			assertEquals(3, c.getCount());
		}
		// with the databases in place the button opens no dialog
		ShadowAlertDialog.reset();
		home.findViewById(R.id.dash_regione).performClick();
		assertEquals(null, latest());
	}

	@Test
	public void dueDailyCheckRunsOnResume() throws Exception {
		// With this key removed the daily check is due again, so setup() alone, through onResume,
		// must reach the get-update dialog and record a new check date.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().remove("lastupdatecheck").commit();
		Robolectric.buildActivity(Home.class).setup();
		TestSupport.waitFor(() -> showing(R.string.update_get_title));
		assertTrue(app.getLastUpdateCheck() != null);
	}

	@Test
	public void nothingNewerGivesTheToast() throws Exception {
		// With the databases already in place, the UPDATE intent's check finds nothing newer and
		// ends with the no-update toast, leaving Home open.
		TestSupport.installDatabases(app);
		Home home = Robolectric.buildActivity(Home.class, new Intent("UPDATE")).setup().get();
		TestSupport.waitFor(() -> app.getText(R.string.update_no_message).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(home.isFinishing());
	}

	@Test
	public void wrongCredentialsAreForbidden() throws Exception {
		// Served users whose password differs from the app's make the server refuse the request;
		// the app reports that as forbidden.
		TestSupport.writeUsers("{\"socio\": {\"password\": \"other\"}}");
		checkFromButton();
		waitForError(R.string.http_forbidden);
	}

	@Test
	public void manifestWithoutUserIsUnexpected() throws Exception {
		TestSupport.writeUsers("{\"socio\": {\"password\": \"celiachia2015\"}}");
		checkFromButton();
		waitForError(R.string.http_unexpected);
	}

	@Test
	public void unreachableServerSaysSo() throws Exception {
		// A host under the reserved .example domain never resolves, so the connection fails and
		// the app shows the general HTTP error.
		app.setCheckUpdateUrl("http://offline.example/afcexpo/manifest");
		checkFromButton();
		waitForError(R.string.http_error);
	}

	@Test
	public void aRecreatedHomeDoesNotCheckAgain() throws Exception {
		// a server that answers only when told, so that the check is still running
		try (ServerSocket slow = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			app.setCheckUpdateUrl("http://updates.example:" + slow.getLocalPort() + "/afcexpo/manifest");
			ActivityController<Home> first = Robolectric.buildActivity(Home.class, new Intent("UPDATE")).setup();
			Bundle state = new Bundle();
			first.saveInstanceState(state).pause().resume();
			Home second = Robolectric.buildActivity(Home.class, new Intent("UPDATE")).setup(state).get();
			// Exactly one fragment tagged Progress shows that the restored Home kept the running
			// check's progress dialog and did not start a second check.
			int progress = 0;
			for (Fragment f : second.getSupportFragmentManager().getFragments()) {
				progress += f != null && "Progress".equals(f.getTag()) ? 1 : 0;
			}
			assertEquals(1, progress);
			try (Socket check = slow.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(check.getInputStream(), "US-ASCII"));
				// Reads lines until the blank line that ends the HTTP request headers, so the
				// reply is sent only after the whole request has arrived.
				while (!request.readLine().isEmpty()) {
				}
				// A 503 with a four-byte body and a closed connection; the app reports it as the
				// general HTTP error.
				check.getOutputStream().write("HTTP/1.1 503 Busy\r\nContent-Length: 4\r\nConnection: close\r\n\r\nBusy".getBytes("US-ASCII"));
			}
			waitForError(R.string.http_error);
		}
	}

	/** Answers Yes twice on a fresh install; returns once the download thread runs, none of its messages handled. */
	private ActivityController<Home> downloading() throws Exception {
		ActivityController<Home> controller = checkFromButton();
		TestSupport.waitFor(() -> showing(R.string.update_get_title));
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs main-looper tasks one at a time until the thread exists, so the messages that the
		// thread posts stay queued; this loops for ever if the download never starts.
		while (controller.get().downloadThread == null) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		return controller;
	}

	@Test
	public void leavingHomeDuringTheDownloadStillRecordsIt() throws Exception {
		ActivityController<Home> controller = downloading();
		// Home is destroyed while the download runs; the toast and the recorded version must still
		// arrive, so the recording does not depend on the activity.
		controller.pause().stop().destroy();
		controller.get().downloadThread.join();
		TestSupport.waitFor(() -> app.getText(R.string.update_ok_message).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2015.33", app.getAfcDatabaseVersion());
	}

	@Test
	public void failedDownloadRecordsNothing() throws Exception {
		Home home = checkFromButton().get();
		TestSupport.waitFor(() -> showing(R.string.update_get_title));
		// Moving the served AFC database aside makes its download fail; the finally block puts it
		// back so that other tests still find it.
		File served = TestSupport.serverData().resolve("afc.db").toFile();
		File aside = new File(served.getPath() + ".aside");
		assertTrue(served.renameTo(aside));
		try {
			latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitForError(R.string.http_error);
			home.downloadThread.join();
		} finally {
			Files.move(aside.toPath(), served.toPath());
		}
		// Empty versions and no database file mean a failed download records nothing.
		assertEquals("", app.getAfcDatabaseVersion());
		assertEquals("", app.getDatabaseVersion());
		assertFalse(new File(app.getAfcDbFilePath()).exists());
	}

	@Test
	public void updateIntentOfflineSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline, so the UPDATE intent ends in the
		// no-network error.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(Home.class, new Intent("UPDATE")).setup();
		waitForError(R.string.update_nonetwork_message);
	}
}
