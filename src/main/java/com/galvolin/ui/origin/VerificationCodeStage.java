/*
 * Lets the user enter the code sent to the number passed in as "mobile" and completes phone
 * registration. Opening the view starts a one-minute countdown on the resend label, which stays
 * disabled until the count ends; tapping it then asks for a new code and restarts the count on
 * success. Confirm checks the code locally, registers the number with the code and the password
 * argument, then logs in with the credentials the server returns, telling the controller after
 * each step and closing the stage at the end. A link opens the policy page outside the app.
 */
package com.galvolin.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.NetworkUtil;
import com.galvolin.network.PasswordLoginRequest;
import com.galvolin.network.PhoneRegisterRequest;
import com.galvolin.network.VerifyCodeRequest;
import com.galvolin.ui.views.InputFieldView;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VerificationCodeStage extends BaseStage {

	/**
	 * Static, so one timer is shared by all instances. Each onCreateView replaces it, and goBack
	 * and onDestroyView cancel it.
	 */
	private static ResendCountDownTimer countDownTimer;

	/**
	 * Shows the countdown and, once it ends, acts as the resend button; the timer toggles its
	 * enabled state and setResendDisabled its clickable state.
	 */
	private TextView resendView;
	private TextView confirmView;
	private InputFieldView codeInput;

	/**
	 * Both come from the arguments; the password is passed to registration exactly as read.
	 */
	private String mobile;
	private String password;
	private String notExistMessage = null;

	/**
	 * True makes resend not clickable. It is posted to the UI thread because network callbacks
	 * call it. It does nothing once the fragment is detached.
	 */
	private void setResendDisabled(final boolean disabled) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resendView.setClickable(!disabled);
				}
			});
		}
	}



	@Override
	protected void goBack() {
		// The timer is stopped before the activity closes this stage, so no tick writes to a label
		// that is going away.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		OriginalLoginActivity activity = (OriginalLoginActivity)getActivity();
		activity.closeVerificationCodeStage();
	}

	@Override
	protected void reset() {
		codeInput.setText("");
		super.reset();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (notExistMessage == null) {
			notExistMessage = getString(TR.string.gg_phone_number_not_exist);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a "mobile" argument the stage goes straight back and builds no view.
		Bundle bundle = getArguments();
		mobile = bundle.getString("mobile");
		password = bundle.getString("password");
		if (mobile == null) {
			goBack();
			return null;
		}
		// Each new view starts a fresh 60 second countdown with one tick a second, replacing
		// whatever timer the static field held.
		countDownTimer = new ResendCountDownTimer(60000, 1000);
		countDownTimer.start();
		View view = inflater.inflate(TR.layout.gg_verification_code, null);

		/*
		 * 返回
		 */
		view.findViewById(TR.id.gg_iv_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OriginalLoginActivity activity = (OriginalLoginActivity)getActivity();
						activity.closeVerificationCodeStage();
					}
				});

		view.findViewById(TR.id.gg_iv_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close(true);
					}
				});

		/*
		 * 重新获取
		 */
		resendView = view.findViewById(TR.id.gg_tv_resend);
		resendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown is cancelled while a new code is requested and restarted from a
				// full 60 seconds only when the send succeeds.
				countDownTimer.cancel();
				new VerifyCodeRequest(mobile) {

					@Override
					protected void onSendFailed(int errorCode, String message) {
						showError(message);
					}

					@Override
					protected void onSendSuccess() {
						countDownTimer.start();
					}
				}.connect();
			}
		});

		/* 
		 * 验证码
		 */
		codeInput = new InputFieldView(view
				.findViewById(TR.id.gg_et_verify_code),
				view.findViewById(TR.id.gg_iv_verify_code_clear),
				view.findViewById(TR.id.gg_iv_verify_code_alert));

		/*
		 * 确定
		 */
		confirmView = view.findViewById(TR.id.gg_btn_confirm);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Resend is blocked while the code is checked and registration and login run; the
				// invalid code case, each failure callback and the final success all release it
				// again.
				setResendDisabled(true);
				final String code = codeInput.getText().trim();
				if (!isValidVerifyCode(code)) {
					codeInput.showAlert();
					setResendDisabled(false);
					return;
				}
				// Registration comes first; on success the new account is announced, then logged
				// in with the login name and password the server returned, not anything typed
				// here.
				new PhoneRegisterRequest(mobile, code, password) {

					@Override
					protected void onRegisterFailed(int errorCode, String message) {
						setResendDisabled(false);
						showError(message);
					}

					@Override
					protected void onRegisterSuccess(String userId,
									 String nickname, String loginName, String loginPassword) {
						GalvolinController.getInstance().notifyRegisterSuccess(
								userId, nickname, null);
						new PasswordLoginRequest(loginName, loginPassword) {

									@Override
									protected void onLoginFailed(int errorCode,
											String message) {
										setResendDisabled(false);
										showError(message);
									}

									@Override
									protected void onLoginSuccess(String mobileOrEmpty,
											String usernameOrEmpty, String password,
											String userId, String displayName, String loginToken) {
										GalvolinController.getInstance().notifyNormalLoginSuccess(
												mobileOrEmpty, usernameOrEmpty, password,
												userId, displayName, loginToken);
										setResendDisabled(false);
										// Closes with false only after the login has been reported
										// to the controller.
										VerificationCodeStage.this.close(false);
									}

								}.connect();
					}
				}.connect();
			}
		});

		/*
		 * 发送验证码的说明
		 */
		TextView phoneNumberCheckTextView = view
				.findViewById(TR.id.gg_tv_check_verification_code_mobile);
		// Shows the number in groups of three, four and the rest, so "12345678901" reads
		// "123-4567-8901"; the number needs at least seven characters for these substrings.
		phoneNumberCheckTextView.setText(mobile.substring(0, 3) + "-"
				+ mobile.substring(3, 7) + "-" + mobile.substring(7));

		// Opens the policy page in an outside app, with the app and channel ids encoded the same
		// way as for the other server pages.
		view.findViewById(TR.id.gg_tx_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Map<String, String> source = new HashMap<>();
				source.put("app_id", GalvolinController.getInstance().getAppId());
				source.put("channel_id", GalvolinController.getInstance().getChannelId());
				String dataStr = NetworkUtil.encodeParams(source);
				StringBuilder sb = new StringBuilder();
				sb.append("a").append("=");
				try {
					sb.append(URLEncoder.encode(dataStr, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("&");
				Uri uri = Uri.parse(NetworkUtil.getServerUrl()+"/privacy/game_policy?"+sb.toString());
				intent.setData(uri);
				VerificationCodeStage.this.startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		// The shared timer stops with the view it writes to.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * An inner class, so each timer writes to the resend label of the stage that created it.
	 */
	class ResendCountDownTimer extends CountDownTimer {

		public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
			// When the count runs out, the label is enabled again and shows its get-code text.
			resendView.setEnabled(true);
			resendView.setText(TR.string.gg_get_verify_code);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Debug.d("RestorePasswordByPhoneNumberStage", "onTick "
					+ millisUntilFinished);
			resendView.setEnabled(false);
			// Whole seconds left, rounded down by integer division: 45300 ms shows "45 s".
			resendView.setText((millisUntilFinished / 1000) + " s");
		}
	}
}
