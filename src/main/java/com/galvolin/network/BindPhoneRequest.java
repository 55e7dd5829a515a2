/*
 * Posts a guest account's user id, login token, mobile and SMS code to the bind-phone path, then
 * calls onBindSuccess when the result code is 0 and onBindFailed with that code otherwise.
 */
package com.galvolin.network;

import org.json.JSONObject;

/**
 * 游客账号绑定手机号
 */
public abstract class BindPhoneRequest extends GalvolinRequest{

	protected abstract void onBindSuccess();
	protected abstract void onBindFailed(int errorCode, String reason);

	public BindPhoneRequest(String userId, String token, String mobile, String verifyCode){
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/bindphone");
		addParam("user_id", userId);
		addParam("login_token", token);
		addParam("mobile", mobile);
		addParam("code", verifyCode);
		setResponse(new Response() {

			@Override
			public void onResponse(Result result) {
				if(result.getCode() == 0){
					onBindSuccess();
				} else {
					JSONObject data = result.getData();
					// A missing data object or a missing msg both give a null reason, because no
					// common error message is used as a fallback here.
					onBindFailed(result.getCode(), data == null ? null : data.optString("msg", null));
				}
			}
		});
	}

}
