/*
 * Represents one category by id, reading its Italian and English names and its weight from the
 * CategorieStrutture content provider on first use and caching them. Each name or weight getter
 * calls load, which queries once and sets isLoad so later calls reuse the fields. Marker, icon and
 * image resources need no query: static switches map ids 2 to 11 to drawables and give any other
 * id a default, so the instance methods just pass the id narrowed to int.
 */
package it.evnetor.android.aicexpo.model;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;

import java.util.Locale;

public class AfcCategoria {

	private long id;
	private String nomeIt;
	private String nomeEn;
	private int weight;

	/**
	 * Guards load; once true, the cached fields are returned without touching the provider.
	 */
	private boolean isLoad = false;
	private BitmapDescriptor icon;

	public AfcCategoria(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getNomeIt() {
		load();
		return nomeIt;
	}

	public String getNomeEn() {
		load();
		return nomeEn;

	}

	/**
	 * Chooses by the default locale's language code: "it" returns nomeIt, and any other code, such
	 * as "en" or "fr", returns nomeEn.
	 */
	public String getNome() {
		load();
		return Locale.getDefault().getLanguage().equals("it") ? nomeIt : nomeEn;
	}

	public int getWeight() {
		load();
		return weight;
	}

	/**
	 * Builds the descriptor once from getDefaultMarkerResId and reuses it on later calls.
	 */
	public BitmapDescriptor getMarkerIcon() {
		if (icon == null)
			icon = BitmapDescriptorFactory.fromResource(getDefaultMarkerResId((int)id));
		return icon;
	}
	
	public int getIconResId(){
		return getIconResId((int)id);
	}
	
	public int getImgResId(){
		return getImgResId((int)id);
	}

	/**
	 * Queries the single row at CONTENT_URI/id through the application context, reads the three
	 * columns from the first row and closes the cursor before marking the instance loaded.
	 */
	private void load() {
		if (!isLoad) {
			Context context = AicMobileApp.getInstance()
					.getApplicationContext();
			Cursor c = context.getContentResolver().query(
					ContentUris.withAppendedId(AiCMobileData.CategorieStrutture.CONTENT_URI, id), new String[] {
							"id_categoria_expo", "nome_it", "nome_en",
							"weight" }, null, null, null);
			c.moveToFirst();
			nomeIt = c.getString(c.getColumnIndex("nome_it"));
			nomeEn = c.getString(c.getColumnIndex("nome_en"));
			weight = c.getInt(c.getColumnIndex("weight"));
			c.close();
			isLoad = true;
		}
	}

	/**
	 * Ids 2 to 11 each pick their own pin drawable; any other value, including 0, 1 or a negative,
	 * keeps pin_alt. For example, 5 returns pin_hot.
	 */
	public static int getDefaultMarkerResId(int idCategoria) {
		int resourceId = R.drawable.pin_alt;
		switch (idCategoria) {
		case 2:
			resourceId = R.drawable.pin_piz;
			break;
		case 3:
			resourceId = R.drawable.pin_ris;
			break;
		case 4:
			resourceId = R.drawable.pin_rvel;
			break;
		case 5:
			resourceId = R.drawable.pin_hot;
			break;
		case 6:
			resourceId = R.drawable.pin_gel;
			break;
		case 7:
			resourceId = R.drawable.pin_asp;
			break;
		case 8:
			resourceId = R.drawable.pin_via;
			break;
		case 9:
			resourceId = R.drawable.pin_cat;
			break;
		case 10:
			resourceId = R.drawable.pin_pven;
			break;
		case 11:
			resourceId = R.drawable.pin_expo;
			break;
		}
		return resourceId;
	}
	
	/**
	 * Uses the same id cases as getDefaultMarkerResId but returns list icons, falling back to
	 * ico_expo_alt.
	 */
	public static int getIconResId(int idCategoria) {
		int resourceId = R.drawable.ico_expo_alt;
		switch (idCategoria) {
		case 2:
			resourceId = R.drawable.ico_expo_piz;
			break;
		case 3:
			resourceId = R.drawable.ico_expo_ris;
			break;
		case 4:
			resourceId = R.drawable.ico_expo_rvel;
			break;
		case 5:
			resourceId = R.drawable.ico_expo_hot;
			break;
		case 6:
			resourceId = R.drawable.ico_expo_gel;
			break;
		case 7:
			resourceId = R.drawable.ico_expo_asp;
			break;
		case 8:
			resourceId = R.drawable.ico_expo_via;
			break;
		case 9:
			resourceId = R.drawable.ico_expo_cat;
			break;
		case 10:
			resourceId = R.drawable.ico_expo_pven;
			break;
		case 11:
			resourceId = R.drawable.ico_expo_expo;
			break;
		}
		return resourceId;
	}
	
	/**
	 * Uses the same id cases again, returning images with altro as the fallback.
	 */
	public static int getImgResId(int idCategoria) {
		int resourceId = R.drawable.altro;
		switch (idCategoria) {
		case 2:
			resourceId = R.drawable.pizza;
			break;
		case 3:
			resourceId = R.drawable.risto;
			break;
		case 4:
			resourceId = R.drawable.rist_vel;
			break;
		case 5:
			resourceId = R.drawable.dorm;
			break;
		case 6:
			resourceId = R.drawable.gel;
			break;
		case 7:
			resourceId = R.drawable.labo;
			break;
		case 8:
			resourceId = R.drawable.viag;
			break;
		case 9:
			resourceId = R.drawable.cat;
			break;
		case 10:
			resourceId = R.drawable.pven;
			break;
		case 11:
			resourceId = R.drawable.expo;
			break;
		}
		return resourceId;
	}

}
