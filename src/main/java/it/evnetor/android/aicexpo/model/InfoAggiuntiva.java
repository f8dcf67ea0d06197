/*
 * Holds one InfoAggiuntive provider row, identified by its own id together with its Struttura id,
 * and loads names, texts and weight on first use. Name and text getters call load, which queries
 * once, caches every column and sets isLoad.
 */
package it.evnetor.android.aicexpo.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;

import java.util.Locale;

public class InfoAggiuntiva {

	private long id;
	private long idStruttura;
	private String nomeIt;
	private String nomeEn;
	private String testoIt;
	private String testoEn;
	private int weight;

	private boolean isLoad;

	public InfoAggiuntiva(long id, long idStruttura) {
		isLoad = false;
		this.id = id;
		this.idStruttura = idStruttura;
	}

	public long getId() {
		return id;
	}

	public long getIdStruttura() {
		return idStruttura;
	}

	/**
	 * Does not call load, so it returns 0 until some other getter has triggered the query.
	 */
	public int getWeight() {
		return weight;
	}

	public String getNomeIt() {
		load();
		return nomeIt;
	}

	public String getNomeEn() {
		load();
		return nomeEn;
	}

	public String getNome() {
		load();
		return Locale.getDefault().getLanguage().equals("it") ? nomeIt : nomeEn;
	}

	public String getTestoIt() {
		load();
		return testoIt;
	}

	public String getTestoEn() {
		load();
		return testoEn;
	}

	/**
	 * Locale language "it" selects testoIt; every other language selects testoEn.
	 */
	public String getTesto() {
		load();
		return Locale.getDefault().getLanguage().equals("it") ? testoIt : testoEn;
	}

	/**
	 * Builds the path id/struttura/idStruttura under CONTENT_URI, so id 7 and struttura 3 give
	 * .../7/struttura/3, then reads the first row.
	 */
	private void load() {
		if (!isLoad) {
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(AiCMobileData.InfoAggiuntive.CONTENT_URI, id + "/struttura/"
							+ idStruttura), new String[] {
							"id_informazione_aggiuntiva", "nome_it", "nome_en",
							"testo_it", "testo_en", "weight" }, null, null,
					null);
			c.moveToFirst();
			nomeIt = c.getString(c.getColumnIndex("nome_it"));
			nomeEn = c.getString(c.getColumnIndex("nome_en"));
			testoIt = c.getString(c.getColumnIndex("testo_it"));
			testoEn = c.getString(c.getColumnIndex("testo_en"));
			weight = c.getInt(c.getColumnIndex("weight"));
			c.close();
			isLoad = true;
		}
	}

}
