/*
 * Asks the order-check path for one order's state, sending the user id only when it is not null.
 * JsonRequest hands data from a code 0 answer to onCheckOrderSuccess, and any other code with its
 * message to onCheckOrderFailed.
 */
package com.galvolin.network;

import org.json.JSONObject;

/**
 * 订单状态查询：data has status ("100"/"1000" paid), amount, product_id, product_name,
 * product_description.
 */
public abstract class CheckOrderRequest extends JsonRequest {

	protected abstract void onCheckOrderSuccess(JSONObject data);

	protected abstract void onCheckOrderFailed(int code, String msg);

	public CheckOrderRequest(String orderId, String userId) {
		super("/api/pay/check_order");
		addParam("order_id", orderId);
		addOptional("user_id", userId);
	}

	@Override
	void onAnswer(Result result) {
		onCheckOrderSuccess(result.getData());
	}

	@Override
	void onFailed(Result result, String msg) {
		onCheckOrderFailed(result.getCode(), msg);
	}
}
