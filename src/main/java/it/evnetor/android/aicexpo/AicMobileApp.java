/*
 * Sets up app-wide state when the process starts and serves as the shared access point for it
 * through a static instance assigned in onCreate. Settings such as database paths and versions,
 * the update URL, user flags and the last update check time are read from and written to the
 * default SharedPreferences on each call, with commit writing synchronously. The two database
 * helpers are built lazily from the stored path and version, and resetDatabase drops them so that
 * the next access reopens with the values stored then. Update descriptors produced by AppUpdate
 * are kept only in memory.
 */
package it.evnetor.android.aicexpo;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import it.evnetor.android.aicexpo.model.AfcCategoria;
import it.evnetor.android.aicexpo.utils.SecureImageDownloader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bradarel.android.database.SQLiteDatabaseHelper;
import org.bradarel.util.ISO8601DateParser;

public class AicMobileApp extends Application {

    public final static String DATABASE_NAME = "prontuario.db";
    public final static String AFC_DATABASE_NAME = "afc.db";

    private SQLiteDatabaseHelper dbHelper;
    private SQLiteDatabaseHelper afcDbHelper;

    /**
     * Null until onCreate has run, so static callers must not run before the Application is
     * created.
     */
    private static AicMobileApp instance;
    private UpdateAvailable newAicUpdate;
    private UpdateAvailable newAfcUpdate;

    private static final String TAG = AicMobileApp.class.getName();

    private String userAgent;
    private String uniqueDeviceId;

    /**
     * Cache of category objects keyed by id, filled by getAfcCategoria so each id maps to one
     * shared instance.
     */
    private HashMap<Long,AfcCategoria> afcCategorie;

    public static AicMobileApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate but still works because the base context is already attached;
        // it also computes and caches uniqueDeviceId.
        Log.d(TAG, "UUID: "+getUniqueDeviceId());
        afcCategorie=new HashMap<Long,AfcCategoria>();
        super.onCreate();
        instance = this;
        // Both paths are overwritten with the platform database directory on every start, so the
        // resource defaults in the path getters only apply before this runs.
        setDbFilePath(this.getDatabasePath(DATABASE_NAME).getAbsolutePath());
        setAfcDbFilePath(this.getDatabasePath(AFC_DATABASE_NAME).getAbsolutePath());
        // Must follow setDbFilePath, because preparePersistence reads the path just stored.
        preparePersistence();
        tracker = new MyTracker(this);
        initImageLoader(getApplicationContext());
    }

    MyTracker tracker;

    /**
     * The ImageLoader singleton must be initialised once with this configuration before any image
     * is displayed. Defaults: placeholders for an empty URI and for a failure, a disk cache, exact
     * scaling, RGB_565 at 2 bytes per pixel, and a 300 ms fade-in.
     */
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();



        // A lowered thread priority keeps image work behind the UI, LIFO loads the most recently
        // requested images first, and disk files get MD5-hashed names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new SecureImageDownloader(context))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public MyTracker getTracker(){
        return tracker;
    }

    /**
     * Creates the category on first request and afterwards returns the same object for that id.
     */
    public AfcCategoria getAfcCategoria(long id) {
        if (! afcCategorie.containsKey(id)) {
            AfcCategoria cat = new AfcCategoria(id);
            afcCategorie.put(id,cat);
        }
        return afcCategorie.get(id);
    }

    /**
     * Builds one entry per returned row, with the array sized from the row count. An empty result
     * gives an empty array, because isAfterLast is already true.
     */
    public AfcCategoria[] getCategorieAfc() {
        Cursor c = getApplicationContext().getContentResolver().query(
                AiCMobileData.CategorieStrutture.CONTENT_URI,
                new String[]{ "id_categoria_expo" },
                null, null, null);

        c.moveToFirst();
        AfcCategoria result[] = new AfcCategoria[c.getCount()];
        int i=0;
        while (!c.isAfterLast()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            result[i] = getAfcCategoria(id);
            c.moveToNext();
            i++;
        }
        c.close();
        return result;

    }

    /**
     * Both database paths come from getDatabasePath, so they share the folder created here.
     */
    private void preparePersistence()  {
        String path = getDbFilePath();
        File dbfolder = new File(path).getParentFile();
        if (! dbfolder.exists()) {
            dbfolder.mkdirs();
        }
    }

    /**
     * Decodes the input and re-encodes it as UTF-8 text, so the copy matches the source only for
     * valid UTF-8 content. It closes both streams itself.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        int len;
        char[] buffer = new char[1024];
        Reader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
        Writer writer = new BufferedWriter(new OutputStreamWriter(out,"UTF-8"));
        while((len= reader.read(buffer)) != -1) {
            writer.write(buffer, 0, len);
        }
        reader.close();
        writer.flush();
        writer.close();
    }

    /**
     * Turns "YYYY.N" into YYYY*1000+N, for example "2015.33" gives 2015033 and "2015.1" gives
     * 2015001. An empty string gives 0, and strings shorter than five characters or with
     * non-numeric parts throw.
     */
    public int getIntDbVersion(String databaseVersion) {
        return !"".equals(databaseVersion) ? Integer.parseInt(databaseVersion.substring(0,4)) * 1000 + Integer.parseInt(databaseVersion.substring(5)) : 0;
    }

    /**
     * The helper captures the integer version when it is created, so a later setDatabaseVersion
     * takes effect only after resetDatabase.
     */
    private SQLiteDatabaseHelper getDbHelper() {
        if (this.dbHelper == null) {
            this.dbHelper = new SQLiteDatabaseHelper(getDbFilePath(),null,getIntDbVersion(getDatabaseVersion()));
        }
        return this.dbHelper;
    }

    private SQLiteDatabaseHelper getAfcDbHelper() {
        if (this.afcDbHelper == null) {
            this.afcDbHelper = new SQLiteDatabaseHelper(getAfcDbFilePath(),null,getIntDbVersion(getAfcDatabaseVersion()));
        }
        return this.afcDbHelper;
    }

    /**
     * Synchronized on the application instance.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return getDbHelper().getReadableDatabase();
    }

    public SQLiteDatabase getReadableAfcDatabase() {
        return getAfcDbHelper().getReadableDatabase();
    }

    /**
     * Closes and discards both helpers; getDbHelper builds a helper first if none exists. The next
     * getReadable* call opens new ones using the stored path and version.
     */
    public void resetDatabase() {
        getDbHelper().close();
        getAfcDbHelper().close();
        dbHelper = null;
        afcDbHelper = null;
    }


    /**
     * Basic-auth credentials for the update check come from string resources, not from
     * preferences.
     */
    public String getAicUsername() {
        return getText(R.string.checkupdate_username).toString();
    }

    public String getAicPassword() {
        return getText(R.string.checkupdate_password).toString();
    }


    /**
     * False until set.
     */
    public boolean getDisplay5xmille() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("_5xmille", false);
    }

    public void setDisplay5xmille(boolean hasToBeDisplayed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("_5xmille", hasToBeDisplayed);
        editor.commit();
    }

    /**
     * Defaults to true when never stored.
     */
    public boolean getEulaAgreed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("eulaagreed", true);
    }

    public void setEulaAgreed(boolean eulaAgreed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("eulaagreed", eulaAgreed);
        editor.commit();
    }

    public void setDatabaseVersion(String databaseVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dbversion", databaseVersion);
        editor.commit();
    }
    /**
     * An empty default makes getIntDbVersion return 0, which counts as older than any real
     * version.
     */
    public String getDatabaseVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("dbversion", "");
    }

    /**
     * Requires main version >= 2015001 and AFC version >= 2015033. If either was never stored it
     * reads as 0 and the result is false.
     */
    public boolean areDatabasesUpdates() {
        return getIntDbVersion(getDatabaseVersion())	>= getIntDbVersion("2015.1") &&
                getIntDbVersion(getAfcDatabaseVersion()) >= getIntDbVersion("2015.33");
    }

    public void setAfcDatabaseVersion(String databaseVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("afcdbversion", databaseVersion);
        editor.commit();
    }
    public String getAfcDatabaseVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("afcdbversion", "");
    }


    /**
     * The resource URL is used until setCheckUpdateUrl stores one.
     */
    public String getCheckUpdateUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("checkupdateurl", (String) getText(R.string.checkupdate_url));
    }
    public void setCheckUpdateUrl(String checkUpdateUrl) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("checkupdateurl", checkUpdateUrl);
        editor.commit();
    }


    public void setDbFilePath(String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dbFilePath", path);
        editor.commit();
    }

    public String getDbFilePath() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("dbFilePath", (String) getText(R.string.database_path));
    }


    public void setAfcDbFilePath(String path) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("afcDbFilePath", path);
        editor.commit();
    }

    public String getAfcDbFilePath() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString("afcDbFilePath", (String) getText(R.string.afc_database_path));
    }

    /**
     * Returns null when no check was ever stored or the stored text fails to parse, since every
     * Throwable is swallowed.
     */
    public Date getLastUpdateCheck() {
        Date date = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String value = prefs.getString("lastupdatecheck", null);
        if (value != null) {
            try {
                date = ISO8601DateParser.parse(value);
            } catch (Throwable ignored) {
            }
        }
        return date;
    }

    public boolean isHomeWarningsAlreadyDisplayed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("homewarningsdisplayed",false);
    }

    public void setHomeWarningsAlreadyDisplayed(boolean displayed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("homewarningsdisplayed",displayed);
        editor.commit();
    }

    public boolean isPeriodicUpdateCheckEnabled() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean("dailycheck", true);
    }

    /**
     * Stored as ISO 8601 text, which getLastUpdateCheck parses back.
     */
    public void setLastUpdateCheck(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastupdatecheck", ISO8601DateParser.toString(date));
        editor.commit();
    }

    /**
     * A connection that is still being set up also counts as online.
     */
    public boolean isOnLine() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnectedOrConnecting());
    }

    /**
     * Returns false when periodic checks are disabled or the device is offline, and true when no
     * check was ever recorded. Otherwise it is true only if the last check is earlier than 24
     * hours ago: a check 23 h ago gives false, one 25 h ago gives true.
     */
    public boolean isUpdateToBeDone() {
        boolean result=true;
        if (isPeriodicUpdateCheckEnabled() && isOnLine()) {
            // trovare l'orario di ultimo controllo
            Date lastUpdateDone = getLastUpdateCheck();
            if (lastUpdateDone != null) {
                // qui sappiamo che c'e' stato almeno un controllo
                Date now = new Date();
                long dateMillis=now.getTime();
                // 86,400,000 ms stays below the int limit, so the int multiplication cannot
                // overflow.
                long dayInMillis=24*60*60*1000;
                dateMillis=dateMillis-dayInMillis;
                Date dayAgo=new Date(dateMillis);
                if (! lastUpdateDone.before(dayAgo)) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns an empty string if the package lookup fails.
     */
    public String getVersionName() {
        String s="";
        try {
            ComponentName comp = new ComponentName(getApplicationContext(),getClass());
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            s=pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return s;
    }

    /**
     * Built once and cached, so the database version in it is the one stored at the first call.
     * The format is "<app_name> <versionName>/<dbversion> (Linux; U; Android <release>;
     * <manufacturer> <device>; <model>)".
     */
    public String getUserAgent() {
        if (this.userAgent ==null) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.getText(R.string.app_name)).append(" ").append(getVersionName()).append("/").append(getDatabaseVersion()).append(" ");
            sb.append("(Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ");
            sb.append(Build.MANUFACTURER).append(" ").append(Build.DEVICE).append("; ").append(Build.MODEL).append(")");
            this.userAgent = sb.toString();
        }
        return this.userAgent;
    }

    /**
     * True if any enabled location provider exists, not specifically GPS.
     */
    public boolean isGpsAvailable() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        return (providers.size() > 0);
    }

    /**
     * Tries the last fix from GPS first, then network, then passive.
     */
    public Location getBestLastLocation() {
        LocationManager manager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        return location;	// potrebbe essere ancora null
    }

    /**
     * Null values become the text "null" through string concatenation, so hashing never meets
     * null. The most significant 64 bits are the ANDROID_ID hash, and the least significant bits
     * combine the device id hash shifted left by 32 with the SIM serial hash. The result is cached
     * for the life of the process.
     */
    public String getUniqueDeviceId() {
        if (uniqueDeviceId==null) {
            final TelephonyManager tm = (TelephonyManager) getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = ""
                    + Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            UUID deviceUuid = new UUID(androidId.hashCode(),
                    ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueDeviceId = deviceUuid.toString();
        }
        return uniqueDeviceId;
    }

    /**
     * Held in memory only: null until AppUpdate succeeds, and lost when the process ends.
     */
    public void setAicUpdate(UpdateAvailable model) {
        this.newAicUpdate=model;
    }

    public void setAfcUpdate(UpdateAvailable model) {
        this.newAfcUpdate=model;
    }

    public UpdateAvailable getAicUpdate() {
        return this.newAicUpdate;
    }

    public UpdateAvailable getAfcUpdate() {
        return this.newAfcUpdate;
    }

}
