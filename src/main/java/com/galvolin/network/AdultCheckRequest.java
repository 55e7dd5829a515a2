/*
 * Posts to /api/adult/check with the user, an optional source and any extras. It passes data to
 * onSuccess, or the code, data and message to onFailure.
 */
package com.galvolin.network;

import java.util.Map;

import org.json.JSONObject;

/**
 * 防沉迷（实名）检查：data.age on success; -214 check closed, -212 identity needed.
 */
public abstract class AdultCheckRequest extends JsonRequest {

	protected abstract void onSuccess(JSONObject data);

	protected abstract void onFailure(int errorCode, JSONObject data, String info);

	public AdultCheckRequest(String source, Map<String, String> extras) {
		super("/api/adult/check");
		addUser();
		addOptional("source", source);
		if (extras != null) {
			// Added last, so an extra keyed "source" replaces the source value.
			params.putAll(extras);
		}
	}

	@Override
	void onAnswer(Result result) {
		onSuccess(result.getData());
	}

	@Override
	void onFailed(Result result, String msg) {
		onFailure(result.getCode(), result.getData(), msg);
	}
}
