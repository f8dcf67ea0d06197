/*
 * Asks the update server, through an asynchronous HTTP GET with basic authentication, whether
 * newer packages exist for the main and AFC databases. The JSON reply is compared against the
 * versions and files stored by AicMobileApp, and each result is handed back to the app. The
 * outcome is then posted as a Message to the Handler given at construction. Callers learn the
 * result only through that Handler, because update returns before the response arrives.
 */
package it.evnetor.android.aicexpo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import it.evnetor.android.aicexpo.model.User;

import java.io.File;
import java.util.Date;

import org.apache.http.Header;
import org.bradarel.util.ISO8601DateParser;
import org.json.JSONObject;

/**
 * Fetches the update manifest and stores one UpdateAvailable per database. It reports to
 * homeHandler with Home.UPDATECHECKED_MSG on success, Home.ERRUPDATE_MSG on a parse or processing
 * error, and Home.ERRHTTP_MSG on an HTTP failure.
 */
public class AppUpdate {


    private static final String TAG=AppUpdate.class.getSimpleName();
    /**
     * 5000 ms timeout passed to the HTTP client.
     */
    private static final int CONNECTION_TIMEOUT=5000;
    private AicMobileApp app;
    private Handler homeHandler;

    public AppUpdate(AicMobileApp app,Handler homeHandler) {
        this.app=app;
        this.homeHandler=homeHandler;
    }

    /**
     * Uses the credentials from AicMobileApp's string resources.
     */
    public void update() {
        update(app.getAicUsername(), app.getAicPassword());
    }
    public void update(String username, String password) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setUserAgent(this.app.getUserAgent());
        client.setTimeout(CONNECTION_TIMEOUT);
        client.setBasicAuth(username,password);
        String url = app.getCheckUpdateUrl();
        Log.d(TAG,"AppUpdate url ["+url+"]");
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "Get OK " + statusCode + " JSONObject");
                try {
                    JSONObject databases = response.getJSONObject("databases");
                    JSONObject prontuario = databases.getJSONObject("prontuario");
                    UpdateAvailable updateAvail = new UpdateAvailable();
                    updateAvail.url = prontuario.getString("url");
                    updateAvail.date = ISO8601DateParser.parse(prontuario.getString("date"));
                    updateAvail.version = prontuario.getString("version");
                    // Marked newer when the stored version is lower or the database file is
                    // missing. For example, nothing stored gives 0 < 2015001, and a deleted file
                    // forces a download even at equal versions.
                    updateAvail.newer = (app.getIntDbVersion(app.getDatabaseVersion()) < app.getIntDbVersion(updateAvail.version)) || ! new File(app.getDbFilePath()).exists();
                    // The main database result is stored before the AFC entry is read, so a
                    // failure further on leaves it set even though an error is reported.
                    app.setAicUpdate(updateAvail);
                    JSONObject afc = databases.getJSONObject("afc");
                    updateAvail = new UpdateAvailable();
                    updateAvail.url = afc.getString("url");
                    updateAvail.date = ISO8601DateParser.parse(afc.getString("date"));
                    updateAvail.version = afc.getString("version");
                    updateAvail.newer = (app.getIntDbVersion(app.getAfcDatabaseVersion()) < app.getIntDbVersion(updateAvail.version)) || ! new File(app.getAfcDbFilePath()).exists();
                    app.setAfcUpdate(updateAvail);

                    // Recorded only after both database entries have parsed. A failure before this
                    // point leaves the old time, so isUpdateToBeDone keeps asking for a check.
                    app.setLastUpdateCheck(new Date());
                    // A missing "user" object throws here and sends the unexpected-error message,
                    // even though both updates and the check time are already stored.
                    JSONObject user = response.getJSONObject("user");
                    User u = new User();
                    u.update(user);
                    signalSuccess();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    signalUnexpectedError();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "Get ERR "+statusCode+" "+throwable.getMessage());
                signalError(statusCode);

            }

            // No body at all (timeout, no network) or a JSON error body arrives here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.d(TAG, "Get ERR "+statusCode+" "+throwable.getMessage());
                signalError(statusCode);
            }
        });
    }


    /**
     * sendToTarget delivers the message on the Handler's thread, so the receiver can update the
     * UI.
     */
    private void signalSuccess() {
        Message getUpdateMsg=Message.obtain();
        getUpdateMsg.setTarget(homeHandler);
        getUpdateMsg.what=Home.UPDATECHECKED_MSG;
        getUpdateMsg.sendToTarget();
    }

    private void signalUnexpectedError() {
        Message getUpdateMsg=Message.obtain();
        getUpdateMsg.setTarget(homeHandler);
        getUpdateMsg.what=Home.ERRUPDATE_MSG;
        Bundle b=new Bundle();
        // The receiver reads the localized text under the key "message".
        b.putString("message", this.app.getText(R.string.http_unexpected).toString());
        getUpdateMsg.setData(b);
        getUpdateMsg.sendToTarget();
    }

    private void signalError(int statusCode) {
        Message getUpdateMsg=Message.obtain();
        getUpdateMsg.setTarget(homeHandler);
        getUpdateMsg.what=Home.ERRHTTP_MSG;
        Bundle b=new Bundle();
        // The receiver reads the HTTP status under the key "errorCode".
        b.putInt("errorCode",statusCode);
        getUpdateMsg.setData(b);
        getUpdateMsg.sendToTarget();
    }
}
