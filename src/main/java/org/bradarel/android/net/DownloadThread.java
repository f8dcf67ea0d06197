/*
 * Downloads several URLs to local paths on a background thread, reporting progress and outcome to
 * a Handler through Home message codes. fileurl and filepath are paired by index. Every connection
 * is opened and checked first, so the total length is known before any body is read. Bodies are
 * then streamed to "<path>.tmp" files, and only after all of them arrive is each one gunzipped or
 * copied to its final path and its temporary file deleted. Success ends with DOWNLOADENDED_MSG.
 * Failures send ERRHTTP_MSG or ERRUPDATE_MSG, plus CLOSEDOWNLOAD_MSG when they happen before every
 * body is saved.
 */
package org.bradarel.android.net;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import it.evnetor.android.aicexpo.AicMobileApp;
import it.evnetor.android.aicexpo.Home;
import it.evnetor.android.aicexpo.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpResponseException;
import org.bradarel.util.Base64;

public class DownloadThread extends Thread {
	private static final String TAG = DownloadThread.class.getSimpleName();

	private ProgressDialog progressDialog;

	private String[] fileurl;

	private String[] filepath;
	
	private Handler handler;

	private static final int BUFFER_LENGTH = 8192;

	/**
	 * progress may be null, in which case no progress maximum is set.
	 */
	public DownloadThread(String[] fileurl, String[] filepath, Handler handler, ProgressDialog progress) {
		this.fileurl = fileurl;
		this.filepath = filepath;
		this.handler = handler;
		progressDialog = progress;
	}

	@Override
	public void run() {
		boolean downloaded = false;
		long startTime = System.currentTimeMillis();
		Message getUpdateMsg;
		// Outside the try, so that the finally block can release every opened connection.
		HttpURLConnection[] ucons = new HttpURLConnection[fileurl.length];
		try {
			InputStream[] istrs = new InputStream[fileurl.length];
			BufferedInputStream[] bistrs = new BufferedInputStream[fileurl.length];
			String[] encodings = new String[fileurl.length];
			int totlen = 0;
			// Contacts server to check ready for updating
			for (int i = 0; i < fileurl.length; i++) {
				URL url = new URL(fileurl[i]);
	
				Log.d(TAG, "download url[" + i + "]:" + url);
				ucons[i] = (HttpURLConnection) url.openConnection();
				ucons[i].setRequestProperty("Authorization", "Basic "
						+ getBasicHttpAuth());
				ucons[i].setRequestProperty("Accept-Encoding", "gzip");
				ucons[i].setRequestProperty("User-Agent", AicMobileApp.getInstance().getUserAgent());
				// getResponseCode() sends the request, and any status other than 200 aborts the
				// whole batch before any file is written.
				final int responseCode = ucons[i].getResponseCode();
				if (responseCode != HttpURLConnection.HTTP_OK) {
					throw new HttpResponseException(responseCode,
							"Bad response code!");
				}
	
				final int length = ucons[i].getContentLength();
				Log.d(TAG, "content legth:" + length);
				// A missing Content-Length, reported as -1, aborts the batch, because totlen must
				// be the full sum used as the progress maximum.
				if (length == -1) {
					throw new IOException("Non Content-Length specified");
				}
				// For two files of 1000 and 500 bytes, totlen becomes 1500, and that is the
				// dialog's maximum.
				totlen += length;
			}
			if (progressDialog != null) {
				progressDialog.setMax(totlen);
			}
	
			int count = 0;
	
			File[] files = new File[fileurl.length];
			byte[] buffer = new byte[BUFFER_LENGTH];
			for (int i = 0; i < fileurl.length; i++) {
				files[i] = new File(filepath[i] + ".tmp");
				Log.d(TAG, "downloaded file[" + i + "] name:"
						+ files[i].getAbsolutePath());
				
				encodings[i] = ucons[i].getContentEncoding();
				
				istrs[i] = ucons[i].getInputStream();
				bistrs[i] = new BufferedInputStream(istrs[i]);
				FileOutputStream fos = new FileOutputStream(files[i]);
				try {
					// count is cumulative across all files, so progress keeps rising from the
					// previous file's total. Each chunk of at most 8192 bytes sends one
					// PRGUPDATE_MSG with the running count under "count".
					for (int l = 0; (l = bistrs[i].read(buffer, 0, BUFFER_LENGTH)) != -1; ) {
						fos.write(buffer, 0, l);
						Log.d(TAG, "wrote bytes:" + l);
						count += l;
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = Home.PRGUPDATE_MSG;
							Bundle b = new Bundle();
							b.putInt("count", count);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				} finally {
					// The finally closes the network stream and the .tmp file even when a read or
					// write fails.
					istrs[i].close();
					fos.close();
				}
				Log.d(TAG, "download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");
			}
	
			// This is set before decompression, so a failure from here on sends only ERRUPDATE_MSG,
			// not CLOSEDOWNLOAD_MSG.
			downloaded = true;
			for (int i = 0; i < fileurl.length; i++) {
				FileInputStream fis = new FileInputStream(files[i]);
				InputStream istr = fis;
				FileOutputStream fos = null;
				try {
					// The Content-Encoding saved before reading decides whether the .tmp contents
					// are gunzipped or copied unchanged.
					if (encodings[i] != null && encodings[i].equalsIgnoreCase("gzip")) {
						istr = new GZIPInputStream(fis);
					}
					fos = new FileOutputStream(new File(filepath[i]));
					for (int l; (l = istr.read(buffer)) > 0; ) {
						fos.write(buffer, 0, l);
					}
				} finally {
					istr.close();
					if (fos != null) {
						fos.close();
					}
				}
				// The .tmp file is deleted only after its final file is fully written, so a
				// failure during decompression leaves it in place.
				files[i].delete();
			}

			// DOWNLOADENDED_MSG is sent only after every file is written and its .tmp deleted.
			getUpdateMsg = Message.obtain();
			getUpdateMsg.setTarget(handler);
			getUpdateMsg.what = Home.DOWNLOADENDED_MSG;
			getUpdateMsg.sendToTarget();
		} catch (HttpResponseException hre) {
			// An HTTP status failure sends ERRHTTP_MSG with the status under "errorCode". Any other
			// failure sends ERRUPDATE_MSG with a localized text.
			Log.d(TAG, hre.toString());
			getUpdateMsg = Message.obtain();
			getUpdateMsg.setTarget(handler);
			getUpdateMsg.what = Home.ERRHTTP_MSG;
			Bundle b = new Bundle();
			// The stored status is the one rejected in the check loop. For example, a 404 arrives
			// as errorCode 404.
			b.putInt("errorCode", hre.getStatusCode());
			getUpdateMsg.setData(b);
			getUpdateMsg.sendToTarget();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			getUpdateMsg = Message.obtain();
			getUpdateMsg.setTarget(handler);
			getUpdateMsg.what = Home.ERRUPDATE_MSG;
			Bundle b = new Bundle();
			b.putString("message", (String) AicMobileApp.getInstance().getText(R.string.http_unexpected));
			getUpdateMsg.setData(b);
			getUpdateMsg.sendToTarget();
		} finally {
			// Every connection that was opened is disconnected, including those never read because
			// an earlier one failed.
			for (HttpURLConnection ucon : ucons) {
				if (ucon != null) {
					ucon.disconnect();
				}
			}
			// Any failure before downloaded is set also sends CLOSEDOWNLOAD_MSG, after the error
			// message.
			if (!downloaded) {
				getUpdateMsg = Message.obtain();
				getUpdateMsg.setTarget(handler);
				getUpdateMsg.what = Home.CLOSEDOWNLOAD_MSG;
				getUpdateMsg.sendToTarget();
			}
		}
	}

	/**
	 * Builds the Basic credential as Base64 of "username:password" from the application's stored
	 * account, converted to bytes with the platform default charset.
	 */
	public static String getBasicHttpAuth() {
		return Base64.encodeBytes((AicMobileApp.getInstance()
				.getAicUsername() + ":" + AicMobileApp.getInstance().getAicPassword()).getBytes());
	}
}
