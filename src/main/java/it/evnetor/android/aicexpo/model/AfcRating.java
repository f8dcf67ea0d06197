/*
 * Groups four Rate objects for one Struttura, one per AFCEXPO key, and averages their values.
 */
package it.evnetor.android.aicexpo.model;

import java.util.HashMap;

public class AfcRating {

	private HashMap<String, Rate> rates = new HashMap<String, Rate>();

	public static final String AFCRATE_KEY1 = "AFCEXPO_1";
	public static final String AFCRATE_KEY2 = "AFCEXPO_2";
	public static final String AFCRATE_KEY3 = "AFCEXPO_3";
	public static final String AFCRATE_KEY4 = "AFCEXPO_4";

	/**
	 * Each Rate is created without data, so its query runs only when its value or count is first
	 * read.
	 */
	public AfcRating(Struttura strut) {
		rates.put(AFCRATE_KEY1, new Rate(strut.getId(), AFCRATE_KEY1));
		rates.put(AFCRATE_KEY2, new Rate(strut.getId(), AFCRATE_KEY2));
		rates.put(AFCRATE_KEY3, new Rate(strut.getId(), AFCRATE_KEY3));
		rates.put(AFCRATE_KEY4, new Rate(strut.getId(), AFCRATE_KEY4));
	}

	public Rate getRate(String key) {
		return rates.get(key);
	}

	public void setRate(Rate rate) {
		rates.put(rate.getKey(), rate);
	}

	public float getValue(String key) {
		return rates.get(key).getValue();
	}

	/**
	 * Divides the sum by the map size, so values 4, 3, 5 and 0 give 12 / 4 = 3.0; reading each
	 * value may trigger that Rate's query.
	 */
	public float getAvgValue() {
		float tot = 0;
		for (Rate r : rates.values()) {
			tot += r.getValue();
		}
		return tot / rates.size();
	}
}
