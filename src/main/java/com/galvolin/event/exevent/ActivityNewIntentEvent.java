/*
 * Wraps the Intent passed in, keeping the same reference rather than a copy.
 */
package com.galvolin.event.exevent;

import android.content.Intent;

public class ActivityNewIntentEvent {

    private final Intent intent;

    public ActivityNewIntentEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
