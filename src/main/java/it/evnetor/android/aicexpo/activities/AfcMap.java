/*
 * Map screen that shows nearby facilities as markers, grows that set as the camera moves, and
 * opens a facility card when a marker's info window is tapped. onCreate takes its start state from
 * the saved bundle or else from the launching intent, connects the location client and sets up the
 * map. Each later move (GPS fix, my-location button, a user drag, an address search, or a category
 * filter change) ends in updateUI. updateUI queries the content provider around target and adds
 * markers only for ids not yet in loadedStrutture. markers and loadedStrutture are shared by
 * drawing, filtering and info-window lookups, so the two must be changed together.
 */
package it.evnetor.android.aicexpo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.dialogs.AddressChoiceListener;
import it.evnetor.android.aicexpo.dialogs.AddressListDialog;
import it.evnetor.android.aicexpo.dialogs.AfcCatFilterDialog;
import it.evnetor.android.aicexpo.dialogs.SimpleProgressDialog;
import it.evnetor.android.aicexpo.model.AfcCategoria;
import it.evnetor.android.aicexpo.model.Struttura;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.bradarel.android.location.AddressesFoundListener;
import org.bradarel.android.location.GetFromLocationNameThread;

public class AfcMap extends ActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener,
        TouchableWrapper.UpdateMapAfterUserInteraction, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener, AfcCatFilterDialog.AfcCatFilterListener, SearchView.OnQueryTextListener,
        AddressesFoundListener, AddressChoiceListener {

    /**
     * Values for the SOURCE_TYPE_PARAM extra. GPS is also what an intent without that extra gets.
     */
    public static final int SOURCE_TYPE_FIXED = 1;
    public static final int SOURCE_TYPE_GPS = 0;
    /**
     * Any source type other than GPS or FIXED, this one included, reaches the empty default
     * branch: there is no target, no preloaded ids, and animateToMe keeps its default false.
     */
    public static final int SOURCE_TYPE_UNKNOWN = 2;

    private static final String LOADEDSTRUTTURE_KEY = "LOADEDSTRUTTURE";
    private static final String ANIMATETOME_KEY = "ANIMATETOME";
    private static final String TARGET_KEY = "TARGET";
    private static final String CATEGORY_FILTER_KEY = "CATEGORY_FILTER";
    private static final String INITDONE_KEY = "INITDONE";
    private static final String TAG = AfcMap.class.getSimpleName();
    private static final float DEFAULT_ZOOM_LEVEL = 12;

    public static final String SOURCE_TYPE_PARAM = "sourceType";
    public static final String LATITUDE_PARAM = "lat";
    public static final String LONGITUDE_PARAM = "lng";
    public static final String CSV_PARAM = "csv";

    private Location lastLocation;
    private LocationRequest locationRequest;
    private Location myLocation;
    private GoogleApiClient googleApiClient;
    /**
     * Links each marker on the map to its facility, so info-window taps and category filtering can
     * find the facility behind a marker.
     */
    final private HashMap<Marker, Struttura> markers = new HashMap<Marker, Struttura>();
    private GoogleMap googleMap;
    /**
     * Ids of the facilities that already have a marker; updateUI skips these so repeated queries
     * over the same area don't stack duplicate markers.
     */
    private Set<Long> loadedStrutture;
    /**
     * While true, every location fix recenters the camera on the user; any manual move, marker tap
     * or address search sets it back to false.
     */
    private boolean animateToMe;
    /**
     * Centre for the provider query and for camera animations; onCameraChange keeps it equal to
     * the visible map centre.
     */
    private LatLng target;
    /**
     * Comma-separated category ids; when null or empty, updateUI adds no category segment to the
     * query.
     */
    private String categoryFilter;
    /**
     * Saved in the bundle so that a recreated activity doesn't reread the intent and reset the
     * filter the user chose.
     */
    private boolean initDone;
    private SearchView searchView;
    private MenuItem searchMenuItem;
    private SimpleProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.afc_map);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadedStrutture = new HashSet<Long>();

        initDone = false;
        // The bundle is read first so that initDone, when restored as true, skips the intent
        // handling below.
        updateValuesFromBundle(savedInstanceState);
        if (!initDone) {
            Intent intent = getIntent();
            int sourceType = intent.getIntExtra(SOURCE_TYPE_PARAM, SOURCE_TYPE_GPS);
            switch (sourceType) {
            case SOURCE_TYPE_GPS:
                animateToMe = true;
                break;

            case SOURCE_TYPE_FIXED:
                animateToMe = false;
                // Missing lat/lng extras default to 0.0.
                target = new LatLng(intent.getDoubleExtra(LATITUDE_PARAM, 0d), intent.getDoubleExtra(LONGITUDE_PARAM, 0d));
                // The CSV extra lists facility ids to mark at once, for example "12,40" gives the
                // ids {12, 40}; drawMarkers later turns them into markers.
                StringTokenizer st = new StringTokenizer(intent.getStringExtra(CSV_PARAM), ",");
                while (st.hasMoreElements()) {
                    Long id = Long.parseLong(st.nextToken());
                    loadedStrutture.add(id);
                }
            default:
            }
            // The starting filter selects every known category, so nothing is hidden at first.
            StringBuilder sb = new StringBuilder();
            for (AfcCategoria categoria : AicMobileApp.getInstance().getCategorieAfc()) {
                sb.append(categoria.getId());
                sb.append(",");
            }
            // Drops the trailing comma: categories 1, 2, 3 build "1,2,3," and become "1,2,3".
            sb.deleteCharAt(sb.length() - 1);
            categoryFilter = sb.toString();
            initDone = true;
        }

        googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        if (!googleApiClient.isConnected() || !googleApiClient.isConnecting()) {
            googleApiClient.connect();
        }

        // The request is built before any connection callback can call startLocationUpdates, which
        // passes it to the fused provider.
        createLocationRequest();

        // The map is set up here and again in onResume; the null check inside makes the setup and
        // the first drawMarkers run once per instance.
        initializeMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mapmenu, menu);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_afc_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Starts as an icon; goToAddress collapses it again after a search.
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.option_afc_catfilter:
            AfcCatFilterDialog filterDialog = new AfcCatFilterDialog();
            // The dialog opens with the current selection, and its answer comes back through
            // onDialogPositiveClick.
            filterDialog.setFilter(categoryFilter);
            filterDialog.show(getSupportFragmentManager(), "Categories");
            break;
        default:
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeMap() {
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.afc_map)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            } else {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                // google map is created successfully.
                googleMap.setOnMyLocationButtonClickListener(this);
                googleMap.setOnCameraChangeListener(this);
                googleMap.setOnMarkerClickListener(this);
                googleMap.setInfoWindowAdapter(new AfcMapPopupAdapter(getLayoutInflater()));
                googleMap.setOnInfoWindowClickListener(this);

                // Draws the ids received through the intent or the bundle, then moves the camera
                // there if a centre is known.
                drawMarkers();
                if (target != null) {
                    animateToTarget();
                }
            }
        }
    }

    // Trigger new location updates at interval
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
    }

    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Asks for a fix about every 10 s, and accepts one as often as every 5 s if it is already
        // available.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeMap();
        if (googleApiClient.isConnected()) {
            // Updates run only while the activity is resumed; onConnected starts them the first
            // time, and onPause stops them.
            startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        // Connected once in onCreate, so released once here.
        googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Google API Client connected");

        // Uses the last known fix to place the camera at once, but only when no target came from
        // the intent or the bundle.
        lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
        if (lastLocation != null && target == null) {
            Log.d(TAG, "LastLocation: (" + String.valueOf(lastLocation.getLatitude()) + ", " + String.valueOf(lastLocation.getLongitude())
                    + ")");
            target = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            animateToTarget();
            updateUI();
        }
        myLocation = lastLocation;
        // Continuous updates begin right after connection; from then on onLocationChanged keeps
        // myLocation current.
        startLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelable(TARGET_KEY, target);
        savedInstanceState.putBoolean(ANIMATETOME_KEY, animateToMe);
        // Bundle stores only primitive long arrays, so the Long set is unboxed into one;
        // updateValuesFromBundle boxes the values back into a new set.
        Long[] ids = loadedStrutture.toArray(new Long[loadedStrutture.size()]);
        long[] idsToSave = new long[ids.length];
        for (int i = 0; i < ids.length; i++)
            idsToSave[i] = ids[i];
        savedInstanceState.putLongArray(LOADEDSTRUTTURE_KEY, idsToSave);
        savedInstanceState.putString(CATEGORY_FILTER_KEY, categoryFilter);
        savedInstanceState.putBoolean(INITDONE_KEY, initDone);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void updateValuesFromBundle(Bundle savedInstanceState) {
        // Each key is read only if present, so fields absent from the bundle keep the values
        // already set in onCreate.
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(TARGET_KEY)) {
                target = savedInstanceState.getParcelable(TARGET_KEY);
            }
            if (savedInstanceState.keySet().contains(ANIMATETOME_KEY)) {
                animateToMe = savedInstanceState.getBoolean(ANIMATETOME_KEY);
            }
            if (savedInstanceState.keySet().contains(LOADEDSTRUTTURE_KEY)) {
                loadedStrutture = new HashSet<>();
                long[] idsSaved = savedInstanceState.getLongArray(LOADEDSTRUTTURE_KEY);
                for (int i = 0; i < idsSaved.length; i++)
                    loadedStrutture.add(idsSaved[i]);
            }
            if (savedInstanceState.keySet().contains(CATEGORY_FILTER_KEY)) {
                categoryFilter = savedInstanceState.getString(CATEGORY_FILTER_KEY);
            }
            if (savedInstanceState.keySet().contains(INITDONE_KEY)) {
                initDone = savedInstanceState.getBoolean(INITDONE_KEY);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "CurrentLocation: (" + String.valueOf(location.getLatitude()) + ", " + String.valueOf(location.getLongitude()) + ")");
        myLocation = location;
        // When the user isn't being followed, the fix is only remembered for the my-location
        // button.
        if (animateToMe) {
            target = new LatLng(location.getLatitude(), location.getLongitude());
            animateToTarget();
            updateUI();
        }
    }

    /**
     * Keeps the current bearing and raises the zoom to at least DEFAULT_ZOOM_LEVEL, so a zoom of 8
     * becomes 12 while a zoom of 15 stays 15.
     */
    private void animateToTarget() {
        float zoom = googleMap.getCameraPosition().zoom;
        float bearing = googleMap.getCameraPosition().bearing;
        if (zoom < DEFAULT_ZOOM_LEVEL)
            zoom = DEFAULT_ZOOM_LEVEL;
        CameraPosition cameraPosition = new CameraPosition.Builder().target(target).zoom(zoom).bearing(bearing).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Each marker uses the icon of the facility's first category.
     */
    private void drawMarkers() {
        if (loadedStrutture != null) {
            for (Long id : loadedStrutture) {
                Struttura struttura = new Struttura(id);
                MarkerOptions markerOpt = new MarkerOptions().position(
                        new LatLng(struttura.getLatitudine(), struttura.getLongitudine())).title(struttura.getDenominazione())
                        .snippet(struttura.getIndirizzoCompleto()).icon(struttura.getCategorie()[0].getMarkerIcon());
                markers.put(googleMap.addMarker(markerOpt), struttura);
            }
        }
    }

    /**
     * Removes markers whose facility shares no category with categoryFilter; a facility in
     * categories {2, 5} stays under the filter "1,5" and goes under "1,3". Its id also leaves
     * loadedStrutture, so a later updateUI can add it back when the filter allows it again.
     */
    private void filterMarkers() {
        if (categoryFilter != null && categoryFilter.length() > 0) {
            HashSet<Long> identifiers = new HashSet<Long>();
            StringTokenizer st = new StringTokenizer(categoryFilter, ",");
            while (st.hasMoreTokens()) {
                Long id = Long.parseLong(st.nextToken());
                identifiers.add(id);
            }
            // Markers are collected and dropped from the HashMap only after the loop, because
            // removing entries while iterating its key set would break the iteration.
            LinkedList<Marker> markerToRemove = new LinkedList<Marker>();
            for (Marker marker : markers.keySet()) {
                Struttura struttura = markers.get(marker);
                AfcCategoria[] categorie = struttura.getCategorie();
                boolean toRemove = true;
                for (int i = 0; i < categorie.length && toRemove; i++) {
                    if (identifiers.contains(categorie[i].getId()))
                        toRemove = false;
                }
                if (toRemove) {
                    markerToRemove.add(marker);
                    loadedStrutture.remove(struttura.getId());
                    marker.remove();
                }
            }
            for (Marker marker : markerToRemove)
                markers.remove(marker);
        }
    }

    /**
     * Queries the provider for facilities around target and adds a marker for each id not already
     * loaded; rows already loaded are left as they are.
     */
    private void updateUI() {
        // For example, a target of (45.07, 7.68) with the filter "1,3" gives the path
        // latitude/45.07/longitude/7.68 followed by /categories/1,3.
        Uri struttureUri = Uri.withAppendedPath(AiCMobileData.Strutture.CONTENT_URI, "latitude/" + target.latitude + "/longitude" + "/"
                + target.longitude);
        if (categoryFilter != null && categoryFilter.length() > 0) {
            struttureUri = Uri.withAppendedPath(struttureUri, "/categories/" + categoryFilter);
        }
        Cursor c = getApplication().getApplicationContext().getContentResolver()
                .query(struttureUri, new String[] { "id_struttura", "denominazione", "indirizzocompleto", "distanza" }, null, null, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Long id = c.getLong(c.getColumnIndex("_id"));
            if (!loadedStrutture.contains(id)) {
                Struttura struttura = new Struttura(id);
                MarkerOptions markerOpt = new MarkerOptions().position(
                        new LatLng(struttura.getLatitudine(), struttura.getLongitudine())).title(struttura.getDenominazione())
                        .snippet(struttura.getIndirizzoCompleto()).icon(struttura.getCategorie()[0].getMarkerIcon());
                markers.put(googleMap.addMarker(markerOpt), struttura);
                loadedStrutture.add(id);
            }
            c.moveToNext();
        }
        // The cursor is read straight through and closed here, since each marker's data comes from
        // a Struttura built from the id.
        c.close();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Pressing the button turns following back on, and nearby facilities are loaded around the
        // last fix.
        animateToMe = true;
        if (myLocation != null)
            target = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        updateUI();
        // Return false so that we don't consume the event and the default
        // behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        // A manual pan or zoom stops following and loads facilities around the new centre, which
        // onCameraChange has just stored in target.
        animateToMe = false;
        updateUI();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        animateToMe = false;
        // Returning false leaves the default marker behaviour, opening the info window and
        // centring, in place.
        return false;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        Log.d(TAG, "Target: (" + String.valueOf(position.target.latitude) + ", " + String.valueOf(position.target.longitude) + ")");
        target = position.target;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The marker is looked up in markers to find which facility card to open.
        Struttura struttura = markers.get(marker);
        Log.d(TAG, "onBalloonTap for overlay index " + struttura.getId());
        Intent intent = new Intent(this, AfcCard.class);
        intent.putExtra("idStruttura", struttura.getId());
        startActivity(intent);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String checkedCategoryIds) {
        categoryFilter = checkedCategoryIds;
        // Filtering first drops markers that no longer match, then updateUI adds matching
        // facilities around the current centre.
        filterMarkers();
        updateUI();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // don't want to take any action when the query changes
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String address) {
        // Address lookup runs through GetFromLocationNameThread with a progress dialog shown. The
        // four listener methods below report the outcome, and each one dismisses that dialog on
        // the UI thread.
        progressDialog = new SimpleProgressDialog();
        progressDialog.setMessage(getText(R.string.locator_gettinglocation).toString());
        progressDialog.show(getSupportFragmentManager(), "Progress");
        GetFromLocationNameThread getFromLocationNameThread = new GetFromLocationNameThread(address, this);
        getFromLocationNameThread.start();
        // Returning true marks the submit as handled by this listener.
        return true;
    }

    /**
     * Centres on a geocoded address: following stops so the next GPS fix doesn't pull the camera
     * away, the search view closes, and facilities near the address are loaded.
     */
    private void goToAddress(final Address address) {
        target = new LatLng(address.getLatitude(), address.getLongitude());
        animateToMe = false;
        MenuItemCompat.collapseActionView(searchMenuItem);
        animateToTarget();
        updateUI();
    }

    @Override
    public void onAddressChosen(Address address) {
        goToAddress(address);
    }
    
    @Override
    public void onAddressesFound(final List<Address> addresses) {
        // With more than one match the user picks one in a dialog, which calls back
        // onAddressChosen; otherwise the first address is used directly.
        if (addresses.size() > 1) {
            // These results can arrive from the lookup thread, so dialog and map work is posted to
            // the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                    AddressListDialog chooseDialog = new AddressListDialog();
                    chooseDialog.setAddresses(addresses);
                    chooseDialog.setAddressChoiceListener(AfcMap.this);
                    chooseDialog.show(getSupportFragmentManager(), "Choose");
                }
            });
        } else {
            final Address address = addresses.get(0);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progressDialog.dismiss();
                    goToAddress(address);

                }
            });
        }
    }

    @Override
    public void onAddressesNotFound() {
        // The lookup found nothing: the progress dialog closes and a message is shown, while the
        // map stays where it was.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(AfcMap.this, R.string.locator_noresultfor, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onGetLocationFailure(String message) {
        // The lookup failed; the message argument is not shown, only a fixed error text.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(AfcMap.this, R.string.locator_search_error, Toast.LENGTH_LONG).show();
            }
        });
    }

}
