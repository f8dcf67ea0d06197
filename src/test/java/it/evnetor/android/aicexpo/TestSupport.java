package it.evnetor.android.aicexpo;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Test helpers: the stand-in server of stubs/, the sample AFC database, and waiting on the app. */
public final class TestSupport {

	public static final Path STUBS = Paths.get(System.getProperty("stubsDir", "stubs"));
	private static Process server;
	private static Path users;

	private TestSupport() {
	}

	/** Starts stubs/update_server.py on port 80 with a fresh data folder, once per test JVM. */
	public static synchronized void startServer() throws Exception {
		if (server != null && server.isAlive()) {
			return;
		}
		Path data = Files.createTempDirectory("afc-server");
		users = data.resolve("users.json");
		Files.copy(STUBS.resolve("users.json"), users);
		server = new ProcessBuilder("python3", STUBS.resolve("update_server.py").toString(), "--data", data.toString(),
				"--users", users.toString()).redirectErrorStream(true).redirectOutput(data.resolve("server.log").toFile()).start();
		final Process started = server;
		Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException notYet) {
				if (!started.isAlive()) {
					throw new IllegalStateException("stand-in server did not start: " + Files.readString(data.resolve("server.log")));
				}
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in server did not open port 80");
	}

	public static synchronized void stopServer() throws InterruptedException {
		if (server != null) {
			server.destroy();
			server.waitFor();
			server = null;
		}
	}

	/** The data folder of the running server. */
	public static Path serverData() {
		return users.getParent();
	}

	/** Replaces the server's users file (it is read on each request). */
	public static void writeUsers(String json) throws IOException {
		Files.write(users, json.getBytes(StandardCharsets.UTF_8));
	}

	public static void restoreUsers() throws IOException {
		Files.copy(STUBS.resolve("users.json"), users, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Places the AFC database as a finished download leaves it: built from the shipped schema and
	 * the stand-in's sample rows, with both versions recorded.
	 */
	public static void installDatabases(AicMobileApp app) throws IOException {
		File afc = new File(app.getAfcDbFilePath());
		afc.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(afc, null);
		for (Path script : new Path[] { STUBS.resolve("../src/main/sql/afc.sql"), STUBS.resolve("afc_sample.sql") }) {
			for (String statement : Files.readString(script).split(";\n")) {
				if (!statement.replaceAll("(?m)^--.*$", "").trim().isEmpty()) {
					db.execSQL(statement);
				}
			}
		}
		db.close();
		SQLiteDatabase pront = SQLiteDatabase.openOrCreateDatabase(new File(app.getDbFilePath()), null);
		pront.setVersion(2015001);
		pront.close();
		app.setDatabaseVersion("2015.1");
		app.setAfcDatabaseVersion("2015.33");
		app.setLastUpdateCheck(new java.util.Date());
	}

	/** Runs the main looper until the condition holds (background threads post to it), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached in time");
	}
}
