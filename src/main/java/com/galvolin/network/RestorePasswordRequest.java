/*
 * Sets a new password for the account behind a mobile, using the SMS code sent to it.
 */
package com.galvolin.network;

import org.json.JSONException;

/**
 * 通过手机验证码重置密码：data.username is the account to log in with the new password.
 */
public abstract class RestorePasswordRequest extends JsonRequest {

	/**
	 * Kept because the answer carries only the user name, and onAnswer pairs it with the password
	 * that was sent.
	 */
	private final String password;

	protected abstract void onRestoreSuccess(String username, String password);

	protected abstract void onRestoreFailed(int errorCode, String errorMessage);

	public RestorePasswordRequest(String mobile, String code, String password) {
		super("/api/usercenter/reset_password");
		this.password = password;
		addParam("mobile", mobile);
		addParam("code", code);
		addParam("password", password);
	}

	@Override
	void onAnswer(Result result) throws JSONException {
		// A missing username throws JSONException, which JsonRequest reports to onRestoreFailed as
		// code 4.
		onRestoreSuccess(result.getData().getString("username"), password);
	}

	@Override
	void onFailed(Result result, String msg) {
		onRestoreFailed(result.getCode(), msg);
	}
}
