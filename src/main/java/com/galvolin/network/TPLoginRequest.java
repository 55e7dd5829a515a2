/*
 * Logs in through a third-party platform by posting the platform name, access token and optional
 * extra data to the logintp endpoint. A code 0 reply supplies user id, display name and token,
 * plus tp_name and tp_uid from an optional extra_data object. Any captcha is stored on the
 * controller before onLoginSuccess runs. A missing required field reports the common message for
 * code 4, and other codes pass the server's msg, possibly null, to onLoginFailed.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录
 */
public abstract class TPLoginRequest extends GalvolinRequest{

	protected abstract void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUid);
	protected abstract void onLoginFailed(String reason);
	
	public TPLoginRequest(String tpName, String accessToken, final Map<String, String> extraData){
		
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/usercenter/logintp");
		addParam("tp_name", tpName);
		// These keys are also added by the base constructor from the same controller getters, so
		// they are given again here with the same values.
		addParam("app_id", GalvolinController.getInstance().getAppId());
		addParam("lang", GalvolinController.getInstance().getAppLanguage());
		addParam("access_token", accessToken);
		if(extraData != null){
			// extra_data is sent as a JSON string only when a map was supplied.
			addParam("extra_data", new JSONObject(extraData).toString());
		}
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				String msg_str = null;
				int code = result.getCode();
				JSONObject jo = result.getData();
				if(code == 0){
					try {
						String userId = jo.getString("user_id"); 
						String displayName = jo.getString("display_name");
						String loginToken = jo.getString("login_token");
						
						String extra_tpName = null;
						String extra_tpUid = null;
						
						JSONObject extraJo = jo.optJSONObject("extra_data");
						if(extraJo != null){
							// The null fallback leaves the platform name and uid null when
							// extra_data lacks them, and onLoginSuccess receives those nulls.
							extra_tpName = extraJo.optString("tp_name", null);
							extra_tpUid = extraJo.optString("tp_uid", null);
						}
						
						if(jo.has("captcha")){
							GalvolinController.getInstance().setCaptcha(jo.getString("captcha"));
						}

						onLoginSuccess(userId, displayName, loginToken, extra_tpName, extra_tpUid);
					} catch (JSONException e) {
						Debug.w(e);
						onLoginFailed(NetworkUtil.getCommonErrorMessage(4));
					}
				} else {
					if(jo.has("msg")){
						try {
							msg_str = jo.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onLoginFailed(msg_str);
				}
			}
		});
	}
	
}
