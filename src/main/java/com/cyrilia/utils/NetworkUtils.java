package com.cyrilia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	private static final String TAG = "NetworkUtils";

	/**
	 * The client goes through the proxy that the http.proxyHost and http.proxyPort system
	 * properties name, when they are set.
	 */
	public static DefaultHttpClient createHttpClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
		}
		return httpClient;
	}

	public static PageResponse postUrl(DefaultHttpClient httpClient, String url, List<NameValuePair> params) {
		return postUrl(httpClient, url, params, false);
	}

	/**
	 * A form POST. With asStream the answer's body comes as an open stream, which the caller reads
	 * to its end and closes; otherwise as text. A server that cannot be reached gives status -1.
	 */
	public static PageResponse postUrl(DefaultHttpClient httpClient, String url, List<NameValuePair> params, boolean asStream) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		return execute(httpClient, post, asStream);
	}

	public static PageResponse downloadUrl(DefaultHttpClient httpClient, String url) {
		return execute(httpClient, new HttpGet(url), false);
	}

	private static PageResponse execute(DefaultHttpClient httpClient, HttpUriRequest request, boolean asStream) {
		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (asStream && statusCode == 200)
				return new PageResponse(entity.getContent(), statusCode);
			// Reading the body to its end frees the connection for the client's next request.
			String html = (entity != null) ? EntityUtils.toString(entity, "UTF-8") : "";
			return new PageResponse(html, statusCode);
		} catch (IOException e) {
			Log.w(TAG, request.getMethod() + " " + request.getURI() + " failed: " + e);
			return new PageResponse("", -1);
		}
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
