/*
 * Posts a user id and order id to the pay-select page path. The raw response body, not parsed
 * JSON, goes to onSelectSuccess through the overridden onSuccess, and the code and message go to
 * onSelectFailed.
 */
package com.galvolin.network;

/**
 * 支付方式选择页：the server answers the page's HTML for the order.
 */
public abstract class PaymentSelectRequest extends GalvolinRequest {

	protected abstract void onSelectSuccess(String html);

	protected abstract void onSelectFailed(int errorCode, String errorMessage);

	public PaymentSelectRequest(String userId, String orderId) {
		setRequestAddress(NetworkUtil.getBaseUrl() + "/mobile/pay/select");
		addParam("user_id", userId);
		addParam("order_id", orderId);
	}

	@Override
	protected void onSuccess(String body) {
		onSelectSuccess(body);
	}

	@Override
	protected void onError(int code, String msg) {
		onSelectFailed(code, msg);
	}
}
