/*
 * A stage where the user enters a phone number and asks for a verification code for it. The
 * verification button trims the number, checks it locally and asks the server whether it is
 * registered. Only for a registered number is a code then requested. Once the code is sent, the
 * hosting OriginalLoginActivity switches to the verification code stage, with the number as
 * argument. An unregistered number or a failed request shows an error instead, and a second button
 * opens a help page outside the app, carrying the app and channel ids.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.CheckPhoneNumberRequest;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.VerifyCodeRequest;
import com.galvolin.ui.views.InputFieldView;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CheckPhoneNumberExistStage extends BaseStage {
	private InputFieldView inputView;
	/**
	 * Read once in onAttach and shown when the server reports that the number has no account.
	 */
	private String notExistMessage = null;

	@Override
	protected void goBack() {
		OriginalLoginActivity activity = (OriginalLoginActivity)getActivity();
		activity.closeCheckPhoneNumberStage();
	}

	@Override
	protected void reset() {
		inputView.setText("");
		super.reset();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getString needs an attached context, so the text is loaded here; the null check keeps a
		// later attach from reading it again.
		if (notExistMessage == null) {
			notExistMessage = getString(TR.string.gg_phone_number_not_exist);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(TR.layout.gg_check_phone_number_exist,
				null);

		view.findViewById(TR.id.gg_iv_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OriginalLoginActivity activity = (OriginalLoginActivity)getActivity();
						activity.closeCheckPhoneNumberStage();
					}
				});

		view.findViewById(TR.id.gg_iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the return button, which hands control back to the activity, this
						// goes through the base stage's close.
						close(true);
					}
				});

		inputView = new InputFieldView(view
				.findViewById(TR.id.gg_et_phone_number),
				view.findViewById(TR.id.gg_iv_phone_number_clear),
				view.findViewById(TR.id.gg_iv_phone_number_alert));

		/*
		 * 验证码
		 */
		view.findViewById(TR.id.gg_btn_verification).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Surrounding spaces are dropped before validation, so " 123 " is checked
						// and sent as "123".
						final String phoneNumber = inputView.getText().trim();
						if (!isValidPhoneNumber(phoneNumber)) {
							inputView.showAlert();
							return;
						}

						// The code request is nested in onPhoneNumberExists, so a code is only
						// sent once the server confirms the number is registered.
						new CheckPhoneNumberRequest(
								"0",
								phoneNumber) {

							@Override
							protected void onVerifyFailed(int errorCode, String message) {
								Debug.w("CheckPhoneNumberExistStage",
										"onVerifyFailed " + errorCode + " , "
												+ message);
								showError(message);
							}

							@Override
							protected void onCanRegister(String verifyCode,
									String hiddenMobile) {
								Debug.w("CheckPhoneNumberExistStage",
										"onCanRigister " + verifyCode + " , "
												+ hiddenMobile);
								// Being free to register means the number has no account here, so
								// the not-exist text is shown; the returned code and masked number
								// are only logged.
								showError(notExistMessage);
							}

							@Override
							protected void onPhoneNumberExists() {
								new VerifyCodeRequest(phoneNumber) {

									@Override
									protected void onSendFailed(int errorCode,
											String message) {
										showError(message);
									}

									@Override
									protected void onSendSuccess() {
										Bundle args = new Bundle();
										// VerificationCodeStage reads this "mobile" key and goes
										// straight back if it is absent.
										args.putString("mobile", phoneNumber);
										OriginalLoginActivity activity = (OriginalLoginActivity)getActivity();
										activity.showVerificationCodeStage(args);
									}
								}.connect();
							}

						}.connect();
					}
				});

		/*
		 * 联系客服
		 */
		view.findViewById(TR.id.gg_btn_contacts_customer_service)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Map<String, String> source = new HashMap<>();
						source.put("app_id", GalvolinController.getInstance().getAppId());
						source.put("channel_id", GalvolinController.getInstance().getChannelId());
						// The ids are encoded by NetworkUtil, then URL-encoded as the single value
						// of "a", giving a query of the form a=<encoded>&. If UTF-8 encoding
						// threw, the query would carry "a=" with no value.
						String dataStr = NetworkUtil.encodeParams(source);
						StringBuilder sb = new StringBuilder();
						sb.append("a").append("=");
						try {
							sb.append(URLEncoder.encode(dataStr, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						sb.append("&");
						Uri uri = Uri.parse(NetworkUtil.getServerUrl()+"/privacy/game_help?"+sb.toString());
						intent.setData(uri);
						startActivity(intent);
					}
				});

		return view;
	}
}
