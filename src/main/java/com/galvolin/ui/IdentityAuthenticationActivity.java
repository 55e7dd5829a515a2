/*
 * Collects a real name and an 18-character ID number, checks them on the device, and submits them
 * as extras of an AdultCheckRequest with source "CP". The outcome reaches the rest of the engine
 * as an IdentityEvent through the event manager: the age on success, a parse failure, or a close.
 * A server failure only shows a toast and keeps the screen open for another try.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.IdentityEvent;
import com.galvolin.network.AdultCheckRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证：姓名和身份证号随 AdultCheckRequest 的 extras 提交。
 * IdentityEvent 状态：0 成功，1 失败，2 关闭。
 */
public class IdentityAuthenticationActivity extends Activity {

    private EditText nameInput;
    private EditText idInput;

    /**
     * Listeners read status 0 with the age as code, status 1 with an error code and message, or
     * status 2 when the screen is closed.
     */
    private void dispatchIdentity(int status, int code, String msg) {
        GalvolinController.getInstance().getEventManager().dispatchEvent(new IdentityEvent(status, code, msg));
    }

    private void close() {
        // Both the close button and the back key come here, so a close always reports status 2
        // with code -212 before the activity finishes.
        dispatchIdentity(2, -212, null);
        finish();
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        String idNumber = idInput.getText().toString().trim();
        // Checks stop at the first problem, so each tap shows at most one toast.
        if (name.length() == 0) {
            GalvolinController.getInstance().showToast(getString(TR.string.tivic_please_enter_name));
            return;
        }
        if (idNumber.length() == 0) {
            GalvolinController.getInstance().showToast(getString(TR.string.tivic_please_enter_id_number));
            return;
        }
        // Accepts 17 digits followed by a digit, X or x. For example, 17 digits plus x passes,
        // while 17 digits alone or 18 characters with a letter inside fail. Only the shape is
        // checked here.
        if (!idNumber.matches("\\d{17}[\\dXx]")) {
            GalvolinController.getInstance().showToast(getString(TR.string.tivic_id_card_format_error));
            return;
        }
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("real_name", name);
        extras.put("id_number", idNumber);
        new AdultCheckRequest("CP", extras) {
            @Override
            protected void onFailure(int errorCode, JSONObject data, String info) {
                // The screen stays open on failure so the user can fix the fields and submit
                // again.
                GalvolinController.getInstance().showToast(info);
            }

            @Override
            protected void onSuccess(JSONObject data) {
                try {
                    // The age read from data becomes the event's code. A missing or non-integer
                    // age goes to the catch instead.
                    dispatchIdentity(0, data.getInt("age"), null);
                } catch (JSONException e) {
                    Debug.e(e);
                    // Either branch finishes the screen afterwards, so the answer is reported only
                    // once.
                    dispatchIdentity(1, 6, "onAntiAddictioSuccess  JSONException");
                }
                finish();
            }
        }.connect();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button, so listeners still receive the closed event.
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TR.layout.gg_identity_authentication);
        nameInput = findViewById(TR.id.gg_et_identity_authentication_username);
        idInput = findViewById(TR.id.gg_et_identity_authentication_id);
        findViewById(TR.id.gg_btn_identity_authentication_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        findViewById(TR.id.gg_btn_identity_authentication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
}
