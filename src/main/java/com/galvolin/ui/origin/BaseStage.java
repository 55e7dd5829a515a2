package com.galvolin.ui.origin;

import android.support.v4.app.Fragment;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.VerifyUtil;

/**
 * One step of the login screen, shown by OriginalLoginActivity.
 */
public class BaseStage extends Fragment {

	/**
	 * The back key and return icon: one stage back; from the first stage the screen closes.
	 */
	protected void goBack() {
		((OriginalLoginActivity) getActivity()).showPreviousStage();
	}

	/**
	 * Stages empty their own fields here; close calls it before the screen goes.
	 */
	protected void reset() {
	}

	/**
	 * byUser is true when the user closes the screen without logging in.
	 */
	protected void close(boolean byUser) {
		reset();
		((OriginalLoginActivity) getActivity()).close(byUser);
	}

	protected void showError(String message) {
		GalvolinController.getInstance().showToast(message);
	}

	protected boolean isValidPhoneNumber(String mobile) {
		return VerifyUtil.checkCode(mobile) == null;
	}

	protected boolean isValidVerifyCode(String code) {
		return VerifyUtil.notEmpty(code);
	}

	protected boolean isPasswordValid(String password) {
		return VerifyUtil.notEmpty(password);
	}
}
