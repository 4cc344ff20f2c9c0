package obvalin.metering.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import obvalin.utility.Log;

/**
 * {@link HttpRequester} is for requesting online urls and reading the response as text.
 * 
 * 
 */
public class HttpRequester {

	/**
	 * Returns the body as text, or an empty string on any failure, including a non-HTTP URL
	 * failing the cast. Bytes are read as UTF-8, and every line gains a trailing newline.
	 */
	public String fetch(String url) {
		String result = "";
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
			is.close();
			Log.logInfo("json", "==" + result);
		} catch (Exception e) {
			Log.logDebug("Buffer Error", "Error parsing result " + e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
