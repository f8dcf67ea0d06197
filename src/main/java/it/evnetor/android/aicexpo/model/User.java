/*
 * Loads the user's profile from the default SharedPreferences under user.* keys when constructed.
 * update copies fields from a JSON object into those keys, commits them and reloads. getIdRegion
 * looks up a region id in the app's database from the stored province.
 */
package it.evnetor.android.aicexpo.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import it.evnetor.android.aicexpo.AicMobileApp;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private static final String TAG = User.class.getSimpleName();

	String name;
	String surname;
	String email;
	String telephone;
	String address;
	String city;
	String province;
	String postal_code;

	/**
	 * Taken from the application instance when the object is created, and used both for
	 * preferences and for the database cast.
	 */
	Context context = AicMobileApp.getInstance().getApplicationContext();

	public User() {
		load();
	}

	/**
	 * Returns null when both name and surname are null; otherwise it joins them and trims, so name
	 * A with surname null gives "A" and both set give "A B".
	 */
	public String getFullname() {
		String fullname = null;
		if (name != null || surname != null) {
			StringBuilder sb = new StringBuilder();
			if (name != null) {
				sb.append(name).append(" ");
			}
			if (surname != null) {
				sb.append(surname);
			}
			fullname = sb.toString().trim();
		}
		return fullname;
	}

	public String getName() {
		return name;
	}

	public String getSurname() {
		return surname;
	}

	public String getEmail() {
		return email;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getPostal_code() {
		return postal_code;
	}

	/**
	 * Any missing JSON key throws before commit, so nothing is saved and the fields keep their old
	 * values; the error is only logged.
	 */
	public void update(JSONObject json) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		try {
			editor.putString("user.name", json.getString("nome"));
			editor.putString("user.surname", json.getString("cognome"));
			editor.putString("user.email", json.getString("email"));
			editor.putString("user.address", json.getString("indirizzo"));
			editor.putString("user.city", json.getString("citta"));
			editor.putString("user.province", json.getString("provincia"));
			editor.putString("user.postal_code", json.getString("cap"));
			editor.commit();

			load();

		} catch (JSONException je) {
			Log.d(TAG, je.toString());
		}

	}

	/**
	 * Joins provincie and regioni and matches sigla to the stored province, ignoring case. Any
	 * failure, such as no matching row or a context that is not an AicMobileApp, returns 0.
	 */
	public int getIdRegion() {
		int id = 0;
		Cursor c = null;
		try {
			SQLiteDatabase db = ((AicMobileApp) context)
					.getReadableAfcDatabase();
			c = db.query(
					"provincie, regioni",
					new String[] { "id_regione_mobile" },
					"provincie.id_regione = regioni.id_regione AND upper(sigla) = upper(?)",
					new String[] { getProvince() }, null, null, null);
			c.moveToFirst();
			id = c.getInt(c.getColumnIndex("id_regione_mobile"));
		} catch (Throwable t) {
			id = 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return id;
	}

	/**
	 * Reads each user.* key, with null for any key never written.
	 */
	private void load() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		name = prefs.getString("user.name", null);
		surname = prefs.getString("user.surname", null);
		email = prefs.getString("user.email", null);
		address = prefs.getString("user.address", null);
		city = prefs.getString("user.city", null);
		province = prefs.getString("user.province", null);
		postal_code = prefs.getString("user.postal_code", null);

	}

}
