/*
 * Builds the small popup menu shown from the floating badge, with a user-center entry and a logout
 * entry. The constructor inflates the layout, sizes the window to content width and a fixed 40 dp
 * height, and reads the active user's id and token once, at build time. Both click handlers act
 * and then dismiss the badge window and this popup; logout also dispatches an account event and
 * stops the heartbeat.
 */
package com.galvolin.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.event.AccountEvent;
import com.galvolin.ui.user.OriginalUserCenterWebActivity;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DensityUtil;
import com.galvolin.utils.TR;

/**
 * 悬浮球弹出的菜单窗口
 */
public class FloatPopupItem extends PopupWindow {

    TextView userCenterView, logoutView;
    /**
     * Static, so it applies to every popup built after it is set; when true the inflated root gets
     * the rounded background drawable.
     */
    public static boolean roundedBackground = false;

    public FloatPopupItem(final Context context) {

        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(TR.layout.gg_float_layout_item, null);
        if (roundedBackground) {
            linearLayout.setBackgroundResource(TR.drawable.gg_icon_float_background_rl);
        }
        setContentView(linearLayout);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(DensityUtil.dp2px(40));
        // A background drawable is set so that outside touches can dismiss the window; transparent
        // keeps the layout's own look.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        // With no signed-in user the constructor stops here: neither click listener is attached
        // and the content view is not measured.
        if (GalvolinController.getInstance().getUserSession().getActiveUser() == null) {
            return;
        }
        // Id and token are captured now, so the click handler does not see a later session change.
        final String userId = GalvolinController.getInstance().getUserSession().getActiveUser().getUserId();
        final String token = GalvolinController.getInstance().getUserSession().getActiveUser().getToken();
        userCenterView = linearLayout.findViewById(TR.id.gg_tx_float_user_center);
        userCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //唤起原始用户中心
                    Intent intent = new Intent(context, OriginalUserCenterWebActivity.class);
                    // The context may not be an Activity, so a new-task flag is needed to start an
                    // activity from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("screen_orientation", GalvolinController.getInstance().getScreenOrientation());
                    intent.putExtra("userId", userId);
                    intent.putExtra("loginToken", token);
                    context.startActivity(intent);
                FloatingBadgeWindow.getInstance().dismiss();
                FloatPopupItem.this.dismiss();
            }
        });

        logoutView = linearLayout.findViewById(TR.id.gg_tx_float_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the event dispatch, dismissals or heartbeat stop is logged
                // and swallowed, and the steps after the failing one are skipped.
                try {
                    GalvolinController.getInstance().getEventManager()
                            .dispatchEvent(new AccountEvent(2));
                    FloatingBadgeWindow.getInstance().dismiss();
                    FloatPopupItem.this.dismiss();
                    GalvolinController.getInstance().heartBeat.stop();
                } catch (Exception e) {
                    Debug.w("FloatPopupItem", "FloatPopupItem account ahange Failure ");
                    Debug.w(e);
                }
            }
        });
        //先计算大小，以能正确的显示最后在固定
        getContentView().measure(0, 0);
    }
}
