// Stand-in for the Google Analytics tracker (an analytics service, not rebuilt): it keeps the session
// and the custom variables, and logs each hit instead of sending it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final Map<Integer, String> customVars = new HashMap<Integer, String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public boolean setCustomVar(int index, String name, String value) {
		customVars.put(index, name + "=" + value);
		return true;
	}

	public void trackPageView(String url) {
		Log.d(TAG, accountId + " page " + url + " " + customVars.values());
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.d(TAG, accountId + " event " + category + "/" + action + "/" + label + "/" + value + " " + customVars.values());
	}

	public void stopSession() {
		accountId = null;
	}
}
