/*
 * The home dashboard: three buttons open the nearby list, the by-region search and the map, but
 * only when the AFC database file exists and is current; otherwise they offer an update check. A
 * check runs through doRefresh, which shows a progress fragment and hands homeHandler to
 * AppUpdate. When the handler hears that a newer database exists, it offers GETUPDATE_DIALOG.
 * Accepting opens DOWNLOADDB_DIALOG, whose creation starts a DownloadThread; progress messages
 * then drive the bar until the versions are recorded and the database reconnected. The flags in
 * threadsState, together with the static downloadDialog and self, keep one check and one download
 * alive across activity recreation.
 */
package it.evnetor.android.aicexpo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import it.evnetor.android.aicexpo.activities.AfcMap;
import it.evnetor.android.aicexpo.activities.LocatorByRegion;
import it.evnetor.android.aicexpo.activities.LocatorResultsList;
import it.evnetor.android.aicexpo.dialogs.SimpleProgressDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.FeedbackManager;
import net.hockeyapp.android.UpdateManager;

import org.bradarel.android.net.DownloadThread;

public class Home extends ActionBarActivity {
	/**
	 * Ids passed to showDialog, onCreateDialog and onPrepareDialog; each id selects one case in
	 * those switches.
	 */
	private static final int DOWNLOADDB_DIALOG = 0;
	private static final int CHECKDB_DIALOG = 1;
	private static final int GETUPDATE_DIALOG = 3;
	private static final int ERRMSG_DIALOG = 4;

	//Locator menu option indexes
	public static final int MENU_LOCATOR_MAP = 6;
	public static final int MENU_LOCATOR_SEARCH = 5;
	public static final int MENU_LOCATOR_NEARBY = 4;
	public static final int MENU_LOCATOR_BYCITY = 9;

	//menu option indexes
	public static final int MENU_MEMBERSHIP = 8;
	public static final int MENU_BARCODESCAN = 7;
	public static final int MENU_SEARCH = 2;
	public static final int MENU_BROWSE = 1;
	public static final int MENU_VOICE = 3;

	/**
	 * Values of msg.what that homeHandler switches on; the public ones can be used by code outside
	 * this class that is given the handler.
	 */
	private static final int DOWNLOADDB_MSG = 1;
	public static final int UPDATECHECKED_MSG = 2;
	public static final int ERRUPDATE_MSG = 4;
	public static final int ERRHTTP_MSG = 5;
	public static final int PRGUPDATE_MSG = 6;
	public static final int CLOSEDOWNLOAD_MSG = 7;
	public static final int DOWNLOADENDED_MSG = 8;

	/**
	 * Holds the flags "checkUpdateRunning" and "downloadDbRunning", which stop a second check or
	 * download from starting; saved in onSaveInstanceState and read back in onCreate so they
	 * survive recreation.
	 */
	private Bundle threadsState;

	/**
	 * Shown while an update check runs; created in doRefresh and dismissed by the handler on
	 * UPDATECHECKED_MSG, ERRUPDATE_MSG or ERRHTTP_MSG.
	 */
	private SimpleProgressDialog progressDialog;
	/**
	 * Static so that, when DOWNLOADDB_DIALOG is rebuilt during a running download, the previous
	 * dialog's max and progress can still be read, and the handler can keep updating it. Cleared
	 * when the download ends, so it holds no activity after that.
	 */
	static private ProgressDialog downloadDialog;
	/**
	 * Text for ERRMSG_DIALOG; it must be set before showDialog(ERRMSG_DIALOG), because
	 * onPrepareDialog copies it into the reused managed dialog on every show.
	 */
	private String errorMessage;
	private static final String TAG = Home.class.getSimpleName();
	/**
	 * The live Home instance, cleared in onDestroy; the handler closes the download dialog through
	 * it and skips that step when it is null.
	 */
	private static Activity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so the handler can reach this instance from the start.
		self = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.icon);

		final View nearbyBtn = findViewById(R.id.dash_attorno);
		nearbyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the nearby list only if the AFC database check passes; otherwise
				// checkIfAfcDbFileExists has already shown CHECKDB_DIALOG.
				if(checkIfAfcDbFileExists()) {

					// The application's last known location; when none is available it is null,
					// and the user gets a toast instead of a screen.
					final Location location = ((AicMobileApp) getApplication()).getBestLastLocation(); 

					if(location==null)
					{
						Toast.makeText(Home.this, R.string.locator_locationnotavailable, Toast.LENGTH_LONG).show();
					}
					else
					{
						final Intent intent = new Intent(Home.this, LocatorResultsList.class);
						
						// The results list receives the GPS source type and both coordinates as
						// extras.
						intent.putExtra("sourceType", LocatorResultsList.SOURCE_TYPE_GPS);
						intent.putExtra("latitude", location.getLatitude());
						intent.putExtra("longitude", location.getLongitude());
		
						startActivity(intent);					
					}
				}
			}
			
		});
			
		final View byregionBtn = findViewById(R.id.dash_regione);
		byregionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same database gate as the other buttons; this screen needs no location.
				if(checkIfAfcDbFileExists()) {
					final Intent intent = new Intent(Home.this, LocatorByRegion.class);

					startActivity(intent);
				}
			}
		});

		final View mapBtn = findViewById(R.id.dash_mappa);
		mapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkIfAfcDbFileExists()) {
					
					// The map opens only when some last location is known.
					final Location location = ((AicMobileApp) getApplication()).getBestLastLocation(); 

					if(location==null)
					{
						Toast.makeText(Home.this, R.string.locator_locationnotavailable, Toast.LENGTH_LONG).show();
					}
					else
					{
						final Intent intent = new Intent(Home.this, AfcMap.class);

						startActivity(intent);						
					}
				}
			}
		});
		
		// Taken from the saved state here, before the launch intent and the restored managed
		// dialogs read it. With no saved key, start with no running threads.
		if(threadsState==null) {
			threadsState = savedInstanceState != null && savedInstanceState.containsKey("threadsState") ? savedInstanceState.getBundle("threadsState") : new Bundle();
		}

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
			Log.d(TAG, "Autofocus feature is present.");
		} else {
			Log.d(TAG, "Autofocus feature is not present.");
		}

		// The launch intent takes the same path as later intents, so starting with action UPDATE
		// begins a check immediately; this call must come after threadsState is set, because
		// doRefresh reads it.
		onNewIntent(getIntent());

		// Log the screen size bucket
		int screenSize = getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		String screenSizeMsg;
		// The size mask keeps only the size bits of screenLayout; XLARGE and UNDEFINED both fall
		// through to the default message.
		switch(screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			screenSizeMsg = "Large screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			screenSizeMsg = "Normal screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			screenSizeMsg = "Small screen";
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
		default: 
			screenSizeMsg = "Screen size is neither large, normal or small";
		}
		Log.d(TAG, screenSizeMsg);	 		

		// The flag is set only by the warning's close button, so dismissing with back leaves it
		// unset. A warning restored with the activity is not shown twice.
		if (!( (AicMobileApp) getApplication()).isHomeWarningsAlreadyDisplayed() && getSupportFragmentManager().findFragmentByTag("Warning") == null) {
			final WarningDialogFragment warningDialog = new WarningDialogFragment();
			warningDialog.show(getSupportFragmentManager(), "Warning");
		}
	}

	/**
	 * Registers the crash reporter with the key from resources; this happens on every resume.
	 */
	private void checkForCrashes() {
		CrashManager.register(this, getText(R.string.key_hockeyapp).toString());
	}

	/**
	 * Registers the update checker with the same key; onPause unregisters it, so each resume and
	 * pause form a pair.
	 */
	private void checkForUpdates() {
		UpdateManager.register(this, getText(R.string.key_hockeyapp).toString());
	}

	public void showFeedbackActivity() {
		FeedbackManager.register(this, getText(R.string.key_hockeyapp).toString(), null);
		FeedbackManager.showFeedbackActivity(this);
	}

	@Override
 	protected void onNewIntent(Intent intent) {
 		super.onNewIntent(intent);
 		
 		// Only the action "UPDATE" is acted on, and any other intent does nothing here. When
 		// offline, no check starts and the error dialog shows the no-network text.
 		if("UPDATE".equals(intent.getAction()))
 		{
	 		if(((AicMobileApp) getApplication()).isOnLine()) {
				checkUpdateWithLogin();
			}
	 		else
	 		{
				errorMessage=(String) getText(R.string.update_nonetwork_message);
				showDialog(ERRMSG_DIALOG);
	 		}
 		}
 	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((AicMobileApp) getApplication()).getTracker().stopSession();

		// Cleared so the handler, which may still receive messages from a running thread, stops
		// closing dialogs through a destroyed activity.
		self = null;
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the thread flags under the key that onCreate reads back.
        outState.putBundle("threadsState", threadsState);
    }

	@Override
	public void onResume() {
		super.onResume();

		// The application can request an update at resume; doRefresh ignores the request while a
		// check is already running.
		if(((AicMobileApp) getApplication()).isUpdateToBeDone())
		{
			checkUpdateWithLogin();
		}
		checkForCrashes();
		checkForUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		UpdateManager.unregister();
	}

	/**
	 * Shared entry for CHECKDB_DIALOG's yes button, onResume and onNewIntent; all of them pass
	 * through doRefresh's running-check guard.
	 */
	public void checkUpdateWithLogin() {
		doRefresh();
	}	
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog){
		switch(id) {
		case ERRMSG_DIALOG: {
			AlertDialog alertDialog = (AlertDialog)dialog;
			alertDialog.setMessage(errorMessage);
			break;
		}
		default:
		}
	}
		
	/**
	 * Starts one update check: it shows the progress fragment, gives homeHandler to AppUpdate and
	 * marks the check as running. Only the handler's reply cases clear the flag again.
	 */
	private void doRefresh() {
		// Only start the update service if it isn't already running
		if (threadsState.getBoolean("checkUpdateRunning", false) == false) {
			progressDialog = new SimpleProgressDialog();
			progressDialog.setMessage(getText(R.string.home_progress_message).toString());
			progressDialog.show(getSupportFragmentManager(), "Progress");

			AppUpdate appUpdate = new AppUpdate( (AicMobileApp) getApplication(), homeHandler);
			appUpdate.update();

			// Setting the flag after update() returns is still in time: the handler lives on this
			// main thread, so no reply can run before this line finishes.
			threadsState.putBoolean("checkUpdateRunning", true);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {
		case DOWNLOADDB_DIALOG: {
			int max = 0;
			int progress = 0;
			
			// After a process restart neither the static dialog nor the thread that fed it exists.
			if (downloadDialog == null) {
				threadsState.putBoolean("downloadDbRunning", false);
			}
			// While a download runs, max and progress are copied from the old dialog before it is
			// replaced, so the rebuilt bar resumes where it was; for example, max 500 and progress
			// 120 carry over.
			if (threadsState.getBoolean("downloadDbRunning", false)==true) {
				max = downloadDialog.getMax();
				progress = downloadDialog.getProgress();
			}
			
			// Replacing the static reference means the handler's next PRGUPDATE_MSG updates the
			// dialog that is now visible.
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setMessage(getText(R.string.home_progress_message));
			// Not cancelable, so the back key cannot close the bar while files are being fetched.
			downloadDialog.setCancelable(false);

			// With no download running, this builds paired lists holding one url and one output
			// path for each database whose update is newer, in the same order.
			if (threadsState.getBoolean("downloadDbRunning", false)==false) {
				String url;
				String outputFile;
				List<String> urls = new LinkedList<String>();
				List<String> filepaths = new LinkedList<String>();
				
				// Update records stored on the application by the check; either one may be null,
				// and a null record is skipped.
				UpdateAvailable aicupdate = ((AicMobileApp) getApplication()).getAicUpdate();

				UpdateAvailable afcupdate = ((AicMobileApp) getApplication()).getAfcUpdate();

				// AIC database check
				if(aicupdate!=null && aicupdate.newer) {
					url = aicupdate.url;
					outputFile = ( (AicMobileApp) getApplication()).getDbFilePath();

					urls.add(url);
					filepaths.add(outputFile);
				}

				// AFC database check
				if(afcupdate!=null && afcupdate.newer) {
					url = afcupdate.url;
					outputFile = ( (AicMobileApp) getApplication()).getAfcDbFilePath();

					urls.add(url);
					filepaths.add(outputFile);
				}

				// When nothing is newer, no thread starts and the null dialog means nothing is
				// shown; downloadDialog is cleared so no stale dialog stays in the static field.
				if(urls.size()==0) {
					downloadDialog = null;
					dialog = null;
					break;
				}

				// The thread receives parallel arrays (urls[i] is saved to filepaths[i]), the
				// handler for its messages and the dialog.
				downloadThread = new DownloadThread(urls.toArray(new String[urls.size()]), filepaths.toArray(new String[filepaths.size()]), homeHandler, downloadDialog);
				downloadThread.start();
				
				// Marked as running so that rebuilding this dialog, for example after rotation,
				// restores the progress instead of starting a second thread.
				threadsState.putBoolean("downloadDbRunning", true);				
			}
			else {
				// Restores the carried-over max and progress on the rebuilt dialog.
				downloadDialog.setMax(max);
				downloadDialog.setProgress(progress);
			}

			dialog = downloadDialog;
			break;
		}
		case CHECKDB_DIALOG: {
            // Asks whether to check for updates; yes runs checkUpdateWithLogin, and no only closes
            // the dialog.
            builder
            	.setTitle(getText(R.string.home_checkdb_title))
                .setMessage(getText(R.string.home_checkdb_message))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
        				checkUpdateWithLogin();
                    }
                })
                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            dialog = builder.create();

        	break;
        }
		case GETUPDATE_DIALOG: {
            // Offered after a check finds a newer database; yes opens DOWNLOADDB_DIALOG, and
            // building that dialog starts the download.
            builder
            	.setTitle(R.string.update_get_title)
                .setMessage(getText(R.string.update_get_message))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
						// Show a progressDialog
                		Home.this.showDialog(DOWNLOADDB_DIALOG);
                    }
                })
                .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            dialog = builder.create();
            
        	break;
        }
		case ERRMSG_DIALOG: {
            // The message set here is replaced by onPrepareDialog each time the dialog is shown.
            builder
            	.setTitle(R.string.error)
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
            dialog = builder.create();
            
        	break;
        }
		default: {
            dialog = null;

            break;
        }
		}
		
		return dialog;
	}
	
    /**
     * Created on the main thread and so bound to its looper, which means its dialog and
     * threadsState updates run where the UI code runs. Both update records are read up front
     * because UPDATECHECKED_MSG and PRGUPDATE_MSG use them.
     */
    private final Handler homeHandler = new Handler() {
        public void handleMessage(Message msg) {
        	UpdateAvailable aicupdate = ((AicMobileApp) getApplication()).getAicUpdate();
        	UpdateAvailable afcupdate = ((AicMobileApp) getApplication()).getAfcUpdate();
        	
        	switch(msg.what) {
        	case DOWNLOADDB_MSG: {
            	showDialog(DOWNLOADDB_DIALOG);
            	
            	break;
        	}
        	case UPDATECHECKED_MSG: {
        		// If either database is newer, the download is offered; otherwise a toast reports
        		// no update. In all three check-reply cases the progress fragment is dismissed and
        		// checkUpdateRunning is cleared, so a new check may start.
        		if(aicupdate.newer || afcupdate.newer) {
        			Home.this.showDialog(GETUPDATE_DIALOG);
                }
            	else {
            		Toast.makeText(Home.this, R.string.update_no_message, Toast.LENGTH_LONG).show();
            	}
            	
            	progressDialog.dismiss();                    

            	threadsState.putBoolean("checkUpdateRunning", false);
            	break;
        	}
    		case ERRUPDATE_MSG: {
        		// The error text arrives in the message's data bundle under "message".
        		errorMessage = msg.getData().getString("message");
                Home.this.showDialog(ERRMSG_DIALOG);

                progressDialog.dismiss();

                threadsState.putBoolean("checkUpdateRunning", false);

                break;
        	}
        	case PRGUPDATE_MSG: {
        		// Reaching or passing the dialog's max means the download is finished: with max
        		// 500, a count of 500 ends it, while 499 only moves the bar.
        		int count = msg.getData().getInt("count");
        		downloadDialog.setProgress(count);

        		if(count>=downloadDialog.getMax()) {
        			// IllegalArgumentException means the dialog was not managed here, which is
        			// ignored. With Home gone (self cleared in onDestroy) there is no dialog to close.
        			try {
        				if (self != null) {
                			self.dismissDialog(DOWNLOADDB_DIALOG);
                			self.removeDialog(DOWNLOADDB_DIALOG);
        				}
        			} catch (IllegalArgumentException ex) {
        			}

        			// Records new versions only for the databases that were newer, then reconnects
        			// so the downloaded files are used.
        			if(aicupdate.newer) {
        				((AicMobileApp) getApplication()).setDatabaseVersion(aicupdate.version);
        			}
        			if(afcupdate.newer) {
        				((AicMobileApp) getApplication()).setAfcDatabaseVersion(afcupdate.version);
        			}

        			((AicMobileApp) getApplication()).resetDatabase(); // Close existing DB and reconnect..
                    Toast.makeText(Home.this, getText(R.string.update_ok_message), Toast.LENGTH_SHORT).show();

                    // Clearing the flag and the static dialog lets a later DOWNLOADDB_DIALOG start
                    // a fresh download.
                    threadsState.putBoolean("downloadDbRunning", false);
                    downloadDialog = null;
        		}
        		
            	break;
        	}
        	case CLOSEDOWNLOAD_MSG: {
        		// Closes the download dialog without recording versions or reconnecting the
        		// database, then clears the same state a finished download clears.
        		try {
            		if (self != null) {
            			self.dismissDialog(DOWNLOADDB_DIALOG);
            			self.removeDialog(DOWNLOADDB_DIALOG);
            		}
        		} catch (IllegalArgumentException ex) {
        		}

                threadsState.putBoolean("downloadDbRunning", false);
                downloadDialog = null;
            	
            	break;
        	}
        	case ERRHTTP_MSG: {
    			// Code 403 gets its own text; every other code shares the generic HTTP error text.
    			switch(msg.getData().getInt("errorCode")) {
    			case 403:
    				errorMessage = (String) getText(R.string.http_forbidden);
    				break;
    			default:
    				errorMessage = (String) getText(R.string.http_error);
    			}
                Home.this.showDialog(ERRMSG_DIALOG);
                progressDialog.dismiss();
                threadsState.putBoolean("checkUpdateRunning", false);
                
                break;
        	}
        	default:
            }
        }
    };

	/**
	 * True only when the main database file exists, its stored version is non-empty and
	 * areDatabasesUpdates() is true; if any test fails, CHECKDB_DIALOG is shown and false is
	 * returned.
	 */
	public boolean checkIfDbFileExists() {
		boolean dbExists;
		
		if ( !(new File(((AicMobileApp) getApplication()).getDbFilePath()).exists()) || "".equals(((AicMobileApp) getApplication()).getDatabaseVersion()) || !((AicMobileApp) getApplication()).areDatabasesUpdates()) {
			dbExists = false;

			showDialog(CHECKDB_DIALOG);
        } else {
        	dbExists = true;
        }

		return dbExists;
	}

	/**
	 * Runs the same three tests for the AFC file and version, written positively; all three
	 * dashboard buttons depend on it.
	 */
	public boolean checkIfAfcDbFileExists() {
		boolean afcDbExists;
		
		if ( (new File(((AicMobileApp) getApplication()).getAfcDbFilePath()).exists()) && !"".equals(((AicMobileApp) getApplication()).getAfcDatabaseVersion()) && ((AicMobileApp) getApplication()).areDatabasesUpdates()) {
        	afcDbExists = true;
        } else {
			afcDbExists = false;

			showDialog(CHECKDB_DIALOG);
        }

		return afcDbExists;
	}

	/**
	 * The most recent download thread, set in onCreateDialog.
	 */
	DownloadThread downloadThread;
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu resource  
    	getMenuInflater().inflate(R.menu.homemenu, menu);  

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The warnings menu item reopens the warning whatever the displayed flag says.
		if(item.getItemId()==R.id.option_home_warnings) {
			final WarningDialogFragment warningDialog = new WarningDialogFragment();
			warningDialog.show(getSupportFragmentManager(), "Warning");
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Static nested so the fragment manager can recreate it without an outer instance; it inflates
	 * the warning layout and wires up its close button.
	 */
	public static class WarningDialogFragment extends DialogFragment {
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_warnings, null);
			
			Button closeBtn = (Button) v.findViewById(R.id.home_warning_button);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(v);
			// Cancelable, so the back key closes it without setting the flag; only the close
			// button records the warning as seen.
			builder.setCancelable(true);
			
			final AlertDialog alertDialog = builder.create();
			
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AicMobileApp.getInstance().setHomeWarningsAlreadyDisplayed(true);
					alertDialog.dismiss();
				}
			});
			
			return alertDialog;
		}
	}
}
