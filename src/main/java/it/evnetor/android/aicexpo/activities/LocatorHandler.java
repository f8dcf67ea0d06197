/*
 * Turns the contact and position data of one Struttura into Android intents: a phone or mobile
 * call, its web site, an email, a new contact, the in-app map, a navigation app or Street View.
 * The constructor stores the Context that starts every activity and the Struttura whose getters
 * supply each value, read afresh on each call. Every launch catches ActivityNotFoundException and
 * only logs it, so a missing handler app leaves the screen unchanged. The two call methods first
 * check for telephony hardware and show a toast instead when it is absent.
 */
package it.evnetor.android.aicexpo.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.Intents;
import android.util.Log;
import android.widget.Toast;

import it.evnetor.android.aicexpo.R;
import it.evnetor.android.aicexpo.model.Struttura;

public class LocatorHandler {

    private static final String TAG = LocatorHandler.class.getSimpleName();
    private Context context;
    private Struttura struttura;

	public LocatorHandler(Context context, Struttura struttura) {
        this.context = context;
        this.struttura = struttura;
    }

    /** Call the current location. */
    public void startCall() {
    	// Devices that report no telephony feature never build the call intent; the user gets the
    	// home_no_telephony toast instead.
    	if (hasTelephony()) {
	        try {
	            // Format is "tel:123-456-7890"
	            Uri callUri = Uri.parse("tel:" + struttura.getTelefono());
	            Log.d(TAG, callUri.toString());
	            // ACTION_CALL places the call directly rather than opening the dialer for the user
	            // to confirm.
	            Intent intent = new Intent(Intent.ACTION_CALL, callUri); 
	            context.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            Log.e(TAG, "Call failed", e);
	        }
    	} else {
    		Log.w(TAG, "No Telephony");
    		Toast.makeText(context, R.string.home_no_telephony, Toast.LENGTH_SHORT).show();
    	}
    }

    /** Call the mobile number of the current location. */
    public void startMobileCall() {
    	// Same flow as startCall, but using the mobile number from getCellulare.
    	if (hasTelephony()) {
	        try {
	            // Format is "tel:123-456-7890"
	            Uri callUri = Uri.parse("tel:" + struttura.getCellulare());
	            Log.d(TAG, callUri.toString());
	            Intent intent = new Intent(Intent.ACTION_CALL, callUri); 
	            context.startActivity(intent);
	        } catch (ActivityNotFoundException e) {
	            Log.e(TAG, "Call failed", e);
	        }
    	} else {
    		Log.w(TAG, "No Telephony");
    		Toast.makeText(context, R.string.home_no_telephony, Toast.LENGTH_SHORT).show();
    	}
    }

    public void startWebsite() {
        try {
            String url = struttura.getIndirizzoWeb();
            if (!url.startsWith("http")) {
            	url = "http://" + url ;
            }
            Intent web = new Intent(Intent.ACTION_VIEW);
            web.setData(Uri.parse(url));
            context.startActivity(web);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Website failed", e);
        }
    }

    public void startEmail() {
        try {
            Intent email = new Intent(Intent.ACTION_SEND);
            // EXTRA_EMAIL expects a String array, hence the one-element array; the chooser lets
            // the user pick the mail app, with the email_app_select text as its title.
            email.setType("text/html");
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{struttura.getEmail()});
            context.startActivity(Intent.createChooser(email, context.getText(R.string.email_app_select)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Email failed", e);
        }
    }

    public void startAddToContacts() {
        try {
            // Opens the contact editor prefilled through the legacy Contacts.People API; name,
            // work phone and work postal address are always sent as the getters return them.
            Intent intent = new Intent(Intent.ACTION_INSERT, 
                     Contacts.People.CONTENT_URI);

            intent.putExtra(Intents.Insert.NAME, struttura.getDenominazione());
            intent.putExtra(Intents.Insert.PHONE, struttura.getTelefono());
            intent.putExtra(Intents.Insert.PHONE_TYPE, 
                    Contacts.PhonesColumns.TYPE_WORK);
            intent.putExtra(Intents.Insert.POSTAL, struttura.getIndirizzoCompleto());
            intent.putExtra(Intents.Insert.POSTAL_TYPE, 
                    Contacts.ContactMethodsColumns.TYPE_WORK);
            // Email and mobile are added only when non-null and not blank after trimming, so the
            // editor gets no empty fields for them.
            if ((struttura.getEmail() != null) && (struttura.getEmail().trim().length() > 0)) {
            	intent.putExtra(Intents.Insert.EMAIL, struttura.getEmail());
            }
            if ((struttura.getCellulare() != null) && (struttura.getCellulare().trim().length() > 0)) {
                intent.putExtra(Intents.Insert.SECONDARY_PHONE, struttura.getCellulare());
                intent.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, 
                        Contacts.PhonesColumns.TYPE_MOBILE);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Add to contacts failed", e);
        }
    }
    
    public void startGoToMap() {
        try {
        	// The map screen receives this single id as its "csv" list, so it lists only this
        	// place, together with its coordinates.
        	Intent intent = new Intent(context, AfcMap.class);
        	intent.putExtra("sourceType", AfcMap.SOURCE_TYPE_FIXED);
            intent.putExtra("csv", "" + struttura.getId());
            intent.putExtra("lat", struttura.getLatitudine());
            intent.putExtra("lng", struttura.getLongitudine());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Go to Map failed", e);
        }
    }
    
    public void startNavigateTo() {
    	try {
            // Create a Uri from an intent string. Use the result to create an Intent.
    		Uri gmmIntentUri = Uri.parse("google.navigation:ll=" + struttura.getLatitudine() + "," + struttura.getLongitudine() );
            Log.d(TAG, gmmIntentUri.toString());
            Intent mapCall = new Intent(Intent.ACTION_VIEW, gmmIntentUri); 
            context.startActivity(mapCall);
    	} catch (ActivityNotFoundException e) {
            Log.e(TAG, "Navigate to failed", e);
        }

    }
    
    public void startStreetView() {
    	try {
            // Create a Uri from an intent string. Use the result to create an Intent.
    		Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" 
    				+ struttura.getLatitudine() + "," + struttura.getLongitudine()
    				+ "&cbp=1,180,,0,1.0&mz=21");
            Log.d(TAG, gmmIntentUri.toString());
            Intent mapCall = new Intent(Intent.ACTION_VIEW, gmmIntentUri); 
            context.startActivity(mapCall);
    	} catch (ActivityNotFoundException e) {
            Log.e(TAG, "StreetView failed", e);
        }

    }
    
    
    /**
     * Asks the package manager for the telephony feature; both call methods depend on this check.
     */
    private boolean hasTelephony() {
    	return context.getPackageManager().
    			hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
