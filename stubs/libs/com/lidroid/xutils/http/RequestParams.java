// Stand-in for xUtils 2's RequestParams: the body parameters of a request (text and file parts), in the order added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** 每项 {name, String 值} 或 {name, File, mimeType} */
	private final List<Object[]> parts = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		parts.add(new Object[] { name, file, mimeType });
	}

	/** HttpUtils 用: 全部参数 */
	public List<Object[]> getParts() {
		// getParts exists only in this stub, not in xUtils' RequestParams, and it hands out the
		// live list rather than a copy.
		return parts;
	}
}
