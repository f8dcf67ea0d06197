/*
 * Fetches and submits four-part ratings for one structure over HTTP and reports each outcome to a
 * caller-supplied Handler as a Message whose what field is one of the public codes. getRating
 * posts the device id and structure id as a JSON string in a single "data" form field, then maps a
 * four-element JSON array reply into a float array. setRating posts one JSON object per rating key
 * in the same "data" field. Each call builds its own async client, and results reach the caller
 * only through the four private signal methods.
 */
package it.evnetor.android.aicexpo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import it.evnetor.android.aicexpo.model.AfcRating;
import it.evnetor.android.aicexpo.model.Struttura;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewCommunicator {
	private static final String TAG = ReviewCommunicator.class.getSimpleName();
	private static final String BASEURL = "http://mobile.ratingservice.example/rating-expo/";
	/**
	 * Passed to AsyncHttpClient.setTimeout, which takes milliseconds, so this is five seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 5000;

	/**
	 * Values for Message.what; only the get-success message also carries data, a float array under
	 * the bundle key "rateValues".
	 */
	public static final int GETSUCCESS_MSG = 0;
	public static final int SETSUCCESS_MSG = 1;
	public static final int GETFAILURE_MSG = 2;
	public static final int SETFAILURE_MSG = 3;

	private AicMobileApp app;
	private Struttura struttura;
	private Handler handler;

	public ReviewCommunicator(AicMobileApp app, Struttura struttura, Handler handler) {
		this.app = app;
		this.struttura = struttura;
		this.handler = handler;
	}

	public void getRating() {
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(app.getUserAgent());
		client.setTimeout(CONNECTION_TIMEOUT);

		JSONObject data = new JSONObject();
		try {
			data.put("idDevice", app.getUniqueDeviceId());
			// The numeric id is sent as its decimal string, e.g. 42 becomes "42".
			data.put("idStruttura", Long.valueOf(struttura.getId()).toString());
		} catch (JSONException jsone) {
			Log.d(TAG, "Get failed, JSON error: " + jsone.getMessage());
			signalGetFailure();
			return;
		}

		String url = BASEURL + "get";
		Log.d(TAG, "ReviewCommunicator GET url [" + url + "]");

		RequestParams params = new RequestParams();
		// The whole JSON object travels as one form parameter of the POST, not as a JSON request
		// body.
		params.add("data", data.toString());

		// JsonHttpResponseHandler routes to this JSONArray overload only when the reply parses as
		// an array.
		client.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.d(TAG, "Get SUCCESS " + statusCode + " " + response.toString());

				// One entry per rating key is expected
				if (response.length() != 4)
					return;

				try {
					float[] values = new float[4];
					JSONObject o;

					for (int i = 0; i < 4; i++) {
						o = response.getJSONObject(i);

						// Reply order does not matter, because each key chooses its own slot: an
						// entry with key AFCEXPO_3 at index 0 fills values[2]. An unknown key
						// throws, so it ends in the catch and a get-failure signal.
						String key = (String) o.get("key");
						switch (key) {
							case "AFCEXPO_1":
								values[0] = Float.valueOf((String) o.get("rate"));
								break;

							case "AFCEXPO_2":
								values[1] = Float.valueOf((String) o.get("rate"));
								break;

							case "AFCEXPO_3":
								values[2] = Float.valueOf((String) o.get("rate"));
								break;

							case "AFCEXPO_4":
								values[3] = Float.valueOf((String) o.get("rate"));
								break;

							default:
								throw new JSONException("Key non valida: " + key);
						}
					}

					signalGetSuccess(values);
				} catch (JSONException jsone) {
					Log.d(TAG, "Get failed, JSON parsing error: " + jsone.getMessage());
					signalGetFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
				Log.d(TAG, "Get ERR " + statusCode + " " + throwable.getMessage());
				signalGetFailure();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "Get ERR " + statusCode + " " + throwable.getMessage());
				signalGetFailure();
			}
		});
	}

	/**
	 * Every object in the array repeats the device and structure ids next to its own key and rate.
	 * Each rate is sent as a float string, so 3.5 becomes "3.5" and 4 becomes "4.0".
	 */
	public void setRating(AfcRating ratings) {
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setUserAgent(app.getUserAgent());
		client.setTimeout(CONNECTION_TIMEOUT);

		JSONArray data = new JSONArray();
		try {
			JSONObject o;

			o = new JSONObject();
			o.put("key", "AFCEXPO_1");
			o.put("idDevice", app.getUniqueDeviceId());
			o.put("idStruttura", Long.valueOf(struttura.getId()).toString());
			o.put("rate", Float.valueOf(ratings.getValue("AFCEXPO_1")).toString());
			data.put(o);

			o = new JSONObject();
			o.put("key", "AFCEXPO_2");
			o.put("idDevice", app.getUniqueDeviceId());
			o.put("idStruttura", Long.valueOf(struttura.getId()).toString());
			o.put("rate", Float.valueOf(ratings.getValue("AFCEXPO_2")).toString());
			data.put(o);

			o = new JSONObject();
			o.put("key", "AFCEXPO_3");
			o.put("idDevice", app.getUniqueDeviceId());
			o.put("idStruttura", Long.valueOf(struttura.getId()).toString());
			o.put("rate", Float.valueOf(ratings.getValue("AFCEXPO_3")).toString());
			data.put(o);

			o = new JSONObject();
			o.put("key", "AFCEXPO_4");
			o.put("idDevice", app.getUniqueDeviceId());
			o.put("idStruttura", Long.valueOf(struttura.getId()).toString());
			o.put("rate", Float.valueOf(ratings.getValue("AFCEXPO_4")).toString());
			data.put(o);
		} catch (JSONException jsone) {
			Log.d(TAG, "Set failed, JSON error: " + jsone.getMessage());
			signalSetFailure();
			return;
		}

		final String url = BASEURL + "add";
		Log.d(TAG, "ReviewCommunicator SET url [" + url + "]");

		RequestParams params = new RequestParams();
		params.add("data", data.toString());

		// Any reply that reaches onSuccess counts as saved, whatever its body says.
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.d(TAG, "Set SUCCESS " + statusCode + " " + response.toString());
				signalSetSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.d(TAG, "Set ERR " + statusCode + " " + throwable.getMessage());
				signalSetFailure();
			}
		});
	}

	/**
	 * Message.obtain takes a message from the shared pool. sendToTarget queues it on the Handler's
	 * thread, so the receiver runs there and not inside the HTTP callback.
	 */
	private void signalSetSuccess() {
		Message message = Message.obtain();

		message.setTarget(handler);
		message.what = SETSUCCESS_MSG;
		message.sendToTarget();
	}

	private void signalSetFailure() {
		Message message = Message.obtain();

		message.setTarget(handler);
		message.what = SETFAILURE_MSG;
		message.sendToTarget();
	}

	private void signalGetSuccess(float[] rateValues) {
		Message message = Message.obtain();

		message.setTarget(handler);
		message.what = GETSUCCESS_MSG;

		Bundle bundle = new Bundle();
		// The receiver reads the array under this key, ordered AFCEXPO_1 to AFCEXPO_4.
		bundle.putFloatArray("rateValues", rateValues);

		message.setData(bundle);

		message.sendToTarget();
	}

	private void signalGetFailure() {
		Message message = Message.obtain();

		message.setTarget(handler);
		message.what = GETFAILURE_MSG;
		message.sendToTarget();
	}
}
