/*
 * Performs a blocking HTTP GET and returns the response body as one string. The request URL is the
 * base URL plus a query built from every Bundle key, with values UTF-8 form-encoded. The response
 * is read as UTF-8 lines that are joined without line breaks.
 */
package com.dorverix.store;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

public final class HttpGetHelper
{
    public static String httpGet(final String url, final Bundle bundle) throws IOException {
        return fetchUrl(url, bundle);
    }
    
    private static String fetchUrl(final String url, final Bundle bundle) throws IOException {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            final StringBuffer sb = new StringBuffer();
            sb.append(url);
            // Example: keys q with "a b" and n with a null value produce base?q=a+b&n=, in keySet
            // order. Keys themselves are appended unencoded, and an empty Bundle leaves the URL
            // unchanged with no "?".
            final Iterator<String> iterator = bundle.keySet().iterator();
            if (iterator.hasNext()) {
                sb.append("?");
            }
            while (iterator.hasNext()) {
                final String key = iterator.next();
                sb.append(key);
                sb.append("=");
                final String string = bundle.getString(key);
                if (string != null) {
                    sb.append(URLEncoder.encode(string, "UTF-8"));
                }
                if (iterator.hasNext()) {
                    sb.append("&");
                }
            }
            final HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(sb.toString()).openConnection();
            // Connect and read timeouts are 30 seconds each. The three headers ask any caches
            // along the way not to serve a stored copy.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.addRequestProperty("Cache-Control", "no-cache");
            httpURLConnection.addRequestProperty("Pragma", "no-cache");
            httpURLConnection.addRequestProperty("Expires", "-1");
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            // For HTTP error statuses HttpURLConnection throws IOException here. The caller
            // receives it after the finally block closes whatever was opened.
            inputStream = httpURLConnection.getInputStream();
            String line;
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            final StringBuffer sb2 = new StringBuffer();
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                sb2.append(line);
            }
            return sb2.toString();
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }
}
