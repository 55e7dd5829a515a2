/*
 * Asks the user-type path about the active user, with an optional source and any extra fields.
 */
package com.galvolin.network;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户类型检查：data.needs_guest_bind and data.user_is_guest.
 */
public abstract class UserTypeRequest extends JsonRequest {

	protected abstract void onSuccess(JSONObject data);

	protected abstract void onFailure(int errorCode, JSONObject data, String info);

	public UserTypeRequest(String source, Map<String, String> extras) {
		super("/api/usercenter/user_type");
		addUser();
		addOptional("source", source);
		if (extras != null) {
			// extras are copied after the user fields, so an extra keyed user_id or login_token
			// replaces them.
			params.putAll(extras);
		}
	}

	@Override
	void onAnswer(Result result) {
		onSuccess(result.getData());
	}

	@Override
	void onFailed(Result result, String msg) {
		// The failure callback gets data too, not just the message.
		onFailure(result.getCode(), result.getData(), msg);
	}
}
