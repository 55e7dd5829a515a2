/*
 * Runs the SDK login flow as stages swapped inside one container. onCreate registers a login
 * listener with the controller's event manager and adds LoginStage only on a fresh start.
 * showStage pushes later stages onto the back stack, and showPreviousStage pops them; once none
 * remain, it closes the screen as a user cancel. The listener finishes the activity on a login
 * event with code 0, and onDestroy removes the listener that onCreate added.
 */
package com.galvolin.ui.origin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.Handle;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.utils.TR;

/**
 * The SDK's login screen: its stages form a back stack in gg_stage_container, starting with
 * LoginStage.
 */
public class OriginalLoginActivity extends FragmentActivity {

	/**
	 * A login that passes by any path (web login and captcha included) ends the screen.
	 */
	private final EventHandler loginHandler = new EventHandler() {
		@Handle(UserLoginEvent.class)
		private void onLogin(UserLoginEvent event) {
			// Code 1, dispatched by close(true), is ignored here because close already calls
			// finish itself.
			if (event.getCode() == 0) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TR.layout.gg_stage_layout);
		GalvolinController.getInstance().getEventManager().registerEventHandler(loginHandler);
		// A restored activity gets its fragments back from saved state, so adding LoginStage again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(TR.id.gg_stage_container, new LoginStage()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		GalvolinController.getInstance().getEventManager().unregisterEventHandler(loginHandler);
		super.onDestroy();
	}

	void showStage(BaseStage stage, Bundle args) {
		stage.setArguments(args);
		// Replacing and adding to the back stack lets popBackStack bring back the stage that was
		// shown before.
		getSupportFragmentManager().beginTransaction()
				.replace(TR.id.gg_stage_container, stage).addToBackStack(null).commit();
	}

	public void showVerificationCodeStage(Bundle args) {
		showStage(new VerificationCodeStage(), args);
	}

	public void closeCheckPhoneNumberStage() {
		showPreviousStage();
	}

	public void closeVerificationCodeStage() {
		showPreviousStage();
	}

	public void showPreviousStage() {
		// An empty back stack means the first stage is showing, so going back leaves the screen
		// and tells the game it was cancelled.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			close(true);
		}
	}

	@Override
	public void onBackPressed() {
		((BaseStage) getSupportFragmentManager().findFragmentById(TR.id.gg_stage_container)).goBack();
	}

	/**
	 * Closed by the user, the game gets UserLoginEvent code 1 with no user.
	 */
	void close(boolean byUser) {
		// close(false) finishes without dispatching any event to the game.
		if (byUser) {
			GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
		}
		finish();
	}
}
