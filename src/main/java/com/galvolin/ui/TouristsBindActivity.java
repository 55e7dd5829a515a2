/*
 * Lets the logged-in guest account attach a mobile number. One button asks for an SMS code, and
 * the other sends the mobile and typed code with the active user's id and token as a
 * BindPhoneRequest. Both paths check the mobile the same way and show any error as a toast. A
 * successful bind dispatches a CheckUserTypeEvent and closes the screen, while a failure leaves it
 * open.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.CheckUserTypeEvent;
import com.galvolin.network.BindPhoneRequest;
import com.galvolin.network.VerifyCodeRequest;
import com.galvolin.utils.TR;
import com.galvolin.utils.VerifyUtil;

/**
 * 游客账号绑定手机号
 */
public class TouristsBindActivity extends Activity {

    private EditText phoneInput;
    private EditText codeInput;

    // 手机号无误时返回它，否则提示并返回 null
    private String checkedMobile() {
        // VerifyUtil.checkCode gives an error message for a rejected number and null for an
        // accepted one, which is what the branch below relies on.
        String mobile = phoneInput.getText().toString().trim();
        String error = VerifyUtil.checkCode(mobile);
        if (error != null) {
            GalvolinController.getInstance().showToast(error);
            return null;
        }
        return mobile;
    }

    private void sendCode() {
        String mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        // The success callback is empty, so only a failed send is shown, as the server's message.
        new VerifyCodeRequest(mobile) {
            @Override
            protected void onSendFailed(int errorCode, String message) {
                GalvolinController.getInstance().showToast(message);
            }

            @Override
            protected void onSendSuccess() {
            }
        }.connect();
    }

    private void bind() {
        String mobile = checkedMobile();
        if (mobile == null) {
            return;
        }
        String code = codeInput.getText().toString().trim();
        // Only emptiness is checked here, and whether the code is right is left to the server.
        if (code.length() == 0) {
            GalvolinController.getInstance().showToast(getString(TR.string.tivic_code_blank));
            return;
        }
        // The bind uses the session's current user id and token, so this screen needs a logged-in
        // user.
        User user = GalvolinController.getInstance().getUserSession().getActiveUser();
        new BindPhoneRequest(user.getUserId(), user.getToken(), mobile, code) {
            @Override
            protected void onBindSuccess() {
                // 绑定后与无需再绑定的账号相同
                GalvolinController.getInstance().getEventManager().dispatchEvent(new CheckUserTypeEvent(0, 1, null));
                finish();
            }

            @Override
            protected void onBindFailed(int errorCode, String reason) {
                // reason is the server's msg, or null when the answer had none.
                GalvolinController.getInstance().showToast(reason);
            }
        }.connect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_tourist_bind);
        phoneInput = findViewById(TR.id.gg_et_phone_number);
        codeInput = findViewById(TR.id.gg_et_bind_verify_code);
        findViewById(TR.id.gg_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing sends no event, unlike a successful bind.
                finish();
            }
        });
        findViewById(TR.id.gg_tv_get_validate_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(TR.id.gg_bt_tourist_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
    }
}
