/*
 * Holds update details; isComplete requires url, version and date all set.
 */
package it.evnetor.android.aicexpo;

import java.util.Date;

class UpdateAvailable {
	String version;
	String url;
	Date date;
	boolean newer = false;

	boolean isComplete() {
		return (url != null) && (version != null) && (date != null);
	}
}
