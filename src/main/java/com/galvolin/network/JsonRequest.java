package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.utils.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request on one path under the base URL whose answer is {"ret":int,"data":...}: ret 0 goes to
 * onAnswer (an answer it cannot read counts as code 4), anything else to onFailed with data's msg.
 */
abstract class JsonRequest extends GalvolinRequest {

	abstract void onAnswer(Result result) throws JSONException;

	abstract void onFailed(Result result, String msg);

	JsonRequest(String path) {
		setRequestAddress(NetworkUtil.getBaseUrl() + path);
		setResponse(new Response() {
			@Override
			public void onResponse(Result result) {
				if (result.getCode() == 0) {
					try {
						onAnswer(result);
						return;
					} catch (JSONException e) {
						Debug.w(e);
						result = new Result(4, result.getData(), null);
					}
				}
				onFailed(result, result.getData().optString("msg", NetworkUtil.getCommonErrorMessage(result.getCode())));
			}
		});
	}

	/** Adds the active user's id and token, when a user is logged in. */
	void addUser() {
		User user = GalvolinController.getInstance().getUserSession().getActiveUser();
		if (user != null) {
			addParam("user_id", user.getUserId());
			addParam("login_token", user.getToken());
		}
	}

	void addOptional(String key, String value) {
		if (value != null) {
			addParam(key, value);
		}
	}
}
