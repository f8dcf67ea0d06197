/*
 * Reads one Provincie row by id on first use and caches its region id, nome and sigla.
 */
package it.evnetor.android.aicexpo.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;

public class Provincia {

	private long id;
	private long id_regione;
	private String nome;
	private String sigla;
	
	private boolean isLoad = false;

	public Provincia(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	/**
	 * Does not call load, so it returns 0 until getNome or getSigla has run the query.
	 */
	public long getIdRegione() {
		return id_regione;
	}

	public String getNome() {
		load();
		return nome;
	}

	public String getSigla() {
		load();
		return sigla;
	}

	/**
	 * Queries CONTENT_URI/id, reads the first row's columns, closes the cursor and sets isLoad so
	 * no further query runs.
	 */
	private void load() {
		if (!isLoad) {
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					ContentUris.withAppendedId(AiCMobileData.Provincie.CONTENT_URI, id), new String[] {
							"id_provincia", "id_regione", "nome", "sigla" },
					null, null, null);
			c.moveToFirst();
			id_regione = c.getLong(c.getColumnIndex("id_regione"));
			nome = c.getString(c.getColumnIndex("nome"));
			sigla = c.getString(c.getColumnIndex("sigla"));
			c.close();
			isLoad = true;
		}
	}
}
