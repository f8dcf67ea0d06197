package it.evnetor.android.aicexpo;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AiCMobileData {

	/*
	 * Ensures we do not create instance of this class
	 */
	private AiCMobileData() {

	}

	// Contract for our categories table
	public static final class Categories implements BaseColumns {

		private Categories() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "categories";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Categories";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/categories";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.category";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.category";

		/*
		 * Table Columns Definitions
		 */
		public static final String NAME = "name";

		/**
		 * English label kept next to NAME. DEFAULT_SORT_ORDER still uses the literal "name", so it
		 * does not follow a change to NAME or ENGLISH.
		 */
		public static final String ENGLISH = "english";

		/**
		 * Hides BaseColumns._ID, which is "_id". Categories._ID resolves to "id_category", but
		 * code that reads _ID through the BaseColumns interface still gets "_id". CursorAdapter
		 * needs a column named exactly _id, so a query that feeds one must alias this column to
		 * that name.
		 */
		public static final String _ID = "id_category";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";
	}

	public static final class Companies implements BaseColumns {

		private Companies() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "companies";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Companies";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/companies";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.company";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.company";

		/*
		 * Table Columns Definitions
		 */
		public static final String NAME = "name";

		/**
		 * Hides BaseColumns._ID just as Categories._ID does, so the cursor-adapter aliasing
		 * applies here too.
		 */
		public static final String _ID = "id_company";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";
	}

	// Contract for our brands table
	public static final class Brands implements BaseColumns {

		private Brands() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "brands";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Brands";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/brands";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.brand";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.brand";

		/*
		 * Table Columns Definitions
		 */
		public static final String NAME = "name";

		/**
		 * Same column name as Products.COMPANY. The constants are independent, so renaming one
		 * leaves the other unchanged.
		 */
		public static final String COMPANY = "company";

		/**
		 * Hides BaseColumns._ID, so Brands._ID is "id_brand" and not "_id".
		 */
		public static final String _ID = "id_brand";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";
	}

	// Contract for our articles table
	public static final class Articles implements BaseColumns {

		private Articles() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "articles";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Articles";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/articles";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.article";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.article";

		/*
		 * Table Columns Definitions
		 */
		public static final String NAME = "name";

		/**
		 * Same column name as Products._ID ("id_product"). This is the value to match when
		 * relating an article to its product.
		 */
		public static final String ID_PRODUCT = "id_product";

		public static final String EAN = "ean";

		public static final String TYPE = "type";

		/**
		 * Hides BaseColumns._ID, so Articles._ID is "id_article" and not "_id".
		 */
		public static final String _ID = "id_article";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "name ASC";

	}

	// Contract for our products table
	public static final class Products implements BaseColumns {

		private Products() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "products";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Products";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/products";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.product";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.product";

		/*
		 * Table Columns Definitions
		 */
		public static final String DESCRIPTION = "description";

		public static final String BRAND = "brand";

		public static final String CATEGORY = "category";

		public static final String TYPE = "type";

		public static final String COMPANY = "company";

		/**
		 * Same name as Articles.ID_PRODUCT. If the two tables are joined, an unqualified
		 * id_product is an ambiguous column in SQLite, so qualify it with the table name.
		 */
		public static final String _ID = "id_product";

		public static final String BRANDANDCOMPANY = "brandandcompany";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "description ASC";

	}

	// Contract for structure types table
	public static final class TipologieStrutture implements BaseColumns {

		private TipologieStrutture() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "tipologie";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.TipologieStrutture";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/tipologie";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.afc.tipologia";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.afc.tipologia";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_tipologia";

		public static final String NOME = "nome";

		public static final String DESCRIZIONE = "descrizione";

		public static final String SIGLA = "sigla";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "nome ASC";

	}

	// Contract for category info table
	public static final class CategorieStrutture implements BaseColumns {

		private CategorieStrutture() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "categorie_expo";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.CategorieStrutture";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/categorie";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.afc.categoria";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.afc.categoria";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_categoria_expo";

		/**
		 * Italian and English names are separate columns, and the caller picks one. The sort does
		 * not depend on either.
		 */
		public static final String NOMEIT = "nome_it";

		public static final String NOMEEN = "nome_en";

		/**
		 * DEFAULT_SORT_ORDER sorts on this column ascending, so weight 1 lists before weight 5.
		 * Rows with equal weight come back in no defined order.
		 */
		public static final String WEIGHT = "weight";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "weight ASC";

	}

	// Contract for struture info table
	public static final class Strutture implements BaseColumns {

		private Strutture() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "strutture";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Strutture";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/strutture";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.struttura";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.struttura";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_struttura";

		/**
		 * DEFAULT_SORT_ORDER repeats this literal rather than using the constant, so change both
		 * together. Strutture._ID ("id_struttura") has the same name as Ratings.ID_STRUTTURA.
		 */
		public static final String DENOMINAZIONE = "denominazione";

		public static final String INDIRIZZO = "indirizzo";

		public static final String PROVINCIA = "provincia";

		public static final String LOCALITA = "localita";

		public static final String CELLULARE = "cellulare";

		public static final String EMAIL = "email";

		public static final String LATITUDINE = "latitudine";

		public static final String LONGITUDINE = "longitudine";

		public static final String COSTO_MEDIO_PASTO = "costo_medio_pasto";

		public static final String DESCRIZIONE = "descrizione";

		public static final String GIORNO_RIPOSO = "giorno_riposo";

		public static final String CAP = "cap";

		public static final String TELEFONO = "telefono";

		public static final String ALTEZZA = "altezza";

		public static final String INDIRIZZO_WEB = "indirizzo_web";

		public static final String NOTE = "note";

		public static final String DISTANZA = "distanza";
		
		public static final String INDIRIZZOCOMPLETO = "indirizzocompleto";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "denominazione ASC";
	};

	/**
	 * Contract for the media table. TYPE maps to an Italian column name, unlike the other TYPE
	 * constants.
	 */
	public static final class Media implements BaseColumns {

		private Media() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "media";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Media";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/media";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.media";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.media";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_media";

		public static final String URI = "uri";

		/**
		 * The Java name and the column name differ here. Media.TYPE is "tipo", while Articles.TYPE
		 * and Products.TYPE are "type". Using the wrong class's TYPE names a column that this
		 * table may not have.
		 */
		public static final String TYPE = "tipo";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "uri ASC";
	}

	/**
	 * Contract for the regioni table. _ID hides BaseColumns._ID, as in the other contracts.
	 */
	public static final class Regioni implements BaseColumns {

		private Regioni() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "regioni";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Regioni";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/regioni";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.regione";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.regione";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_regione";

		public static final String ID_STATO = "id_stato";

		public static final String NOME = "nome";

		/**
		 * A second region identifier next to _ID. Keep the two apart when matching regions.
		 */
		public static final String ID_REGIONE_MOBILE = "id_regione_mobile";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "nome ASC";
	}

	public static final class Provincie implements BaseColumns {

		private Provincie() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "provincie";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Provincie";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/provincie";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.provincia";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.provincia";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_provincia";

		/**
		 * Same name as Regioni._ID ("id_regione"), not Regioni.ID_REGIONE_MOBILE. Matching on the
		 * wrong one of the two region columns gives no error, just wrong rows.
		 */
		public static final String ID_REGIONE = "id_regione";

		public static final String NOME = "nome";

		public static final String SIGLA = "sigla";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "nome ASC";
	}

	/**
	 * Contract for the strutture_informazioni table. The table name and the URI path segment
	 * info_aggiuntive differ. SQL must use TABLENAME, and URI matching works on the path, so keep
	 * the two apart.
	 */
	public static final class InfoAggiuntive implements BaseColumns {

		private InfoAggiuntive() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "strutture_informazioni";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.InfoAggiuntive";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/info_aggiuntive";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.afc.info_aggiuntiva";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.afc.info_aggiuntiva";

		/*
		 * Table Columns Definitions
		 */

		public static final String _ID = "id_informazione_aggiuntiva";

		public static final String NOMEIT = "nome_it";

		public static final String NOMEEN = "nome_en";

		public static final String TESTOIT = "testo_it";

		public static final String TESTOEN = "testo_en";

		/**
		 * Also the sort key for DEFAULT_SORT_ORDER, with the same tie rule as in
		 * CategorieStrutture.
		 */
		public static final String WEIGHT = "weight";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "weight ASC";
	}

	/**
	 * Contract for the strutture_ratings table. It is the only contract here without its own _ID,
	 * so Ratings._ID is the inherited "_id". The columns it does declare are ID_STRUTTURA, which
	 * has the same name as Strutture._ID, plus KEY, COUNT and VALUE.
	 */
	public static final class Ratings implements BaseColumns {

		private Ratings() {
		}

		/*
		 * Table parameters that every element needs
		 */
		// The database table name
		public static final String TABLENAME = "strutture_ratings";

		/*
		 * URI definitions
		 */
		public static final String AUTHORITY = "it.evnetor.provider.Ratings";

		// The scheme part for this provider's URI
		private static final String SCHEME = "content://";

		// Path parts for the URIs
		// Path part for the Elements URI
		private static final String PATH_ELEMENTS = "/ratings";

		// The content URI for the top-level
		// provider authority
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_ELEMENTS);

		/*
		 * MIME type definitions
		 */
		// The mime type of a directory of items (DIR)
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aicmobile.afc.rating";

		// The mime type of a single item (ITEM)
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aicmobile.afc.rating";

		/*
		 * Table Columns Definitions
		 */

		public static final String ID_STRUTTURA = "id_struttura";

		/**
		 * The column is "keyrate", not "key", and DEFAULT_SORT_ORDER repeats that literal.
		 */
		public static final String KEY = "keyrate";

		public static final String COUNT = "count";

		public static final String VALUE = "value";

		/*
		 * The default sort order
		 */
		public static final String DEFAULT_SORT_ORDER = "keyrate ASC";
	}

}
