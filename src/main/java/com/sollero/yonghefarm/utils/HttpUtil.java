/*
 * Thin static front for asynchronous HTTP. Every get and post goes through one AsyncHttpClient
 * shared by the whole process, and each reply reaches the caller only through the handler that the
 * caller passes in.
 */
package com.sollero.yonghefarm.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

public class HttpUtil {
	/**
	 * One instance serves all callers, so any setting made on it applies to every later request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler handler) {
		client.post(context, url, entity, contentType, handler);
	}
}
