/*
 * Wraps the analytics tracker: the constructor starts a session with the app's key, and each
 * tracking call first sets three custom variables holding the app, main database and AFC database
 * versions before sending. The track and stop calls catch any Throwable and only log a warning, so
 * analytics failures in them do not reach callers.
 */
package it.evnetor.android.aicexpo;

import android.app.Application;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class MyTracker {
	private final static String TAG = MyTracker.class.getSimpleName();

	GoogleAnalyticsTracker tracker;

	public MyTracker(Application app) {
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession((String) app.getText(R.string.key_analytics), 20, app);
	}
	
	public void trackPageView(String url) {
		try {
			setDefaultCustomValues();
			
			tracker.trackPageView(url);
		} catch (Throwable t) {
			Log.w(TAG, "trackPageView failed:" + t.getMessage());
		}
	}

	public void trackEvent(String category, String action, String label, int value) {
		try {
			setDefaultCustomValues();
			
			tracker.trackEvent(category, action, label, value);
		} catch (Throwable t) {
			Log.w(TAG, "trackEvent failed:" + t.getMessage());
		}
	}
	
	public void stopSession() {
		try {
			tracker.stopSession();
		} catch (Throwable t) {
			Log.w(TAG, "stopSession failed:" + t.getMessage());
		}

	}

	/**
	 * Slots 1 to 3 are refreshed before every hit, so the versions sent match the current state,
	 * for example right after a database update.
	 */
	private void setDefaultCustomValues() {
		tracker.setCustomVar(1, "appVersion", AicMobileApp.getInstance().getVersionName());
		tracker.setCustomVar(2, "dbVersion", AicMobileApp.getInstance().getDatabaseVersion());
		tracker.setCustomVar(3, "afcVersion", AicMobileApp.getInstance().getAfcDatabaseVersion());
	}
}
