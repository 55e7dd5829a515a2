/*
 * Lets a user whose mobile number arrives in the fragment arguments set a new password with an SMS
 * verification code, then logs them straight in. The get-code button sends a code request and,
 * only when the send succeeds, starts a shared countdown that disables the button and shows the
 * seconds left until onFinish re-enables it. Confirm checks the trimmed code and password and
 * sends the reset request. On success, the username and password the server returns go into a
 * password login, whose success is reported to the controller before the stage closes. The
 * countdown is cancelled both in goBack and when the view is destroyed.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.network.PasswordLoginRequest;
import com.galvolin.network.RestorePasswordRequest;
import com.galvolin.network.VerifyCodeRequest;
import com.galvolin.ui.views.InputFieldView;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

/**
 * 使用手机号码重置密码的界面
 */

public class RestorePasswordByPhoneNumberStage extends BaseStage {

    @Override
    protected void goBack() {
        // codeTimer stays null until onCreateView first runs, hence the check before cancelling.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        ((OriginalLoginActivity)getActivity()).showPreviousStage();
    }

    @Override
    protected void reset() {
        // Both input fields are emptied before the base reset runs.
        verifyCodeInput.setText("");
        passwordInput.setText("");
        super.reset();
    }

    private InputFieldView verifyCodeInput;
    private InputFieldView passwordInput;

    private ImageView eyeToggle;
    private TextView getCodeButton;
    /**
     * Starts true; while it is true, a tap on the eye shows the password as plain text, and each
     * tap flips it, so taps alternate between shown and masked.
     */
    private Boolean passwordVisible = true;
    private String mobile;

    /**
     * Static, so one countdown is shared by every instance of this stage; each onCreateView
     * replaces it, and its callbacks write to the getCodeButton of the instance that built it.
     */
    private static VerifyCodeTimer codeTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every request below sends this number, read from the arguments under the key mobile.
        mobile = getArguments().getString("mobile");

        if (mobile == null) {
            goBack();
        }

        // 60000 ms in total with a tick every 1000 ms, so the button counts down for about 60
        // seconds.
        codeTimer = new VerifyCodeTimer(60000, 1000);

        final View view = inflater.inflate(TR.layout.gg_restore_password, null);

        view.findViewById(TR.id.gg_iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity)getActivity()).showPreviousStage();
            }
        });

        view.findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });

        // Each InputFieldView wraps a text field with its clear and alert icons; showAlert is
        // called on the one that fails validation.
        verifyCodeInput = new InputFieldView(
                view.findViewById(TR.id.gg_et_verify_code),
                view.findViewById(TR.id.gg_iv_verify_code_clear),
                view.findViewById(TR.id.gg_iv_verify_code_alert)
        );

        passwordInput = new InputFieldView(
                view.findViewById(TR.id.gg_et_password),
                view.findViewById(TR.id.gg_iv_password_clear),
                view.findViewById(TR.id.gg_iv_password_alert)
        );

        getCodeButton = view.findViewById(TR.id.gg_btn_get_validate_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codeTimer.cancel(); // 先停止计时之后再尝试发送
                new VerifyCodeRequest(mobile){

                    @Override
                    protected void onSendFailed(int errorCode, String errorMessage) {
                        showError(errorMessage);
                    }

                    @Override
                    protected void onSendSuccess() {
                        // The countdown starts only after the send succeeds, so a failed send
                        // leaves the button enabled for another try.
                        codeTimer.start();
                    }
                }.connect();
            }
        });

        final EditText passwordEditText = view.findViewById(TR.id.gg_et_password);

        eyeToggle = view.findViewById(TR.id.gg_iv_eye);

        eyeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    //设置EditText文本为可见的
                    eyeToggle.setBackgroundResource(TR.drawable.gg_ui_eye);
                    // HideReturnsTransformationMethod shows the characters unmasked;
                    // PasswordTransformationMethod below masks them again.
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    //设置EditText文本为隐藏的
                    eyeToggle.setBackgroundResource(TR.drawable.gg_ui_eye_not_click);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordVisible = !passwordVisible;
            }
        });

        view.findViewById(TR.id.gg_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so leading or trailing spaces never reach the server.
                String verifyCode = verifyCodeInput.getText().trim();
                String password = passwordInput.getText().trim();

                // 检查数据
                if (!isValidVerifyCode(verifyCode)) {
                    // Checks stop at the first invalid field, code before password, so only one
                    // alert shows per tap.
                    verifyCodeInput.showAlert();
                    return;
                }
                if (!isPasswordValid(password)) {
                    passwordInput.showAlert();
                    return;
                }

                // 开始重置密码请求
                new RestorePasswordRequest(mobile, verifyCode, password) {
                    @Override
                    protected void onRestoreFailed(int errorCode, String errorMessage) {
                        showError(errorMessage);
                    }

                    // The login uses the username and password passed to this callback, which
                    // shadow the locals typed by the user.
                    @Override
                    protected void onRestoreSuccess(String username, String password) {
                        // 重置成功以后尝试登录
                        new PasswordLoginRequest(username, password) {
                            @Override
                            protected void onLoginSuccess(String mobileOrEmpty, String usernameOrEmpty, String password, String userId, String displayName, String loginToken) {
                                // The controller gets every field returned by the login before the
                                // stage closes with close(false).
                                GalvolinController.getInstance().notifyNormalLoginSuccess(mobileOrEmpty, usernameOrEmpty, password, userId, displayName, loginToken);
                                close(false);
                            }

                            @Override
                            protected void onLoginFailed(int errorCode, String errorMessage) {
                                showError(errorMessage);
                            }
                        }.connect();
                    }
                }.connect();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The shared timer stops with the view it writes to.
        codeTimer.cancel();
        super.onDestroyView();
    }

    class VerifyCodeTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Debug.d("RestorePasswordByPhoneNumberStage", "onFinish ");
            // Runs when the 60 seconds have elapsed, restoring the button's enabled state and its
            // original label.
            getCodeButton.setEnabled(true);
            getCodeButton.setText(TR.string.gg_get_verify_code);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Debug.d("RestorePasswordByPhoneNumberStage", "onTick " + millisUntilFinished);
            // Disabling on every tick keeps the button locked for the whole countdown.
            getCodeButton.setEnabled(false);
            // Integer division truncates: 45300 ms left shows as 45 s.
            getCodeButton.setText(millisUntilFinished/1000 + " s");
        }
    }

}
