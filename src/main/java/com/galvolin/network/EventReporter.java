/*
 * Reports an event id, sent as a decimal string, with the active user's id and token when a user
 * is logged in. Data from a successful answer goes to onReportResult.
 */
package com.galvolin.network;

import org.json.JSONObject;

/**
 * 公告已读上报。
 */
public abstract class EventReporter extends JsonRequest {

	protected abstract void onReportResult(JSONObject data);

	protected abstract void onReportFailed(int code, String message);

	public EventReporter(int eventId) {
		super("/api/usercenter/event_report");
		addUser();
		addParam("event_id", String.valueOf(eventId));
	}

	@Override
	void onAnswer(Result result) {
		onReportResult(result.getData());
	}

	@Override
	void onFailed(Result result, String msg) {
		onReportFailed(result.getCode(), msg);
	}
}
