/*
 * Fetches a URL's body as text and reports whether the device has a network connection. fetchUrl
 * catches every exception and returns whatever it read before the failure. isNetworkAvailable
 * relies on AppConfig.appContext.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
	
	/**
	 * Synchronized on the class, so concurrent fetches run one after another.
	 */
	static public synchronized String fetchUrl(String strURL, int iTimeOut, int iReadTimeout) {

		StringBuilder sbResult = new StringBuilder();
		try {
			URL url;

			
			url = new URL(strURL);			
			
			
			URLConnection lc = url.openConnection();
			// Adds a request header whose name and value are base64-decoded at run time.
			lc.addRequestProperty(TextUtils.decodeBase64("VXNlci1BZ2VudA=="), TextUtils.decodeBase64("TW96aWxsYS81LjAgKFdpbmRvd3MgTlQgNi4xOyBXT1c2NDsgcnY6NDAuMCkgR2Vja28vMjAxMDAxMDEgRmlyZWZveC80MC4x"));
			// Zero or negative timeouts leave the connection's defaults in place.
			if (iTimeOut > 0)
				lc.setConnectTimeout(iTimeOut);
			if (iReadTimeout > 0)
				lc.setReadTimeout(iReadTimeout);
			BufferedReader br = new BufferedReader(new InputStreamReader(lc.getInputStream()));
			String readLine;
			while ((readLine = br.readLine()) != null) {
				sbResult.append(readLine);
				// readLine strips line terminators, so CRLF and LF bodies both come back with
				// plain \n endings, including one after the last line.
				sbResult.append("\n");
			}
			br.close();

		} catch (IOException e) {
			// send empty String on error
		} catch (Exception e) {
			e.printStackTrace();
			// send empty String on error
		}
		String sResult = sbResult.toString();
		return sResult;
	}

	

	
	/**
	 * check if the device is connected or connecting to a network
	 */
	static public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) AppConfig.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
}
