package com.galvolin.engine.manager.impl;

import android.content.Context;

import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.service.FloatingBadgeWindow;

/**
 * The floating ball. Call on the main thread.
 */
public class ToolBarManagerImpl extends AbstractToolBarManager {

    public ToolBarManagerImpl(Context context) {
    }

    @Override
    public void show() {
        FloatingBadgeWindow.getInstance().show();
    }

    @Override
    public void hide() {
        FloatingBadgeWindow.getInstance().hide();
    }

    /**
     * GalvolinPlatform.release releases the window itself right after this.
     */
    @Override
    public void release() {
        hide();
    }
}
