/*
 * Posts a payment order to the create_order endpoint and routes the reply to subclass callbacks.
 * The constructor adds the active user's id and token and the payment request's fields as
 * parameters, reading the request's private extraMap through reflection, and installs a response
 * handler. On code 0 the handler reads the order id. If the Base64 ggtype inside extra_data
 * decodes to JSON whose paytype is "2", it opens the GaveGame payment activity instead of calling
 * onCreateOrderSuccess; otherwise it calls onCreateOrderSuccess. Non-zero codes call
 * onCreateOrderFailed with the server's msg, or with null when there is none.
 */
package com.galvolin.network;

import android.util.Base64;

import com.galvolin.exception.GalvolinException;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.impl.GaveGamePaymentManagerImpl;
import com.galvolin.manager.PaymentManager;
import com.galvolin.utils.Debug;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建订单
 */
public abstract class CreateOrderRequest extends GalvolinRequest{
	protected String paymentType;
	protected PaymentManager.PaymentRequest request;
	
	protected abstract void onCreateOrderSuccess(String orderId, JSONObject extraJo);
	protected abstract void onCreateOrderFailed(int code, String reason);
	
	public CreateOrderRequest(String aPaymentType, final PaymentManager.PaymentRequest paymentRequest){
		paymentType = aPaymentType;
		request = paymentRequest;
		setRequestAddress(NetworkUtil.getBaseUrl() + "/api/pay/create_order");
		addParam("user_id", GalvolinController.getInstance().getUserSession().getActiveUser().getUserId());
		addParam("login_token", GalvolinController.getInstance().getUserSession().getActiveUser().getToken());
		addParam("product_id", request.getProductId());
		addParam("product_name", request.getProductName());
		addParam("product_description", request.getProductDescription());
		addParam("currency", request.getCurrency());
		// Amounts go out as fixed two-decimal strings through formatAmount rather than as the raw
		// float text.
		addParam("amount", formatAmount(request.getAmount()));
		addParam("game_coin_amount", formatAmount(request.getGameCoinAmount()));
		addParam("count", request.getCount()+"");
		addParam("server_id", request.getServerId());
		addParam("game_user_id", request.getGameUserId());
		addParam("game_user_name", request.getGameUsername());

		try {
			// extraMap is private, so it is read through reflection. Any failure here only logs,
			// and the order is then sent without extra_data.
			Field extraMapField = PaymentManager.PaymentRequest.class.getDeclaredField("extraMap");
			extraMapField.setAccessible(true);
			HashMap<String,String> extraMap = (HashMap<String, String>) extraMapField.get(request);
			if(extraMap != null){
				addParam("extra_data", new JSONObject(extraMap).toString());
			}
		} catch (Exception e) {
			Debug.w("CreateOrderRequest", "Cannot get extraMap field.");
			Debug.w(e);
			Debug.e(new GalvolinException("CreateOrderRequest "+e.getMessage()));
		}
		
		// game_extra is sent only when the game supplied one.
		if(request.getGameExtra() != null){
			addParam("game_extra", request.getGameExtra());
		}
		
		addParam("payment_type", paymentType);
		addParam("server_name", request.getServerName());
		addParam("game_user_level", request.getGameUserLevel());
		setResponse(new Response() {
			
			@Override
			public void onResponse(Result result) {
				JSONObject jo = result.getData();
				int code = result.getCode();
				String msg_str = null;
				if(code == 0){
					try {
						// A reply without sevenga_order_id throws here and lands in the outer
						// catch, which logs and calls neither callback.
						String orderId = jo.getString("sevenga_order_id");
						JSONObject extraJo = jo.optJSONObject("extra_data");
						try {
							// extra_data or ggtype may be missing, and ggtype may not be Base64 or
							// JSON; each of these cases falls into the inner catch below.
							String ggType = new String(Base64.decode(extraJo.getString("ggtype").getBytes(), Base64.DEFAULT));
							JSONObject ggTypeJo = new JSONObject(ggType);
							String ggSubPaytype = ggTypeJo.getString("paytype");
							// Only paytype "2" goes to the GaveGame activity, and in that case
							// onCreateOrderSuccess is not called.
							if(ggSubPaytype.equals("2")){
								GaveGamePaymentManagerImpl paymentManager = new GaveGamePaymentManagerImpl();
								paymentManager.toGaveGamePaymentActivity(paymentRequest, orderId);
							} else {
								onCreateOrderSuccess(orderId, extraJo);
							}
						} catch (JSONException | IllegalArgumentException | NullPointerException e) {
							// A missing extra_data or ggtype, or a ggtype that is not Base64 JSON,
							// falls back to the normal success callback.
							onCreateOrderSuccess(orderId, extraJo);
						}
					} catch (Exception e) {
						Debug.w(e);
						Debug.e(new GalvolinException("CreateOrderRequest " +
								""+e.getMessage()));
					} 
				} else {
					// msg_str stays null when the reply has no msg, and onCreateOrderFailed
					// receives that null.
					if(jo.has("msg")){
						try {
							msg_str = jo.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					onCreateOrderFailed(result.getCode(), msg_str);
				}
			}
		});
	}

	/**
	 * Locale.US keeps a dot as the decimal separator whatever the device locale, and %.2f rounds
	 * to two places, so 6f becomes "6.00" and 0.5f becomes "0.50".
	 */
	private String formatAmount(float amountFloat){
		return String.format(Locale.US,"%.2f", amountFloat);
	}
	
}
