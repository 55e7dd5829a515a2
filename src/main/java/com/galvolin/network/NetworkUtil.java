package com.galvolin.network;

import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.DeviceIdentity;
import com.galvolin.utils.GalvolinString;

import java.util.Map;

public class NetworkUtil {

	/** Debug builds use plain http on the test host, release builds https on the service host. */
	public static String getServerUrl() {
		return (GalvolinController.debugEnabled ? "http://test." : "https://service.") + EngineSettings.domain;
	}

	public static String getBaseUrl() {
		return getServerUrl();
	}

	/** The signed, AES'd, Base64 value of the single `a` parameter. */
	public static String encryptParams(Map<String, String> params) {
		return DeviceIdentity.encodeSignedParams(params, GalvolinController.getInstance().getAppKey());
	}

	/** The same form for the `a` parameter of the web pages' links. */
	public static String encodeParams(Map<String, String> params) {
		return encryptParams(params);
	}

	public static String getCommonErrorMessage(int code) {
		switch (code) {
			case 2:
				return GalvolinString.network_timed_out;
			case 4:
				return GalvolinString.network_error_handling;
			case 5:
				return GalvolinString.network_not_available;
			default:
				return GalvolinString.network_unknown_error;
		}
	}
}
