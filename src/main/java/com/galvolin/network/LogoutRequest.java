/*
 * Posts the given user id and login token to the logout path. Code 0 calls onLogoutSuccess, and
 * any other code calls onLogoutFailed with data's msg or the common message for that code.
 */
package com.galvolin.network;

/**
 * 登出
 */
public abstract class LogoutRequest extends JsonRequest {

	protected abstract void onLogoutSuccess();

	protected abstract void onLogoutFailed(int errCode, String errMsg);

	public LogoutRequest(String userId, String token) {
		super("/api/usercenter/logout");
		addParam("user_id", userId);
		addParam("login_token", token);
	}

	@Override
	void onAnswer(Result result) {
		onLogoutSuccess();
	}

	@Override
	void onFailed(Result result, String msg) {
		onLogoutFailed(result.getCode(), msg);
	}
}
