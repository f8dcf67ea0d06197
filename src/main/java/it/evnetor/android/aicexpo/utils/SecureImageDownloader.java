package it.evnetor.android.aicexpo.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import it.evnetor.android.aicexpo.AicMobileApp;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.bradarel.android.net.DownloadThread;

/**
 * Image downloader that fetches the place images from the update server as DownloadThread fetches
 * the databases: with the app's Basic auth credentials and its user agent.
 */
public class SecureImageDownloader extends BaseImageDownloader {

	public SecureImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		conn.setRequestProperty("Authorization", "Basic " + DownloadThread.getBasicHttpAuth());
		conn.setRequestProperty("User-Agent", AicMobileApp.getInstance().getUserAgent());
		return conn;
	}
}
