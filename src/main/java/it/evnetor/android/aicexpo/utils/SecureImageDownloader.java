package it.evnetor.android.aicexpo.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import it.evnetor.android.aicexpo.AicMobileApp;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.bradarel.util.Base64;

/**
 * Image downloader that fetches the place images from the update server as DownloadThread fetches
 * the databases: with the app's Basic auth credentials and its user agent.
 */
public class SecureImageDownloader extends BaseImageDownloader {

	private final Context context;

	public SecureImageDownloader(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
		HttpURLConnection conn = super.createConnection(url, extra);
		AicMobileApp app = (AicMobileApp) context.getApplicationContext();
		conn.setRequestProperty("Authorization", "Basic "
				+ Base64.encodeBytes((app.getAicUsername() + ":" + app.getAicPassword()).getBytes()));
		conn.setRequestProperty("User-Agent", app.getUserAgent());
		return conn;
	}
}
