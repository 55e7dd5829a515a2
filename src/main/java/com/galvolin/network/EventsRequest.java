package com.galvolin.network;

import org.json.JSONObject;

/**
 * 公告：the answer's data is the array of notices shown for the action.
 */
public abstract class EventsRequest extends JsonRequest {

	protected abstract void onSuccess(JSONObject answer);

	protected abstract void onFailure(int code, String errorMessage);

	public EventsRequest(int action) {
		super("/api/usercenter/events");
		addUser();
		addParam("action", String.valueOf(action));
	}

	@Override
	void onAnswer(Result result) {
		onSuccess(result.getAnswer());
	}

	@Override
	void onFailed(Result result, String msg) {
		onFailure(result.getCode(), msg);
	}
}
