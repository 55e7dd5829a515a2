/*
 * Sends a blocking POST to the deviceopen endpoint inside its constructor, on the calling thread
 * and without the shared request base class, and reports the outcome through two abstract
 * callbacks. Values from the XML run config and the app's package info are turned by encodeParams
 * into one signed, AES-encrypted, Base64 value, which is sent as form data under dataParamName. A
 * 200 or 302 reply whose JSON has ret 0 goes to the success callback with its data object. Other
 * ret values, unparsable bodies, other status codes and exceptions go to the failure callback with
 * a common error code and message.
 */
package com.galvolin.network;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.EngineSettings;
import com.galvolin.utils.Debug;
import com.galvolin.utils.EncryptUtil;
import com.galvolin.utils.PackConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备当前开启注册登录设置的api接口
 */
public abstract class GetDeviceOpenStatusRequest {

	/**
	 * Form field name that carries the encoded payload.
	 */
	protected String dataParamName = "a";

	protected abstract void onGetDeviceOpenStatusRequestSuccess(JSONObject data);
	protected abstract void onGetDeviceOpenStatusRequestFailed(int errorCode, String reason);

	/**
	 * Both callbacks run during construction, before any field initializers or constructor body of
	 * a subclass have run.
	 */
	public GetDeviceOpenStatusRequest(Activity activity){
		int commCode;
		try {
			GalvolinRunConfig runConfig = GalvolinRunConfig.initFromXML(activity);
			// 获取包名
			String bundle_id = activity.getPackageName();

			// 获取应用版本号
			String bundle_version;
			try {
				PackageInfo pi = activity.getPackageManager().getPackageInfo(
						bundle_id, 0);
				bundle_version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Debug.w("GetChangeLoginTypeRequest", " throw NameNotFoundException");
				Debug.w(e);
				// When the package info cannot be read, the constructor returns without calling
				// either callback.
				return;
			}


			Map<String, String> params = new HashMap<>();
			params.put("app_id",runConfig.getAppId());
			params.put("channel_id", runConfig.getChannelId());
			params.put("bundle_id",bundle_id);
			params.put("bundle_version", bundle_version);
			params.put("sdk_version", PackConfig.sdkVersion);

			String encryptData = encodeParams(params, runConfig);

			// The same map is reused, so after this step it holds only the encoded value.
			params.clear();
			params.put(dataParamName, encryptData);

			StringBuffer bufferString = buildQueryString(params);

			byte[] requestBytes = bufferString.toString().getBytes();

			String urlString = buildBaseUrl(runConfig) + "/api/pingback/deviceopen";
			URL url = new URL(urlString);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// A 5-second limit applies only to opening the connection.
			httpURLConnection.setConnectTimeout(5 * 1000);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.getOutputStream().write(requestBytes);
			// Writing the body and asking for the code sends the request and blocks until the
			// status line arrives.
			int code = httpURLConnection.getResponseCode();

			// For a 4xx or 5xx status HttpURLConnection throws IOException here, so those replies
			// reach the IOException catch with code 5 rather than the code 4 branch below.
			InputStream inputStream = httpURLConnection.getInputStream();

			// The bytes are gathered first and decoded once, so a character split across reads stays whole.
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			int bufferSize = 1024 * 1024;
			byte[] buffer = new byte[bufferSize];
			while (true) {
				int bytesRead = inputStream.read(buffer);
				if (bytesRead == -1) {
					break;
				} else {
					responseBytes.write(buffer, 0, bytesRead);
				}
			}

			Debug.d("GetChangeLoginTypeRequest", "params Response URL :" + urlString);
			Debug.d("GetChangeLoginTypeRequest", "params Code : " + code);
			Debug.d("GetChangeLoginTypeRequest", "params Json : " + responseBytes.toString());
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP) {
				try {
					// The body is parsed as UTF-8, while the debug log above uses the platform
					// default charset.
					JSONObject jo = new JSONObject(responseBytes.toString("UTF-8"));
					// A body without "ret" throws JSONException and is reported as code 4.
					int errCode = jo.getInt("ret");
					// data_jo is null when the reply has no data object, and the success callback
					// then receives null.
					JSONObject data_jo = jo.optJSONObject("data");
					if (errCode == 0) {
						onGetDeviceOpenStatusRequestSuccess(data_jo);
					} else {
						onGetDeviceOpenStatusRequestFailed(errCode, NetworkUtil.getCommonErrorMessage(errCode));
					}
				} catch (JSONException e) {
					Debug.w("GetChangeLoginTypeRequest", "_connect JSONException");
					commCode = 4;
					onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
				}
			} else {
				commCode = 4;
				onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
			}
		} catch (java.net.ProtocolException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw ProtocolException");
			Debug.w(e);
			commCode = 5;
			onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
		} catch (SocketTimeoutException e){
			Debug.w("GetChangeLoginTypeRequest", "_connect throw SocketTimeoutException");
			commCode = 2;
			onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
		} catch (IOException e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw IOException");
			Debug.w(e);
			commCode = 5;
			onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
		} catch (Exception e) {
			Debug.w("GetChangeLoginTypeRequest", "_connect throw Exception");
			Debug.w(e);
			commCode = -10;
			onGetDeviceOpenStatusRequestFailed(commCode, NetworkUtil.getCommonErrorMessage(commCode));
		}
	}

	public static String buildBaseUrl(GalvolinRunConfig runConfig){
		String sdkHostBase;
		if(runConfig.isDebug()){
			sdkHostBase = "http://test.";
		} else {
			sdkHostBase = "https://service.";
		}
		return  sdkHostBase + EngineSettings.domain ;
	}

	/**
	 * Adds "testing"="1" to the caller's map in testing or debug mode. It then URL-encodes the
	 * JSON of the map, signs that text together with the app key, wraps sign and data in a JSON
	 * object, AES-encrypts it and Base64-encodes the result. Base64.DEFAULT inserts line breaks,
	 * which buildQueryString later percent-encodes.
	 */
	public static String encodeParams(Map<String, String> params, GalvolinRunConfig runConfig){
		if(EngineSettings.testing || runConfig.isDebug()){
			params.put("testing", "1");
		}

		JSONObject paramsJson = new JSONObject(params);

		String dataString = null;

		try {
			String jsonString = paramsJson.toString();
			dataString = URLEncoder.encode(jsonString, "UTF-8");

			String sign = EncryptUtil.encryptString(dataString + runConfig.getAppKey());
			JSONObject jo = new JSONObject();
			try {
				jo.put("sign", sign);
				jo.put("data",dataString);
			}catch (JSONException e){
				Debug.w(e);
			}
			byte[] aesDataString = EncryptUtil.nativeAES(jo.toString());
			byte[] base64DataString = Base64.encode(aesDataString,Base64.DEFAULT);
			dataString = new String(base64DataString,"UTF-8");
			Debug.d("params : " + jsonString);
			Debug.d("params  dataString : " + dataString);
		} catch (UnsupportedEncodingException e) {
			Debug.w(e);
		}
		return dataString;
	}

	/**
	 * Joins entries as key=value pairs separated by "&", encoding only the values, so {a: "x y"}
	 * becomes "a=x+y". With an empty map the trailing-character delete throws, the exception is
	 * caught, and an empty buffer is returned.
	 */
	public static StringBuffer buildQueryString(Map<String, String> params){
		StringBuffer bufferString = new StringBuffer();
		try {
			Iterator<Entry<String, String>> iterator = params.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				bufferString.append(entry.getKey());
				bufferString.append("=");
				bufferString.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				bufferString.append("&");
			}
			bufferString.deleteCharAt(bufferString.length() - 1); //去除末尾的&
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bufferString;
	}
}
