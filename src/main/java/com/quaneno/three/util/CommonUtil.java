/*
 * Static helpers: a lowercase hex MD5 of a UTF-8 string, which the image loader also uses for
 * cache file names, and single-line Base64. A link router sends URLs on one host into the WebView
 * and every other URL to an external viewer.
 */
package com.quaneno.three.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 通用工具：请求签名用的md5，网址参数用的base64，网页里的链接
 */
public class CommonUtil {

	/** 小写十六进制的md5 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff treats the byte as unsigned, and %02x pads it, so 0x0a becomes
				// "0a". The result always has 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is a standard JDK algorithm, so this wrapped exception is not expected in
			// practice.
			throw new RuntimeException(e);
		}
	}

	/** 不换行的base64 */
	public static String base64(String str) {
		// NO_WRAP leaves out the line breaks that default Base64 inserts every 76 characters, so
		// the result can go into a URL parameter in one piece.
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** 商城自己的网页在WebView中打开，别的网址交给浏览器，不让别的网站调用nativeListener */
	public static void loadUrl(WebView view, String url) {
		Uri uri = Uri.parse(url);
		if ("www.shop.example".equals(uri.getHost())) {
			view.loadUrl(url);
		} else {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
