/*
 * Sends HTTP GET or POST requests with parameters encoded as UTF-8 form text, returns the response
 * body as a UTF-8 string, and reports the active network type. Both request methods share
 * paramsStr and readBody. Every failure, including a status other than 200, becomes "", so callers
 * cannot tell an error from an empty body. Each connection is disconnected in finally.
 */
package com.valvavan.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class NetUtil {

	/**
	 * GET 请求：prefix 后接 k=v&k=v（prefix 以 "?" 结尾）
	 * @return 返回内容（UTF-8），失败时返回 ""
	 */
	public static String getHtmlHttpGet(String prefix, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			// prefix is concatenated as is. With an empty map the URL is just prefix.
			conn = (HttpURLConnection) new URL(prefix + paramsStr(params)).openConnection();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * POST 请求：参数以表单提交到 prefix
	 * @return 返回内容（UTF-8），失败时返回 ""
	 */
	public static String getHtmlHttpPost(String prefix, HashMap<String, String> params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(prefix).openConnection();
			conn.setRequestMethod("POST");
			// The body is written and closed before readBody asks for the status code, and asking
			// for the status is what completes the request.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(paramsStr(params).getBytes("UTF-8"));
			out.close();
			return readBody(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 当前连接的网络类型（ConnectivityManager.TYPE_*），没有连接时返回 -1
	 */
	public static int getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as no connection.
		if (info != null && info.isConnected()) {
			return info.getType();
		}
		return -1;
	}

	/** 参数拼成 k=v&k=v，值做URL编码 */
	private static String paramsStr(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Only values are encoded, not keys, and HashMap order is unspecified, so parameter order
		// can differ between runs; {"a":"x y"} gives "a=x+y". A null value makes URLEncoder.encode
		// throw NullPointerException, which the callers turn into "".
		for (String key : params.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws Exception {
		// Any status other than 200, such as 201 or 204, returns "" without reading the body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		// The bytes are decoded once after everything has been read, so a multibyte UTF-8
		// character split across two 4096-byte reads stays intact.
		return new String(bos.toByteArray(), "UTF-8");
	}
}
