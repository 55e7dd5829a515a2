/*
 * Shows an exit confirmation dialog and reports the user's choice through ExitCallback.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galvolin.utils.TR;

/**
 * 退出确认框
 */
public class ExitDialog {

    public interface ExitCallback {
        void onExitConfirmed();

        void onExitCanceled();
    }

    /**
     * Each call builds and shows a new dialog on the given activity. The confirm button calls
     * onExitConfirmed, while the cancel button and a cancel by back key or outside touch call
     * onExitCanceled, so each dialog reports at most one answer.
     */
    public void exit(Activity activity, final ExitCallback callback) {
        new AlertDialog.Builder(activity).setTitle(TR.string.tivic_exit_title)
                .setPositiveButton(TR.string.tivic_exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirmed();
                    }
                })
                .setNegativeButton(TR.string.tivic_exit_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Buttons dismiss the dialog rather than cancel it, so this listener only
                        // runs for a back key or outside touch and never adds a second call after
                        // a button.
                        callback.onExitCanceled();
                    }
                }).create().show();
    }
}
