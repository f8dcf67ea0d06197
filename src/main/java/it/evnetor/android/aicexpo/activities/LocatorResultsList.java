/*
 * Lists places near a point, lets the user move that point by GPS or by a geocoded text search,
 * and narrows the list by category. Every position change goes through updateWithNewLocation,
 * which starts a reverse geocode whose result the handler writes into the address label, counts
 * the update and rebuilds the list. updateList queries the content provider with the position and
 * the comma-separated category filter, fills the adapter and keeps the ids in csvStrutture for the
 * map screen. GPS listening runs only for the GPS source type, and geocoding callbacks are posted
 * back with runOnUiThread.
 */
package it.evnetor.android.aicexpo.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import it.evnetor.android.aicexpo.AiCMobileData;
import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.adapter.PlaceIconicAdapter;
import it.evnetor.android.aicexpo.dialogs.AddressChoiceListener;
import it.evnetor.android.aicexpo.dialogs.AddressListDialog;
import it.evnetor.android.aicexpo.dialogs.AfcCatFilterDialog;
import it.evnetor.android.aicexpo.dialogs.SimpleProgressDialog;
import it.evnetor.android.aicexpo.model.AfcCategoria;
import it.evnetor.android.aicexpo.model.IconicListItem;
import it.evnetor.android.aicexpo.model.PlaceListItem;
import it.evnetor.android.aicexpo.model.Struttura;

import java.util.LinkedList;
import java.util.List;

import org.bradarel.android.location.AddressesFoundListener;
import org.bradarel.android.location.GetAddressFromLocationThread;
import org.bradarel.android.location.GetFromLocationNameThread;

public class LocatorResultsList extends ActionBarActivity 
				implements AdapterView.OnItemClickListener,
				AfcCatFilterDialog.AfcCatFilterListener,
				SearchView.OnQueryTextListener,
				AddressesFoundListener,
				AddressChoiceListener 
	{

    /**
     * Intent and saved-state keys; SOURCE_TYPE_GPS enables GPS listening in onResume,
     * SOURCE_TYPE_QUERY shows the QUERY_PARAM text in the address label, and a missing source type
     * reads as SOURCE_TYPE_UNKNOWN.
     */
    public static final String LATITUDE_PARAM = "latitude";
    public static final String LONGITUDE_PARAM = "longitude";
    public static final String SOURCE_TYPE_PARAM = "sourceType";
    public static final String QUERY_PARAM = "query";
	public static final int SOURCE_TYPE_GPS = 0;
	public static final int SOURCE_TYPE_QUERY = 1;
	public static final int SOURCE_TYPE_UNKNOWN = 2;
    public static final String CATEGORY_PARAM = "category";
	
    private static final String TAG = LocatorResultsList.class.getSimpleName();
    
    /**
     * Passed to requestLocationUpdates as the minimum time in milliseconds and minimum distance in
     * metres between fixes.
     */
    private static final int LOCATION_MINTIME = 5000;
    private static final int LOCATION_MINDISTANCE = 10;
    /**
     * updateWithNewLocation counts every position change, including the one from onCreate; with a
     * limit of 2 the counter reaches 3 on the second GPS fix, which stops listening, and onResume
     * then no longer restarts it.
     */
    private static final int MAX_LOCATION_UPDATES = 2;
	private LocationManager locationManager;
    private int updates = 0;
    /**
     * True only while locationListener is registered, so stopListening can be called from any
     * lifecycle method and removes the listener at most once.
     */
    private boolean listening = false;
    private SimpleProgressDialog progressDialog;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    
    // data

    private String provider;
    private double latitude;
    private double longitude;
    /**
     * Comma-separated ids of the places from the last updateList, handed to the map screen.
     */
    private String csvStrutture;
    private int sourceType;

    // view
    private TextView address;
    private ListView listView;
    
    // data
    private String categoryFilter;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Add the Layout elements
        setContentView(R.layout.locator_result);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        
        address = (TextView) findViewById(R.id.locator_address);
        listView = (ListView) findViewById(R.id.locator_list);
        listView.setOnItemClickListener(this);
        
        // get intent params
        Intent intent = getIntent();
        
        // The category filter comes first from saved state, then from the intent, and otherwise
        // covers every known category.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(CATEGORY_PARAM)) {
    		categoryFilter = savedInstanceState.getString(CATEGORY_PARAM);
        } else {
        	if (intent.hasExtra(CATEGORY_PARAM)) {
        		categoryFilter = intent.getStringExtra(CATEGORY_PARAM);
        	} else {
	        	// set all the categories
	        	StringBuilder sb = new StringBuilder();
	        	for (AfcCategoria categoria: AicMobileApp.getInstance().getCategorieAfc()) {
	        		sb.append(categoria.getId());
	        		sb.append(",");
	        	}
	        	// Drops the trailing comma, so category ids 1, 2, 3 give "1,2,3".
	        	sb.deleteCharAt(sb.length() - 1);
	        	categoryFilter = sb.toString();
        	}
        }
        
        // A restored position wins over the intent; missing intent extras default to 0,0. This
        // call also counts as the first location update.
        if (savedInstanceState != null && savedInstanceState.keySet().contains(LATITUDE_PARAM) && savedInstanceState.keySet().contains(LONGITUDE_PARAM)) {
        	updateWithNewLocation(savedInstanceState.getDouble(LATITUDE_PARAM), savedInstanceState.getDouble(LONGITUDE_PARAM));
        } else {
            updateWithNewLocation(intent.getDoubleExtra(LATITUDE_PARAM, 0), intent.getDoubleExtra(LONGITUDE_PARAM, 0));
        }
        // Read after the first update, which does not use it; onResume relies on it to decide
        // whether to listen to GPS.
        sourceType = intent.getIntExtra(SOURCE_TYPE_PARAM, SOURCE_TYPE_UNKNOWN);
        switch (sourceType) {
        	case SOURCE_TYPE_QUERY:
        		String query = intent.getStringExtra(QUERY_PARAM);
        		// The label shows the query text until the reverse geocode started above posts an
        		// address, which may replace it.
        		address.setText(query);
        		break;
        }
	}
	
	@Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    // save the category param
		if (categoryFilter != null) {
		    savedInstanceState.putString(CATEGORY_PARAM, categoryFilter);
		}
		// The position is always saved so a recreated screen queries the same point instead of the
		// intent's original one.
		savedInstanceState.putDouble(LATITUDE_PARAM, latitude);
		savedInstanceState.putDouble(LONGITUDE_PARAM, longitude);
	    // Always call the superclass so it can save the view hierarchy state
	    super.onSaveInstanceState(savedInstanceState);
	  }
	  
	  @Override
	  public void onRestoreInstanceState(Bundle savedInstanceState) {
		  super.onRestoreInstanceState(savedInstanceState);
		  
		  // Runs after onCreate, so on recreation the list is queried a second time; a filter that
		  // was null when saved comes back null and updateList then queries without categories.
		  categoryFilter = savedInstanceState.getString(CATEGORY_PARAM);
		  
		  latitude = savedInstanceState.getDouble(LATITUDE_PARAM);
		  longitude = savedInstanceState.getDouble(LONGITUDE_PARAM);
		  
		  updateList();
	  }


	  
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.locatormenu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.action_afc_search);
        
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Submitted queries are handled by onQueryTextSubmit in this activity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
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
		            // The dialog starts from the current filter; the user's choice comes back
		            // through onDialogPositiveClick.
		            filterDialog.setFilter(categoryFilter);
		            filterDialog.show(getSupportFragmentManager(), "Categories");
		            break;
	        	case R.id.option_map:
	        		onMapRequested();
	        		break;
	        }
	        
	        // Every item, handled here or not, is also passed to the superclass.
	        return super.onOptionsItemSelected(item);
	    }
	   
	    private void onMapRequested() {
			Intent intent = new Intent(this, AfcMap.class);
        	// The csv holds the ids from the last updateList.
        	intent.putExtra(AfcMap.SOURCE_TYPE_PARAM, AfcMap.SOURCE_TYPE_FIXED);
        	intent.putExtra("csv", csvStrutture);
        	// The current search point goes along as lat and lng.
        	intent.putExtra("lat", latitude);
        	intent.putExtra("lng", longitude);
			startActivity(intent);
		}


	    
	   
    private void updateWithNewLocation(double latitude, double longitude) {
		// The reverse geocode runs on its own thread with the coordinates as arguments and reports
		// through handler, so the label updates later, on the UI thread.
		new GetAddressFromLocationThread(latitude, longitude, handler, this).start();
		this.latitude = latitude;
    	this.longitude = longitude;
    	
        updates += 1; 
        if (updates > MAX_LOCATION_UPDATES) {
            stopListening();
        }
        updateList();
    }
    
    private void updateList() {
		Uri uri;
		// With filter "1,2" at 45.5, 9.2 the appended path is
		// latitude/45.5/longitude/9.2/categories/1,2; a null or empty filter leaves the categories
		// part out.
		if ((categoryFilter != null) && (! "".equals(categoryFilter))) {
    		uri = Uri.withAppendedPath(AiCMobileData.Strutture.CONTENT_URI, "latitude/" + latitude + "/longitude/" + longitude + "/categories/"+ categoryFilter);
		} else {
    		uri = Uri.withAppendedPath(AiCMobileData.Strutture.CONTENT_URI, "latitude/" + latitude + "/longitude/" + longitude);
    		
		}
        Cursor c = getContentResolver().query(uri, 
        		new String[]{
        			"id_struttura", 
        			"denominazione", 
        			"indirizzocompleto", 
        			"distanza"}, 
        		null, 
        		null, 
        		null);
        // Rows are read in provider order; each "_id" loads a full Struttura for name, address,
        // coordinates and categories.
        c.moveToFirst();
        List<IconicListItem> items = new LinkedList<IconicListItem>();
        while (! c.isAfterLast()) {
        	Long id = c.getLong(c.getColumnIndex("_id"));
        	Struttura struttura = new Struttura(id);
        	AfcCategoria[] categorie = struttura.getCategorie();
        	// A place with no categories gets the icon for category id 1, otherwise the icon of
        	// its first category.
        	int pin_id = AfcCategoria.getIconResId(1);
        	if (categorie.length > 0) {
        		pin_id = AfcCategoria.getIconResId((int)categorie[0].getId());
        	}
        	items.add(new PlaceListItem(id, struttura.getDenominazione(), 
        			struttura.getIndirizzoCompleto(), pin_id, 
        			new LatLng(struttura.getLatitudine(), struttura.getLongitudine())));
        	c.moveToNext();
        }
        
        // The adapter also receives the current search point along with the items.
        PlaceIconicAdapter<PlaceListItem> adapter = new PlaceIconicAdapter<PlaceListItem>(this , 
        		R.layout.locator_nearby_row, 
        		items.toArray(new PlaceListItem[items.size()]), 
        		new LatLng(latitude, longitude));
        listView.setTextFilterEnabled(false);
        listView.setAdapter(adapter);
        
        // update csv
        
        c.moveToFirst();
        // Second pass over the same cursor: a comma is added only when another row follows, so ids
        // 4 and 7 give "4,7" and an empty result gives an empty string.
        StringBuilder sb = new StringBuilder();
        while (! c.isAfterLast()) {
        	sb.append(c.getLong(c.getColumnIndex("_id")));
        	c.moveToNext();
        	if (! c.isAfterLast()) {
        		sb.append(",");
        	}
        }
        // Closed only after both passes have used it.
        c.close();
        
        csvStrutture = sb.toString();
        
    }
    
    private void startListening() {
        String provider = getProvider();
        // Without an enabled provider nothing is registered and listening stays false.
        if (provider != null) {
            locationManager.requestLocationUpdates(provider, 
                LOCATION_MINTIME, LOCATION_MINDISTANCE, locationListener);
            listening = true;
        }
    }
    
    private void stopListening() {
        if (listening) {
            locationManager.removeUpdates(locationListener);
            listening = false;
        }
    }
    
    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            updateWithNewLocation(location.getLatitude(), location.getLongitude());
        }
        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };
    
    // Returns the best matching location provider.
    private String getProvider() {
        // The chosen provider is cached in the field; getBestProvider with true considers only
        // enabled providers and can return null, in which case the next call tries again.
        if (provider == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            // Asks for fine accuracy at low power, with cost allowed and no altitude or bearing.
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            
            if (locationListener != null) {
	            provider = locationManager.getBestProvider(criteria, true);
            }
        }
        return provider;
    }

	@Override
	public void onResume() {
        // Only a GPS-sourced screen listens, and only until the update counter passes the limit.
        if (sourceType == SOURCE_TYPE_GPS) {
            if (updates <= MAX_LOCATION_UPDATES) {
            	startListening();
            }
        }
		super.onResume();
	}


	@Override
	public void onPause() {
        // Listening stops whenever the activity leaves the foreground, so no fixes arrive while
        // paused.
        stopListening();
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, AfcCard.class);
		// The row id reported by the adapter is sent as idStruttura to the place card.
		intent.putExtra("idStruttura", id);
		startActivityForResult(intent, 0);
	}


	/**
	 * Created with the activity on the UI thread, so its messages run there and may update the
	 * address label; any message other than GETADDRESS_OK is ignored.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GetAddressFromLocationThread.GETADDRESS_OK:
					address.setText(msg.getData().getString("address"));
					break;
			}
		}
	};






	@Override
	public void onDialogPositiveClick(DialogFragment dialog,
			String checkedCategoryIds) {
		// set new filter and update
		categoryFilter = checkedCategoryIds;
		// An empty selection makes updateList query without categories.
		updateList();
	}







	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default behaviour; only submission
		// starts a search.
		return false;
	}







	@Override
	public boolean onQueryTextSubmit(String query) {
        // The progress dialog stays up until one of the geocoding callbacks dismisses it.
        progressDialog = new SimpleProgressDialog();
        progressDialog.setMessage(getText(R.string.locator_gettinglocation).toString());
        progressDialog.show(getSupportFragmentManager(), "Progress");
        
        new GetFromLocationNameThread(query, this).start();
        
		// Returning true marks the submission as handled here.
		return true;
	}



	private void goToAddress(Address address) {
		updateWithNewLocation(address.getLatitude(), address.getLongitude());
		
		// Collapses the search field, and stops GPS so later fixes do not replace the searched
		// place; passing the update limit keeps onResume from starting it again.
		MenuItemCompat.collapseActionView(searchMenuItem);
		updates = MAX_LOCATION_UPDATES + 1;
		stopListening();
	}
	
	@Override
	public void onAddressChosen(Address address) {
		goToAddress(address);
	}


	@Override
	public void onAddressesFound(final List<Address> addresses) {
		// Several matches open a chooser whose selection returns through onAddressChosen;
		// otherwise the first match is used directly.
		if (addresses.size() > 1) {
			// Callbacks can arrive on the geocoding thread, so dialog and view work is posted to
			// the UI thread.
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					progressDialog.dismiss();
					AddressListDialog chooseDialog = new AddressListDialog();
					chooseDialog.setAddresses(addresses);
					chooseDialog.setAddressChoiceListener(LocatorResultsList.this);
					chooseDialog.show(getSupportFragmentManager(), "Choose");
				}
			});
		} else {
			final Address address = addresses.get(0);
			this.runOnUiThread(new Runnable(){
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
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progressDialog.dismiss();
				Toast.makeText(LocatorResultsList.this, R.string.locator_noresultfor, Toast.LENGTH_LONG).show();
			}
		});
	}


	@Override
	public void onGetLocationFailure(String message) {
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				progressDialog.dismiss();
				Toast.makeText(LocatorResultsList.this, R.string.locator_search_error, Toast.LENGTH_LONG).show();
			}
		});
	}




   
}
