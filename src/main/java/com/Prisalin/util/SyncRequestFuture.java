package com.Prisalin.util;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * SubirSesion's upload: a multipart POST that blocks the calling (background) thread and returns
 * the reply's body. A failed request returns a text that is not JSON, never null, so that
 * SubirSesion counts the try as failed and tries again.
 */
public class SyncRequestFuture {

	private final SyncHttpClient client = new SyncHttpClient();
	private String respuesta;

	public void setTimeout(int timeout) {
		client.setTimeout(timeout);
	}

	public String post(String url, RequestParams params, int timeout) {
		client.setResponseTimeout(timeout);
		respuesta = null;
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				respuesta = responseString == null ? "" : responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				respuesta = "Error " + statusCode + ": " + throwable;
			}
		});
		return respuesta == null ? "Error: no reply" : respuesta;
	}
}
