package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求基类：表单 POST 在后台线程执行，结果回到主线程。
 * With a Response set, the answer {"ret":int,"data":...} is handed to it as a Result; without one
 * (the page form), the body goes to onSuccess and a failure to onError.
 */
public class BaseRequest {

	public interface Response {
		void onResponse(Result result);
	}

	public static class Result {
		private final int code;
		private final JSONObject data;
		private final JSONObject answer;

		Result(int code, JSONObject data, JSONObject answer) {
			this.code = code;
			this.data = data;
			this.answer = answer;
		}

		/** The answer's ret, or a common error code (2 timeout, 4 unreadable, 5 I/O, -10 other). */
		public int getCode() {
			return code;
		}

		/** The answer's data object; never null, on failure it holds msg. */
		public JSONObject getData() {
			return data;
		}

		/** The whole answer, null when the call failed. */
		public JSONObject getAnswer() {
			return answer;
		}
	}

	protected Map<String, String> params = new HashMap<String, String>();
	private String requestAddress;
	private Response response;

	public BaseRequest() {
	}

	public BaseRequest(String url) {
		requestAddress = url;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void setRequestAddress(String url) {
		requestAddress = url;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	protected void onPrepare() {
	}

	protected void onFinish() {
	}

	protected void onSuccess(String body) {
	}

	protected void onError(int code, String msg) {
	}

	public void connect() {
		onPrepare();
		GalvolinController.getInstance().getClient().post(requestAddress, params, new NetworkClient.Callback() {
			@Override
			public void onComplete(int code, String body) {
				try {
					deliver(code, body);
				} finally {
					onFinish();
				}
			}
		});
	}

	private void deliver(int code, String body) {
		if (response == null) {
			if (code == 0) {
				onSuccess(body);
			} else {
				onError(code, NetworkUtil.getCommonErrorMessage(code));
			}
			return;
		}
		JSONObject answer = null;
		if (code == 0) {
			try {
				answer = new JSONObject(body);
				code = answer.getInt("ret");
			} catch (JSONException e) {
				Debug.w("BaseRequest", "unreadable answer from " + requestAddress);
				answer = null;
				code = 4;
			}
		}
		JSONObject data = answer == null ? null : answer.optJSONObject("data");
		if (data == null) {
			data = new JSONObject();
		}
		try {
			if (code != 0 && !data.has("msg")) {
				data.put("msg", NetworkUtil.getCommonErrorMessage(code));
			}
		} catch (JSONException e) {
			Debug.w(e);
		}
		response.onResponse(new Result(code, data, answer));
	}
}
