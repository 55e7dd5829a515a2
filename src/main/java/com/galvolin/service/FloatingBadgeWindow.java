/*
 * Shows a draggable floating ball in a PopupWindow over the active activity, with a badge for the
 * controller's unread count and a menu popup that a tap opens or closes. The touch interceptor
 * moves the ball with the finger, snaps it to the nearer side on release and saves its position in
 * the "GAVEGAME_COORDONATES" preferences. It also schedules a message that, five seconds later,
 * closes the menu and shrinks the ball to half size against the edge. show() reads the saved
 * position, or the controller's preferred side and height when none is saved, and rebuilds the
 * shared static instance before showing it. The fields expanded and leftSide carry menu and side
 * state between touch events, the handler and showMenu.
 */
package com.galvolin.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.DensityUtil;
import com.galvolin.utils.TR;

public class FloatingBadgeWindow extends PopupWindow {
	private float windowX, windowY;// 记录控制小球的位置
	private float touchRawX, touchRawY;// 记录手机触摸位置
	TextView badgeText = null; // 显示未读消息条数的view
	/**
	 * Edge length of the ball in pixels; the collapsed ball uses half of it.
	 */
	private int size = DensityUtil.dp2px(40);
	private int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels; // 手机屏幕宽度
	private int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels; // 手机屏幕高度
	/**
	 * Shared window: getInstance creates it lazily, show() replaces it with a new one each time it
	 * shows, and release() clears it.
	 */
	private static FloatingBadgeWindow instance;

	private float downRawX;
	private float downRawY;
	private int touchSlop;

	private FloatPopupItem popup;

	private Activity activity;
	
	/**
	 * True while the menu popup is open. Each path that opens or dismisses the menu flips it so it
	 * matches the screen.
	 */
	private boolean expanded = false;
	private boolean leftSide = true;


	private Handler handler;
	private Message message;


	private SharedPreferences prefs = null;
	private int savedX = 0;
	private int savedY = 0;

	/**
	 * The active context must be an Activity, or the cast throws.
	 */
	public static FloatingBadgeWindow getInstance() {
		if (instance == null) {
			instance = new FloatingBadgeWindow(
					(Activity) GalvolinController.getInstance()
							.getActiveContext());
		}
		return instance;
	}

	/**
	 * Collapses the ball to a half-size square and hides the badge. On the right side x moves
	 * right by half a ball: with size 120 px and windowX = screenWidth - 120, the small ball
	 * starts at screenWidth - 60 and touches the edge.
	 */
	private void updateWindowPosition(int x, int y) {
		badgeText.setVisibility(View.GONE);
		int dx = leftSide ? 0 : size / 2;
		update(x + dx, y, size / 2, size / 2);
	}

	FrameLayout.LayoutParams layoutParams = null;

	private LinearLayout rootLayout = null;

	@SuppressLint("HandlerLeak")
	public FloatingBadgeWindow(final Context context) {
		activity = (Activity) context;

		popup = new FloatPopupItem(context);

		// Handles the delayed message sent after the last release. It closes an open menu before
		// shrinking, so expanded and the screen agree.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (expanded) {
					hideMenu();
					expanded = false;
				}
				
				updateWindowPosition(msg.arg1,msg.arg2);
			}
		};
		
		message = handler.obtainMessage();
		message.what = 0;

		rootLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				TR.layout.gg_float_layout, null);

		rootLayout.setMinimumWidth(size);
		rootLayout.setMinimumHeight(size);

		badgeText = rootLayout.findViewById(TR.id.gg_tv_num_text);

		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		// A count of 0 hides the badge, and counts of 99 or more show "99+".
		if (GalvolinController.getInstance().getUpdateBadgeViewCount() == 0) {
			badgeText.setVisibility(View.GONE);
		} else {
			badgeText.setText(""
					+ (GalvolinController.getInstance()
							.getUpdateBadgeViewCount() >= 99 ? "99+"
							: GalvolinController.getInstance()
									.getUpdateBadgeViewCount()));
			badgeText.setVisibility(View.VISIBLE);
		}

		prefs = context.getSharedPreferences("GAVEGAME_COORDONATES", Context.MODE_PRIVATE);
		savedX = prefs.getInt("X_COORDONATES", 0);

		// Places the badge toward the middle of the screen: a ball saved on the left half gets
		// RIGHT gravity and one on the right half gets LEFT, matching what ACTION_UP sets.
		int gravity = Gravity.LEFT;
		if (savedX < screenWidth / 2) {
			gravity = Gravity.RIGHT;
		} else {
			gravity = Gravity.LEFT;
		}

		layoutParams.gravity = gravity;
		badgeText.setLayoutParams(layoutParams);

		this.setContentView(rootLayout);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		this.setWidth(size);
		this.setHeight(size);

		this.setFocusable(false);

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setOutsideTouchable(true);

		// 设置Touch事件
		this.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				touchRawX = event.getRawX();
				touchRawY = event.getRawY();

				// Any touch brings the badge back when something is unread, undoing the hide done
				// by shrinking or by the menu.
				if (GalvolinController.getInstance()
						.getUpdateBadgeViewCount() > 0)
					badgeText.setVisibility(View.VISIBLE);

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downRawX = event.getRawX();
					downRawY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// While dragging, the ball is centred on the finger. Within half a ball of the
					// top or bottom edge, y is pinned to 0 or screenHeight - size instead. The
					// two-argument update uses full size, so dragging also restores a shrunk ball.
					if (touchRawY < size / 2) {
						update((int) event.getRawX() - size / 2, 0);
					} else if (touchRawY > screenHeight - size / 2) {
						update((int) event.getRawX() - size / 2, screenHeight
								- size);
					} else {
						update((int) event.getRawX() - size / 2,
								(int) event.getRawY() - size / 2);
					}

					// Dragging past touchSlop closes an open menu and flips expanded so the flag
					// matches what is shown; a tap's jitter leaves the menu for ACTION_UP to close.
					if (popup.isShowing() && (Math.abs(downRawX - touchRawX) >= touchSlop
							|| Math.abs(downRawY - touchRawY) >= touchSlop)) {
						popup.dismiss();
						expanded = !expanded;
					}
					break;
				case MotionEvent.ACTION_UP:
					// snap the ball to the nearest screen edge
					if (touchRawX < screenWidth / 2) {
						leftSide = true;

						if (GalvolinController.getInstance()
								.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
							windowX = 81.0F;
						} else {
							windowX = 0 ;
						}

						windowY = event.getRawY() - size / 2;

						layoutParams.gravity = Gravity.RIGHT;
					} else {
						leftSide = false;
						windowX = screenWidth - size;
						windowY = event.getRawY() - size / 2;
						layoutParams.gravity = Gravity.LEFT;
					}
					
					badgeText.setLayoutParams(layoutParams);

					// The snapped position is what gets saved, so show() can place the ball where
					// it was left.
					prefs = context.getSharedPreferences("GAVEGAME_COORDONATES",
							Context.MODE_PRIVATE);

					SharedPreferences.Editor edit = prefs.edit();
					edit.putInt("X_COORDONATES", (int) windowX);
					edit.putInt("Y_COORDONATES", (int) windowY);
					edit.commit();

					update((int) windowX, (int) windowY);

					float xOffset = downRawX - touchRawX;
					float yOffset = downRawY - touchRawY;
					// A release within touchSlop of the down point on both axes counts as a tap
					// and toggles the menu; a longer drag only moves the ball.
					if (Math.abs(xOffset) < touchSlop
							&& Math.abs(yOffset) < touchSlop) {
						if (expanded == false) {
							showMenu();
						} else {
							hideMenu();
						}
						
						expanded = !expanded;
					}
					
					// shrink the ball after 5 seconds
					handler.removeMessages(0);
					// Removing pending what=0 messages first means only the latest release starts
					// the countdown. The message carries the snapped position that the handler
					// shrinks to.
					message = handler.obtainMessage();
					message.what = 0;
					message.arg1 = (int) windowX;
					message.arg2 = (int) windowY;
					handler.sendMessageDelayed(message, 5000);
					break;
				}

				// Returning true consumes every touch, so the PopupWindow does no touch handling
				// of its own.
				return true;
			}
		});
	}

	/**
	 * Acts on the static instance, which need not be this object. Both saved coordinates at 0 are
	 * read as "no saved position", and the controller's getShowLeft then decides: null gives (0,
	 * 600); true gives x 0 at getShowY, or y 0 when that is negative; false gives x = screenWidth
	 * at getShowY, or y = screenHeight when that is larger. Any exception is only logged.
	 */
	public void show() {
		if (!instance.isShowing()) {
			
			popup = new FloatPopupItem((Activity) GalvolinController
					.getInstance().getActiveContext());
			try{
				//float ball position
				prefs = ((Activity) GalvolinController.getInstance()
						.getActiveContext()).getSharedPreferences("GAVEGAME_COORDONATES", Context.MODE_PRIVATE);
				savedX = prefs.getInt("X_COORDONATES", 0);
				savedY = prefs.getInt("Y_COORDONATES", 0);
				
				if (savedX == 0 && savedY == 0) {
					instance = new FloatingBadgeWindow((Activity) GalvolinController
							.getInstance().getActiveContext());
					
					if (GalvolinController.getInstance().getShowLeft() == null) {
						instance
						.showAtLocation(
								((Activity) GalvolinController
										.getInstance()
										.getActiveContext())
										.getWindow().getDecorView(),
								Gravity.NO_GRAVITY, 0,
								600);
					} else if (GalvolinController.getInstance().getShowLeft()) {
						if (GalvolinController.getInstance().getShowY() < 0) {
							instance
							.showAtLocation(
									((Activity) GalvolinController
											.getInstance()
											.getActiveContext())
											.getWindow().getDecorView(),
									Gravity.NO_GRAVITY, 0, 0);
						} else {
							instance
									.showAtLocation(
											((Activity) GalvolinController
													.getInstance()
													.getActiveContext())
													.getWindow()
													.getDecorView(),
											Gravity.NO_GRAVITY,
											0,
											GalvolinController
											.getInstance()
											.getShowY()
											);
						}
					} else if (!GalvolinController.getInstance().getShowLeft()) {
						//show on right
						if (GalvolinController.getInstance().getShowY() > screenHeight) {
							instance
							.showAtLocation(
									((Activity) GalvolinController
											.getInstance()
											.getActiveContext())
											.getWindow().getDecorView(),
									Gravity.NO_GRAVITY, screenWidth, screenHeight);
						} else {
							instance
							.showAtLocation(
									((Activity) GalvolinController
											.getInstance()
											.getActiveContext())
											.getWindow().getDecorView(),
									Gravity.NO_GRAVITY, screenWidth,
									GalvolinController
									.getInstance()
									.getShowY()
									);
						}
					}
				} else {
					
					instance = new FloatingBadgeWindow((Activity) GalvolinController
							.getInstance().getActiveContext());
					instance
						.showAtLocation(
								
								((Activity) GalvolinController
												.getInstance()
												.getActiveContext())
												.getWindow().getDecorView(),
										Gravity.NO_GRAVITY, savedX,
										savedY);
				}
			} catch(Exception e) {
				Debug.w(e);
			}
		}
	}

	/**
	 * Hides the floating ball and its menu popup.
	 */
	public void hide() {
		// Dismisses the shared window and this object's menu; expanded is left as it was.
		if (instance != null) {
			instance.dismiss();
		}
		
		if(popup != null){
			popup.dismiss();
		}
	}
	
	/**
	 * Cancels the pending shrink and clears the static instance, so the next getInstance builds a
	 * new window.
	 */
	public void release() {
		handler.removeMessages(0);
		handler = null;
		message = null;
		this.dismiss();
		instance = null;
		this.popup = null;
	}

	/**
	 * Hides the menu popup and the badge.
	 */
	public void hideMenu() {
		badgeText.setVisibility(View.GONE);
		
		if (popup != null) {
			popup.dismiss();
		}
	}

	/**
	 * Shows the menu popup beside the ball.
	 */
	public void showMenu() {
		// Each call builds a new FloatPopupItem, with the static roundedBackground flag set first.
		// On the left, the menu starts at the ball's centre. On the right, it is shifted left by
		// its measured width so it ends at the ball's centre: windowX 900, width 300 and size 120
		// give x = 900 - 300 + 60 = 660.
		badgeText.setVisibility(View.GONE);

		if (leftSide) {
			FloatPopupItem.roundedBackground = false;
			popup = new FloatPopupItem(activity);
			popup.showAtLocation(
					activity.getWindow().getDecorView(),
					Gravity.NO_GRAVITY,
					(int)(windowX + size / 2), (int) windowY);
		} else {
			FloatPopupItem.roundedBackground = true;
			popup = new FloatPopupItem(activity);
			popup.showAtLocation(
					activity.getWindow().getDecorView(),
					Gravity.NO_GRAVITY,
					(int) (windowX - popup.getContentView().getMeasuredWidth() + size * 0.5), (int) windowY);
		}
	}

	/**
	 * The two-argument update always uses full size; only updateWindowPosition passes half size.
	 */
	@Override
	public void update(int x, int y) {
		update(x, y, size, size);
	}

	@Override
	public void update(int x, int y, int width, int height) {
		super.update(x, y, width, height);
	}
}
