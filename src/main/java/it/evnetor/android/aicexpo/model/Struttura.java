/*
 * Represents one Struttura row by id and loads its data lazily from several content providers. The
 * plain field getters all call load, which reads the Strutture row once and caches every column.
 * Categories, InfoAggiuntiva entries and image urls each come from their own struttura/id query on
 * first access and are kept in arrays, while ratings are wrapped in an AfcRating built on first
 * request. Derived strings such as the full address and the category list are built from those
 * getters, so they trigger the loads they need.
 */
package it.evnetor.android.aicexpo.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;

import java.util.LinkedList;

public class Struttura {

	private long id;
	private String denominazione;
	private String indirizzo;
	private String cap;
	private String localita;
	private String provincia;
	private String telefono;
	private String cellulare;
	private String indirizzo_web;
	private String email;
	private double latitudine;
	private double longitudine;
	private int altezza;
	private String giornoRiposo;
	private String costoMedioPasto;
	private String note;
	private String descrizione;

	private InfoAggiuntiva[] info;
	private String elencoCategorie;
	private AfcCategoria[] categorie;

	private AfcRating ratings;
	/**
	 * Guards load; until it is true, every field getter queries the provider.
	 */
	private boolean isLoad = false;
	/**
	 * Null until loadImageUrls runs; afterwards it is an array, possibly empty.
	 */
	private String[] imageUrls;

	public Struttura(long id) {
		isLoad = false;
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getDenominazione() {
		load();
		return denominazione;
	}

	public String getIndirizzo() {
		load();
		return indirizzo;
	}

	public String getCap() {
		load();
		return cap;
	}

	public String getLocalita() {
		load();
		return localita;
	}

	public String getProvincia() {
		load();
		return provincia;
	}

	public String getTelefono() {
		load();
		return telefono;
	}

	public String getCellulare() {
		load();
		return cellulare;
	}

	public String getIndirizzoWeb() {
		load();
		return indirizzo_web;
	}

	public String getEmail() {
		load();
		return email;
	}

	public double getLatitudine() {
		load();
		return latitudine;
	}

	public double getLongitudine() {
		load();
		return longitudine;
	}

	public int getAltezza() {
		load();
		return altezza;
	}

	public String getGiornoRiposo() {
		load();
		return giornoRiposo;
	}

	public String getCostoMedioPasto() {
		load();
		return costoMedioPasto;
	}

	public String getNote() {
		load();
		return note;
	}

    public String getDescrizione() {
        load();
        return descrizione;
    }

	/**
	 * Joins address, cap, locality and province: with indirizzo I, cap C, localita L and provincia
	 * P the result is "I\nC, L (P)", and an empty cap drops "C, " to give "I\nL (P)".
	 */
	public String getIndirizzoCompleto() {
		StringBuilder sb = new StringBuilder();
		sb.append(getIndirizzo()).append("\n");
		if (getCap().length() > 0)
			sb.append(getCap()).append(", ");
		sb.append(getLocalita()).append(" (").append(getProvincia()).append(")");
		return sb.toString();
	}

	/**
	 * Joins the category names in the current locale with ", " and caches the string. Names A, B,
	 * C give "A, B, C", and no categories give an empty string; later locale changes don't alter
	 * the cached text.
	 */
	public String getElencoCategorie() {
		if (elencoCategorie == null) {
			AfcCategoria[] cat = getCategorie();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < cat.length; i++) {
				sb.append(cat[i].getNome());
				if (i < (cat.length - 1))
					sb.append(", ");
			}
			elencoCategorie = sb.toString();
		}
		return elencoCategorie;
	}

	/**
	 * Walks every row of the struttura/id query, turns each _id into an AfcCategoria obtained from
	 * AicMobileApp, and keeps the array so the query runs once.
	 */
	public AfcCategoria[] getCategorie() {
		if (categorie == null) {
			LinkedList<AfcCategoria> catList = new LinkedList<AfcCategoria>();
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(AiCMobileData.CategorieStrutture.CONTENT_URI, "struttura/" + id),
					new String[] { "id_categoria_expo", "nome_it" }, null,
					null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Long idCategoria = c.getLong(c.getColumnIndex("_id"));

				catList.add(AicMobileApp.getInstance()
						.getAfcCategoria(idCategoria));

				c.moveToNext();
			}
			c.close();

			categorie = catList.toArray(new AfcCategoria[catList.size()]);
		}

		return categorie;
	}

	/**
	 * Creates an InfoAggiuntiva per row with this Struttura's id; each entry queries its own
	 * details only when read.
	 */
	public InfoAggiuntiva[] getInfoAggiuntive() {
		if (info == null) {
			LinkedList<InfoAggiuntiva> infoList = new LinkedList<InfoAggiuntiva>();
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					Uri.withAppendedPath(AiCMobileData.InfoAggiuntive.CONTENT_URI, "struttura/" + id),
					new String[] { "id_informazione_aggiuntiva", "nome_it" },
					null, null, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Long idInfo = c.getLong(c.getColumnIndex("_id"));
				infoList.add(new InfoAggiuntiva(idInfo, id));
				c.moveToNext();
			}
			c.close();

			info = infoList.toArray(new InfoAggiuntiva[infoList.size()]);
		}

		return info;
	}

	/**
	 * Created once and reused, so each Rate inside it fetches its data at most once.
	 */
	public AfcRating getRatings() {
		if (ratings == null)
			ratings = new AfcRating(this);
		return ratings;
	}

	/**
	 * Loads the urls if needed; returns true when at least one image row exists.
	 */
	public boolean hasImages() {
		if (imageUrls == null) {
			loadImageUrls();
		}
		return imageUrls.length > 0;
	}
	
	/**
	 * Keeps only rows whose tipo is exactly "image" and skips rows of any other tipo, so three
	 * rows with two images yield two urls.
	 */
	private void loadImageUrls() {
		LinkedList<String> uriList = new LinkedList<String>();
		Context context = AicMobileApp.getInstance()
				.getApplicationContext();
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(AiCMobileData.Media.CONTENT_URI, "struttura/" + id),
				new String[] { "id_media", "tipo", "uri" }, null,
				null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			if ("image".equals(c.getString(c.getColumnIndex("tipo")))) {
				uriList.add(c.getString(c.getColumnIndex("uri")));
			}
			c.moveToNext();
		}
		c.close();

		imageUrls = uriList.toArray(new String[uriList.size()]);
	}

	public String[] getImageUrls() {
		if (imageUrls == null) {
			loadImageUrls();
		}
		return imageUrls;
	}
	
	/**
	 * Queries the Strutture row at CONTENT_URI/id and copies each column from the first row into
	 * its field; isLoad is set before the cursor closes.
	 */
	private void load() {
		if (!isLoad) {
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					ContentUris.withAppendedId(AiCMobileData.Strutture.CONTENT_URI, id),
					new String[] { "id_struttura", "denominazione",
							"indirizzo", "cap", "localita", "provincia",
							"telefono", "cellulare", "indirizzo_web", "email",
							"latitudine", "longitudine", "altezza",
							"giorno_riposo", "costo_medio_pasto", "note", "descrizione" },
					null, null, null);
			c.moveToFirst();

			denominazione = c.getString(c.getColumnIndex("denominazione"));
			indirizzo = c.getString(c.getColumnIndex("indirizzo"));
			cap = c.getString(c.getColumnIndex("cap"));
			localita = c.getString(c.getColumnIndex("localita"));
			provincia = c.getString(c.getColumnIndex("provincia"));
			telefono = c.getString(c.getColumnIndex("telefono"));
			cellulare = c.getString(c.getColumnIndex("cellulare"));
			indirizzo_web = c.getString(c.getColumnIndex("indirizzo_web"));
			email = c.getString(c.getColumnIndex("email"));
			latitudine = c.getDouble(c.getColumnIndex("latitudine"));
			longitudine = c.getDouble(c.getColumnIndex("longitudine"));
			altezza = c.getInt(c.getColumnIndex("altezza"));
			giornoRiposo = c.getString(c.getColumnIndex("giorno_riposo"));
			costoMedioPasto = c.getString(c.getColumnIndex("costo_medio_pasto"));
			note = c.getString(c.getColumnIndex("note"));
            descrizione = c.getString(c.getColumnIndex("descrizione"));

			isLoad = true;

			c.close();
		}
	}
}
