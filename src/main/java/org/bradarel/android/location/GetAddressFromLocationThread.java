/*
 * Reverse-geocodes one latitude/longitude pair on a background thread and reports the outcome to a
 * Handler as a single Message. When an address is found, its lines are joined with newlines and
 * sent under the "address" key with GETADDRESS_OK. An empty result sends GETADDRESS_NORESULT with
 * no data. An IOException sends GETADDRESS_FAILED with its message under "message".
 */
package org.bradarel.android.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.List;

public class GetAddressFromLocationThread extends Thread {
	public static final int GETADDRESS_OK = 2437870;
	public static final int GETADDRESS_FAILED = 2437871;
	public static final int GETADDRESS_NORESULT = 2437872;
	
	private double latitude, longitude;
	
	private Handler handler;
	
	private Context context;
	
	public GetAddressFromLocationThread(double latitude, double longitude, Handler handler, Context context) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		Message msg = handler.obtainMessage();
		try {
			Geocoder gc = new Geocoder(context);
			// Only one result is requested, so just the first address is ever used.
			List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
			if (!addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder sb = new StringBuilder();
				// getMaxAddressLineIndex() is the index of the last line, not the count
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					sb.append(address.getAddressLine(i));
					if (i != address.getMaxAddressLineIndex())
						sb.append("\n");
				}
				msg.what = GETADDRESS_OK;
				Bundle b = new Bundle();
				b.putString("address", sb.toString());
				msg.setData(b);
				handler.sendMessage(msg);
			} else {
				msg.what = GETADDRESS_NORESULT;
				handler.sendMessage(msg);
			}
		} catch (IOException ioe) {
			msg.what = GETADDRESS_FAILED;
			Bundle b = new Bundle();
			b.putString("message", ioe.getMessage());
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
