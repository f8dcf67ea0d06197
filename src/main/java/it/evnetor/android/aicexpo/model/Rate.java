/*
 * Holds the count and value of one rating key for one Struttura. The values are either given in
 * the constructor or read lazily from the Ratings provider.
 */
package it.evnetor.android.aicexpo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;

public class Rate {

	private long idStruttura;
	private int count;
	private float value;
	private String key;
	private boolean isLoad = false;

	public Rate(long idStruttura, String key) {
		this.idStruttura = idStruttura;
		this.key = key;
	}
	
	/**
	 * Marks the instance loaded, so getCount and getValue return these values without any query.
	 */
	public Rate(long idStruttura, String key, int count, float value) {
		this.idStruttura = idStruttura;
		this.key = key;
		this.count = count;
		this.value = value;
		this.isLoad = true;
	}

	public long getIdStruttura() {
		return idStruttura;
	}

	public String getKey() {
		return key;
	}

	public int getCount() {
		load();
		return count;
	}

	public float getValue() {
		load();
		return value;
	}

	/**
	 * Queries key/struttura/idStruttura under CONTENT_URI; when no row exists, both count and
	 * value become 0, so an unrated key reads as 0.
	 */
	private void load() {
		if (!isLoad) {
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(AiCMobileData.Ratings.CONTENT_URI, key + "/struttura/"
							+ idStruttura), new String[] { "id_struttura",
							"keyrate", "count", "value" }, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				count = c.getInt(c.getColumnIndex("count"));
				value = c.getFloat(c.getColumnIndex("value"));
			} else {
				count = 0;
				value = 0;
			}
			c.close();
			isLoad = true;
		}
	}

}
