/*
 * The first step of the login screen. The login button checks that account and password are not
 * empty, sends a PasswordLoginRequest, and on success passes the returned identity to the
 * controller and closes the screen as not closed by the user. Other taps open the code-login
 * stage, the password-reset stage for the typed mobile, or a WebLoginActivity for qq or weibo.
 */
package com.galvolin.ui.origin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.PasswordLoginRequest;
import com.galvolin.ui.views.InputFieldView;
import com.galvolin.ui.web.WebLoginActivity;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

/**
 * The first stage: password login with a user name or mobile, and the ways to the other logins.
 */
public class LoginStage extends BaseStage {
	/**
	 * Each InputFieldView pairs a field with its clear and alert icons, and showAlert marks a
	 * field that failed a check.
	 */
	private InputFieldView accountInput;
	private InputFieldView passwordInput;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout params set on the layout's root view are not
		// applied.
		View view = inflater.inflate(TR.layout.gg_login_stage, null);

		// The account field offers the session's earlier user names as completions.
		accountInput = new InputFieldView(view.findViewById(TR.id.gg_et_username),
				view.findViewById(TR.id.gg_iv_username_clear),
				view.findViewById(TR.id.gg_iv_username_alert));
		((AutoCompleteTextView) view.findViewById(TR.id.gg_et_username)).setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_dropdown_item_1line, GalvolinController.getInstance().getUserSession().getHistoryUserNames()));
		passwordInput = new InputFieldView(view.findViewById(TR.id.gg_et_password),
				view.findViewById(TR.id.gg_iv_password_clear),
				view.findViewById(TR.id.gg_iv_password_alert));

		view.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing true tells the activity that the user left without logging in.
				close(true);
			}
		});

		view.findViewById(TR.id.gg_btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed but the password is taken as typed, so spaces in a
				// password are kept.
				String account = accountInput.getText().trim();
				String password = passwordInput.getText();
				// The account is checked before the password, so each tap shows at most one alert.
				if (!VerifyUtil.notEmpty(account)) {
					accountInput.showAlert();
					return;
				}
				if (!isPasswordValid(password)) {
					passwordInput.showAlert();
					return;
				}
				new PasswordLoginRequest(account, password) {
					@Override
					protected void onLoginSuccess(String mobileOrEmpty, String usernameOrEmpty,
							String password, String userId, String displayName, String loginToken) {
						GalvolinController.getInstance().notifyNormalLoginSuccess(mobileOrEmpty,
								usernameOrEmpty, password, userId, displayName, loginToken);
						// Runs only after the controller has been given the new user, and passes
						// false because the close follows a login.
						close(false);
					}

					@Override
					protected void onLoginFailed(int errorCode, String reason) {
						// On failure the stage stays open and the reason is shown as a toast.
						showError(reason);
					}
				}.connect();
			}
		});

		view.findViewById(TR.id.gg_title_verify_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OriginalLoginActivity) getActivity()).showStage(new CheckPhoneNumberExistStage(), null);
			}
		});

		// The reset stage takes the mobile typed in the first field.
		view.findViewById(TR.id.gg_btn_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the account field must hold a valid mobile, not a user name, or the field
				// is marked and no stage opens.
				String mobile = accountInput.getText().trim();
				if (!isValidPhoneNumber(mobile)) {
					accountInput.showAlert();
					return;
				}
				Bundle args = new Bundle();
				args.putString("mobile", mobile);
				((OriginalLoginActivity) getActivity()).showStage(new RestorePasswordByPhoneNumberStage(), args);
			}
		});

		// Each web login button's tag names its service, "qq" or "weibo".
		View.OnClickListener webLogin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebLoginActivity.class);
				intent.putExtra("service", (String) v.getTag());
				// The controller's current screen orientation is passed along as an extra.
				intent.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
				startActivity(intent);
			}
		};
		// Each button is found by its tag, so the layout must tag them qq and weibo for these
		// calls to find them.
		view.findViewWithTag("qq").setOnClickListener(webLogin);
		view.findViewWithTag("weibo").setOnClickListener(webLogin);

		return view;
	}
}
