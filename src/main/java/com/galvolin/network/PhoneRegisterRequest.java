package com.galvolin.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册（或验证码登录）：answers user_id, nickname and the login_name / login_password to log
 * in with; without a password the server keeps or makes one.
 */
public abstract class PhoneRegisterRequest extends JsonRequest {

	protected abstract void onRegisterSuccess(String userId, String nickname, String loginName, String loginPassword);

	protected abstract void onRegisterFailed(int errorCode, String message);

	public PhoneRegisterRequest(String mobile, String code, String password) {
		super("/api/usercenter/phone_register");
		addParam("mobile", mobile);
		addParam("code", code);
		addOptional("password", password);
	}

	@Override
	void onAnswer(Result result) throws JSONException {
		JSONObject data = result.getData();
		onRegisterSuccess(data.getString("user_id"), data.getString("nickname"),
				data.getString("login_name"), data.getString("login_password"));
	}

	@Override
	void onFailed(Result result, String msg) {
		onRegisterFailed(result.getCode(), msg);
	}
}
