/*
 * Exercises the stages shown in the login activity's stage container: phone-code login, stages
 * opened without a mobile, and password reset by phone. The helpers read the current stage
 * fragment, type into and click views by id (idling 50 ms after each click), wait for a toast
 * text, and assert a successful login from the shared loginEvents list. Each test sets screen
 * before using them.
 */
package com.galvolin.login;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.galvolin.SdkTestBase;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.entity.User;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.ui.origin.LoginStage;
import com.galvolin.ui.origin.OriginalLoginActivity;
import com.galvolin.ui.origin.RestorePasswordByPhoneNumberStage;
import com.galvolin.ui.origin.VerificationCodeStage;
import com.galvolin.utils.TR;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class StagesTest extends SdkTestBase {

    /**
     * Set by each test from openLogin; every helper reads it.
     */
    private OriginalLoginActivity screen;

    private Fragment stage() {
        return screen.getSupportFragmentManager().findFragmentById(TR.id.gg_stage_container);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle(50);
    }

    /**
     * Polls until the latest toast shows exactly this text.
     */
    private void toast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Expects the first recorded event to be a successful login for this user, and the activity to
     * have finished.
     */
    private void loggedIn(String userId) {
        waitUntil(() -> !loginEvents.isEmpty());
        UserLoginEvent event = (UserLoginEvent) loginEvents.get(0);
        assertEquals(0, event.getCode());
        assertEquals(userId, event.getUser().getUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneCodeLogin() {
        String id = server.addAccount("frank", "13800000001", "pw");
        initPlatform();
        User[] registered = {null};
        GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
            @Handle(UserRegisterEvent.class)
            private void onRegister(UserRegisterEvent event) {
                registered[0] = event.getUser();
            }
        });
        screen = openLogin();
        click(TR.id.gg_title_verify_login);
        // An unknown number gets a not-exist toast and stays on this stage; the registered number
        // then moves on to the code stage.
        type(TR.id.gg_et_phone_number, "13900000009");
        click(TR.id.gg_btn_verification);
        toast(screen.getString(TR.string.gg_phone_number_not_exist));
        type(TR.id.gg_et_phone_number, "13800000001");
        click(TR.id.gg_btn_verification);
        waitUntil(() -> stage() instanceof VerificationCodeStage);
        // an empty code only marks the field; resend stays usable
        click(TR.id.gg_btn_confirm);
        assertTrue(screen.findViewById(TR.id.gg_tv_resend).isClickable());
        // The real code is read from the server, and the wrong one is built from it: 000000, or
        // 111111 when 000000 is the real code.
        String code = server.getCode("13800000001");
        type(TR.id.gg_et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(TR.id.gg_btn_confirm);
        toast("wrong verification code");
        assertTrue(loginEvents.isEmpty());
        type(TR.id.gg_et_verify_code, code);
        click(TR.id.gg_btn_confirm);
        loggedIn(id);
        // Logging in by code also fires a register event for the same user, caught by the handler
        // above.
        assertEquals(id, registered[0].getUserId());
    }

    /** A code stage given no mobile goes back to the login stage; its shared timer is not made yet. */
    @Test
    public void stagesWithoutMobileGoBack() {
        initPlatform();
        screen = openLogin();
        // Both stages keep their timers in static fields; clearing them gives each stage the state
        // it has before any timer has been made.
        ReflectionHelpers.setStaticField(VerificationCodeStage.class, "countDownTimer", null);
        ReflectionHelpers.setStaticField(RestorePasswordByPhoneNumberStage.class, "codeTimer", null);
        for (Fragment next : new Fragment[] {new VerificationCodeStage(), new RestorePasswordByPhoneNumberStage()}) {
            // An empty Bundle carries no mobile, so each stage should send the user back to
            // LoginStage.
            next.setArguments(new Bundle());
            screen.getSupportFragmentManager().beginTransaction()
                    .replace(TR.id.gg_stage_container, next).addToBackStack(null).commit();
            idle(50);
            assertTrue(stage() instanceof LoginStage);
        }
        // Going back this way must leave the activity open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void passwordResetByPhone() {
        String id = server.addAccount("gina", "13800000002", "old");
        initPlatform();
        screen = openLogin();
        // the reset needs a mobile in the first field
        type(TR.id.gg_et_username, "gina");
        // The refusal shows only as the user-name alert icon turning visible.
        click(TR.id.gg_btn_forget_password);
        assertEquals(View.VISIBLE, screen.findViewById(TR.id.gg_iv_username_alert).getVisibility());
        type(TR.id.gg_et_username, "13800000002");
        click(TR.id.gg_btn_forget_password);
        assertTrue(stage() instanceof RestorePasswordByPhoneNumberStage);
        click(TR.id.gg_btn_get_validate_code);
        waitUntil(() -> server.getCode("13800000002") != null);
        type(TR.id.gg_et_verify_code, server.getCode("13800000002"));
        type(TR.id.gg_et_password, "new1");
        click(TR.id.gg_btn_confirm);
        loggedIn(id);
        // After the reset, the login request still names the account by its user name, not by its
        // mobile.
        assertEquals("gina", server.lastParams("/api/usercenter/login").get("username"));
        // the old password no longer works
        loginEvents.clear();
        screen = openLogin();
        type(TR.id.gg_et_username, "gina");
        type(TR.id.gg_et_password, "old");
        click(TR.id.gg_btn_login);
        toast("wrong user name or password");
        assertTrue(loginEvents.isEmpty());
    }
}
