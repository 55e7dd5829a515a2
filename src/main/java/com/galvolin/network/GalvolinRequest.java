/*
 * Base class for the client's API requests. Its constructor adds common app and device parameters
 * (app id, language, channel, device identifiers, versions, OS and network details, oaid) before
 * any subclass constructor adds its own. Just before sending, onPrepare encrypts the whole
 * parameter map into one value under the name held in encryptedParamName. onFinish closes the
 * controller's progress dialog when the dialog is enabled. The validation helpers wrap VerifyUtil
 * and treat a null result as valid.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.PackConfig;
import com.galvolin.utils.VerifyUtil;

/**
 * 网络请求封装
 */
public class GalvolinRequest extends BaseRequest{

	/**
	 * Name of the single parameter that carries the encrypted payload after onPrepare.
	 */
	protected String encryptedParamName = "a";
	protected boolean showProgressDialog = true;
	protected String loadingString;
	
	public GalvolinRequest(){
		addParam("app_id",GalvolinController.getInstance().getAppId());
		addParam("lang",GalvolinController.getInstance().getAppLanguage());
		addParam("channel_id", GalvolinController.getInstance().getChannelId());
		addParam("udid",GalvolinController.getInstance().getSystemInfo().udid);
		addParam("nudid",GalvolinController.getInstance().getSystemInfo().nudid);
		addParam("imei",GalvolinController.getInstance().getSystemInfo().imei);
		// A null or empty tdid is sent as an empty string, so the key is present in every request.
		if(GalvolinController.getInstance().getSystemInfo().tdid != null
				&&
				!GalvolinController.getInstance().getSystemInfo().tdid.equals("")){
			addParam("tdid", GalvolinController.getInstance().getSystemInfo().tdid);
		} else {
			addParam("tdid", "");
		}
		addParam("app_version",
				GalvolinController.getInstance().getSystemInfo().app_version);
		addParam("app_versioncode",GalvolinController.getInstance().getSystemInfo().app_versioncode);
		addParam("sdk_version", PackConfig.sdkVersion);
		addParam("os_version",GalvolinController.getInstance().getSystemInfo().os_version);
		addParam("mobile_operator",GalvolinController.getInstance().getSystemInfo().mobile_operator);
		addParam("os_lang",GalvolinController.getInstance().getSystemInfo().os_lang);
		addParam("os_name",GalvolinController.getInstance().getSystemInfo().os_name);
		addParam("connection_type", GalvolinController.getInstance()
				.getSystemInfo().connection_type);
		// oaid
		addParam("oaid", IdentifierUtil.getInstance().oaid);
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		if(showProgressDialog){
			//隐藏等待
			GalvolinController.getInstance().closeProgressDialog();
		}
	}

	@Override
	protected void onPrepare() {
		// The superclass step runs first, and then the full map, including every parameter added
		// by subclass constructors, is encrypted into one value.
		super.onPrepare();

		// 参数整体加密后以单个参数发送
		String encryptData = NetworkUtil.encryptParams(params);
		// Clearing before the put leaves the encrypted value as the only parameter sent.
		params.clear();
		params.put(encryptedParamName, encryptData);
	}
	
	/**
	 * 验证用户的账号输入是否有效
	 * @param mobileOrUsername 输入的手机号或用户名
	 * @return 是否有效
	 */
	protected boolean isAccountValid(String mobileOrUsername){
		// Returns true only when checkAccount reports no error, that is, returns null.
		String checkUsernameResult =  VerifyUtil.checkAccount(mobileOrUsername);
		if(checkUsernameResult == null)return true;
		return false;
	}
	
	/**
	 * 验证用户的输入是否为手机号
	 * @param aAccount 输入的账号（手机号/用户名）
	 * @return 输入的账号是否为手机号
	 */
	protected boolean isCodeValid(String aAccount){
		// Returns true when checkCode returns null. The password login uses this result to choose
		// between sending the account as a mobile number or as a username.
		String checkMobileResult =  VerifyUtil.checkCode(aAccount);
		if(checkMobileResult == null)return true;
		return false;
	}
	
	/**
	 * 是否显示Loading框
	 * @param show 是否显示
	 */
	public void enableProgressDialog(boolean show){
		this.showProgressDialog = show;
	}
	
	public String getLoadingString() {
		return loadingString;
	}
	
	public boolean isShowProgressDialog(){
		return showProgressDialog;
	}
	
	/**
	 * Returns this so that calls can be chained.
	 */
	public BaseRequest setLoadingString(String loadingString) {
		this.loadingString = loadingString;
		return this;
	}
	
}
