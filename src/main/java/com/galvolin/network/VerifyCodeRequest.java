/*
 * Asks the send-code path to text a code to the mobile. onSendSuccess receives nothing from the
 * answer, and onSendFailed gets the code with data's msg or the common message.
 */
package com.galvolin.network;

/**
 * 发送短信验证码
 */
public abstract class VerifyCodeRequest extends JsonRequest {

	protected abstract void onSendSuccess();

	protected abstract void onSendFailed(int errorCode, String message);

	public VerifyCodeRequest(String mobile) {
		super("/api/usercenter/send_code");
		addParam("mobile", mobile);
	}

	@Override
	void onAnswer(Result result) {
		onSendSuccess();
	}

	@Override
	void onFailed(Result result, String msg) {
		onSendFailed(result.getCode(), msg);
	}
}
