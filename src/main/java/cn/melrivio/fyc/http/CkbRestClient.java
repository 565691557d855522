/*
 * Adds the API host and one slash in front of a path, so "api/x" becomes HOST + "/api/x"; a
 * leading slash in the input is kept, giving two.
 */
package cn.melrivio.fyc.http;

/**
 * 相对地址 → 完整地址（基地址为 API 主机）。
 */
public class CkbRestClient {

	private static final String BASE_URL = RequestUrl.HOST + "/";

	public static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}
}
