/*
 * Sends the captcha result string, with the logged-in user's id and token when there is one, to
 * the captcha-check path.
 */
package com.galvolin.network;

import org.json.JSONObject;

/**
 * 二次验证：sends what the captcha page passed to js2java.captcha.
 */
public abstract class CaptchaRequest extends JsonRequest {

	protected abstract void onCaptchaSuccess(JSONObject data);

	protected abstract void onCaptchaFailed(int errorCode, JSONObject data, String errorMessage);

	public CaptchaRequest(String data) {
		super("/api/adult/captcha_check");
		addUser();
		addParam("captcha", data);
	}

	@Override
	void onAnswer(Result result) {
		onCaptchaSuccess(result.getData());
	}

	@Override
	void onFailed(Result result, String msg) {
		// Failures pass data as well as the message, so callers can read fields beyond msg.
		onCaptchaFailed(result.getCode(), result.getData(), msg);
	}
}
