/*
 * Checked exception carrying a user-facing message, built from plain text, from a server code with
 * text, or from a JSON parse failure kept as its cause.
 */
package cn.melrivio.fyc.exception;

import org.json.JSONException;

/**
 * 应用异常：消息可直接显示给用户。服务器返回的错误码不保存，只用其消息，响应不是 JSON 时包装 JSONException。
 */
@SuppressWarnings("serial")
public class FycException extends Exception {

	public FycException(String message) {
		super(message);
	}

	public FycException(int errorCode, String message) {
		super(message);
	}

	public FycException(JSONException e) {
		super(e.getMessage(), e);
	}
}
