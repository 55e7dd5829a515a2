/*
 * Posts to /api/usercenter/badge with the user's params. Success passes the whole answer, from
 * getAnswer() rather than getData(), to onSuccess; failure passes the code and message to
 * onFailure.
 */
package com.galvolin.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小红点消息：the answer's data is an array of {msg_id, msg_expire_at}.
 */
public abstract class BadgeRequest extends JsonRequest {

	protected abstract void onSuccess(JSONObject answer) throws JSONException;

	protected abstract void onFailure(int code, String errorMessage);

	public BadgeRequest() {
		super("/api/usercenter/badge");
		addUser();
	}

	@Override
	void onAnswer(Result result) throws JSONException {
		onSuccess(result.getAnswer());
	}

	@Override
	void onFailed(Result result, String msg) {
		onFailure(result.getCode(), msg);
	}
}
