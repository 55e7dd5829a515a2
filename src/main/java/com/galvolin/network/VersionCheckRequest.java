package com.galvolin.network;

import com.galvolin.utils.ServerConfig;

import org.json.JSONObject;

/**
 * 版本检查：data.new_version 1 offers download_url, size, version_name, version_code and
 * description; data also carries the online settings (privacy_close, privacy_url,
 * close_heartbeat, heartbeat_time), applied before either callback.
 */
public abstract class VersionCheckRequest extends JsonRequest {

	protected abstract void onLatestVersion(JSONObject answer);

	protected abstract void onNewVersion(JSONObject answer);

	/** errorCode -1 when the server could not be reached. */
	protected abstract void onCheckFailed(int errorCode, String msg);

	public VersionCheckRequest() {
		super("/api/sdk/version");
	}

	@Override
	void onAnswer(Result result) {
		new ServerConfig(result.getData());
		if (result.getData().optInt("new_version") == 1) {
			onNewVersion(result.getAnswer());
		} else {
			onLatestVersion(result.getAnswer());
		}
	}

	@Override
	void onFailed(Result result, String msg) {
		onCheckFailed(result.getAnswer() == null && result.getCode() != 4 ? -1 : result.getCode(), msg);
	}
}
