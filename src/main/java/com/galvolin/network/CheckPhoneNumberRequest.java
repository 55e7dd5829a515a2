/*
 * Checks a mobile number of the given type on the check-mobile path and picks one of three
 * callbacks from the answer.
 */
package com.galvolin.network;

import org.json.JSONException;

/**
 * 手机号检查：data.exists 1 for a registered number, else verify_code and hidden_mobile.
 */
public abstract class CheckPhoneNumberRequest extends JsonRequest {

	protected abstract void onPhoneNumberExists();

	protected abstract void onCanRegister(String verifyCode, String hiddenMobile);

	protected abstract void onVerifyFailed(int errorCode, String message);

	public CheckPhoneNumberRequest(String type, String mobile) {
		super("/api/usercenter/check_mobile");
		addParam("type", type);
		addParam("mobile", mobile);
	}

	@Override
	void onAnswer(Result result) throws JSONException {
		// optInt turns a missing or non-numeric exists into 0, which takes the register branch.
		if (result.getData().optInt("exists") == 1) {
			onPhoneNumberExists();
		} else {
			// If either key is missing, getString throws JSONException, which JsonRequest reports
			// to onVerifyFailed as code 4.
			onCanRegister(result.getData().getString("verify_code"), result.getData().getString("hidden_mobile"));
		}
	}

	@Override
	void onFailed(Result result, String msg) {
		onVerifyFailed(result.getCode(), msg);
	}
}
