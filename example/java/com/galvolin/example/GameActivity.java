/*
 * Starts the SDK from onCreate, requests a login only once init reports SUCCESS, and finishes only
 * when the SDK's exit callback reports code 0. Each lifecycle and result callback calls super
 * first and then the GalvolinPlatform method of the same name, so the SDK sees the activity's
 * states in the order Android delivers them.
 */
package com.galvolin.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.event.ExitEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.UserLoginHandler;

/**
 * The game's part, and no more: the activity that the string tivic_main_activity names. It starts the SDK,
 * asks for a login once init succeeds, forwards its lifecycle and prints what its callbacks receive.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init reports back asynchronously; nothing else in onCreate depends on it having
        // finished.
        GalvolinPlatform.init(this, new GalvolinPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int statusCode) {
                System.out.println("[game] init complete: " + statusCode);
                // SUCCESS is the status constant that the callback type provides; any other status
                // only prints and does not log in.
                if (statusCode == SUCCESS) {
                    // The activity is passed on, so the login flow can start from it.
                    GalvolinPlatform.requestLogin(GameActivity.this, new UserLoginHandler() {
                        @Override
                        public void onUserLogin(UserLoginEvent event) {
                            System.out.println("[game] login: code=" + event.getCode() + " user="
                                    + (event.getUser() == null ? null : event.getUser().getUserId()));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity by itself; the decision is left to the exit callback.
        GalvolinPlatform.exit(this, new ExitHandler() {
            @Override
            public void onExit(ExitEvent event) {
                System.out.println("[game] exit: " + event.getCode());
                // Only code 0 finishes; any other code leaves the activity open.
                if (event.getCode() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        GalvolinPlatform.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GalvolinPlatform.onActivityResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GalvolinPlatform.onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GalvolinPlatform.onActivityStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GalvolinPlatform.onActivityRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GalvolinPlatform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GalvolinPlatform.onActivityNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GalvolinPlatform.onActivityConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results reach the SDK here, including those AndroidHost delivers after a
        // permission request.
        GalvolinPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded as well, so the SDK learns when the window gains or loses
        // focus.
        GalvolinPlatform.onWindowFocusChanged(hasFocus);
    }
}
