/*
 * Sends a password login to the usercenter login endpoint. The account goes in the mobile field
 * when isCodeValid accepts it and in the username field otherwise, with "0" in the other field,
 * and the password is sent as a digest. On code 0 the handler reads user id, display name and
 * token, stores any captcha on the controller and calls onLoginSuccess. A missing field becomes
 * failure code 4, and other codes pass the server's msg, possibly null, to onLoginFailed.
 */
package com.galvolin.network;

import com.galvolin.exception.GalvolinException;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DigestUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码登录
 */
public abstract class PasswordLoginRequest extends GalvolinRequest{

	protected abstract void onLoginSuccess(String mobileOrEmpty, String usernameOrEmpty, String password, String userId, String displayName, String loginToken);
	protected abstract void onLoginFailed(int errorCode, String reason);

	public PasswordLoginRequest(final String mobileOrUsername, final String password){
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/login");
		if(!isCodeValid(mobileOrUsername)){
			addParam("username", mobileOrUsername);
			addParam("mobile", "0");
		} else {
			addParam("username", "0");
			addParam("mobile", mobileOrUsername);
		}
		// Only the digest is sent, but onLoginSuccess receives the password exactly as the caller
		// passed it.
		addParam("password", DigestUtil.digest(password));
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				Exception ex;
				String msg_str = null;
				int code = result.getCode();
				JSONObject data = result.getData();
				if(code == 0){
					try {
						String userId = data.getString("user_id"); 
						String displayName = data.getString("display_name");
						String loginToken = data.getString("login_token");
						
						if(data.has("captcha")){
							GalvolinController.getInstance().setCaptcha(data.getString("captcha"));
						}
						
	                    // The mobile argument gets the account when it passed isCodeValid and ""
	                    // otherwise; the username argument is the reverse.
	                    onLoginSuccess(!isCodeValid(mobileOrUsername) ? "" : mobileOrUsername,
								!isCodeValid(mobileOrUsername) ? mobileOrUsername : "",
								password, userId, displayName, loginToken);
						return;
					} catch (Exception e) {
						Debug.w(e);
						ex = new GalvolinException("LoginRequest", code);
						Debug.e(ex);
						onLoginFailed(4, NetworkUtil.getCommonErrorMessage(4));
						return;
					}
				} else {
					if(data.has("msg")){
						try {
							msg_str = data.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onLoginFailed(code, msg_str);
				}
				// Only the non-zero branch reaches this point, because both outcomes of code 0
				// return earlier, so every server error code is also logged here.
				ex = new GalvolinException("LoginRequest", code);
				Debug.e(ex);
			}
		});
	}
	
}
