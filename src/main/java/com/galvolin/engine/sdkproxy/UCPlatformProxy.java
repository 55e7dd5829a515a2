/*
 * Connects the Galvolin platform layer to UCGameSdk. The constructor registers an SDK event
 * receiver that turns numbered SDK events into the init callback, exit notices, session logout,
 * and login and payment events. It also registers a release handler that unregisters that
 * receiver. It then builds game parameters from config extras and calls initSdk. Login runs in two
 * steps: doLogin asks the SDK to log in, and SDK event 4 delivers a token that TPLoginRequest
 * checks with the server. The server's tpUserId is stored in accountId, which doPay later sends.
 * Payment likewise first creates an order on the server, then calls the SDK pay with the
 * server-supplied sign.
 */
package com.galvolin.engine.sdkproxy;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.event.Handle;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.TPLoginRequest;
import com.galvolin.utils.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds the Galvolin platform to UCGameSdk. SDK events are mapped to the init callback and
 * Galvolin events, login is verified through TPLoginRequest "uc_v2", and orders are created
 * through CreateOrderRequest.
 */
public class UCPlatformProxy extends GalvolinPlatform {
	
	/**
	 * Boolean.valueOf yields true only for the string "true", ignoring case. A missing "uc_debug"
	 * extra gives false.
	 */
	private Boolean debug;
	/**
	 * Token from the last SDK login success. checkAdult sends it as tp_token, and it stays null
	 * until the first login.
	 */
	private String ucToken;
	/**
	 * Set only after the server accepts the login. doPay sends it, so a payment before login sends
	 * null.
	 */
	private String accountId;

	@SuppressWarnings("deprecation")
	public UCPlatformProxy(GalvolinRunConfig config,
			PlatformInitCompleteCallback callback){
		super(config,callback);
		
		debug = Boolean.valueOf(config.getExtraAttribute("uc_debug"));
		
		
		// Each @Subscribe method receives the SDK event with that number. The receiver is
		// unregistered when a PlatformReleaseEvent is dispatched.
		SDKEventReceiver eventReceiver = new SDKEventReceiver() {

			@Subscribe(event = 1)
			private void onInitSucc() {
				// Init reports SUCCESS, or INIT_FAILED as when initSdk throws.
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
				Debug.i("uc", "uc init success = 1");
			}

			@Subscribe(event = 2)
			private void onInitFailed(String desc) {
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
				Debug.i("uc", "uc init failed event = 2 desc = " + desc);
			}

			@Subscribe(event = 15)
			private void onExitSucc() {
				notifyExitSuccess();
				Debug.i("uc", "uc exit success = 15");
			}

			@Subscribe(event = 16)
			private void onExitCanceled() {
				notifyCancelExit();
				Debug.i("uc", "uc exit cancel = 16");
			}

			@Subscribe(event = 13)
			private void onLogoutSucc() {
				// A logout started from the SDK side also ends the Galvolin user session.
				GalvolinController.getInstance().getUserSession().requestLogout();
				Debug.i("uc", "uc logout success = 13");
			}

			@Subscribe(event = 14)
			private void onLogoutFailed() {
			}

			// 登录成功，请在这里通知游戏进入游戏
			@Subscribe(event = 4)
			private void onLoginSucc(String token) {
				Log.e("uctest", "onLoginSucc");
				
				Map<String,String> extraParams = new HashMap<String,String>();
				// Concatenation turns the flag into the string "true" or "false".
				extraParams.put("tp_debug", "" + debug);
				
				ucToken = token;
				
				// The server checks the SDK token under the "uc_v2" name before the Galvolin login
				// completes.
				TPLoginRequest request = new TPLoginRequest("uc_v2", token,extraParams) {
					protected void onLoginSuccess(String userId, String displayName,
							String loginToken,String tpName,String tpUserId) {
						accountId = tpUserId;
						GalvolinController.getInstance().notifyTokenLoginSuccess(
								userId, displayName, loginToken, tpName, tpUserId);
						Debug.i("uc", "examplegame login success userId = " + userId + " tpUserId = " + tpUserId);
					}

					protected void onLoginFailed(String errorMessage) {
						Debug.i("uc", "examplegame login failed = " + errorMessage);
						// Code 2 marks a failed server check. Code 3, used for SDK-side failures,
						// marks the others.
						GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2,null));
					}
				};
				request.connect();
			}

			@Subscribe(event = 5)
			private void onLoginFailed(String desc) {
				GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(3,null,desc));
				Debug.i("uc", "uc login failed = 5 desc" + desc);
			}

			@SuppressWarnings("unused")
			@Subscribe(event = 7)
			private void onCreateOrderSucc(OrderInfo orderInfo) {
				// SDK order creation is reported as PaymentEvent code 0 with no order data. The
				// user leaving the payment, below, is code 1.
				GalvolinController
						.getInstance()
						.getEventManager()
						.dispatchEvent(
								new PaymentEvent(0,
										null, null));
				Debug.i("uc", "uc pay processing = 7");
			}

			@Subscribe(event = 8)
			private void onPayUserExit(OrderInfo orderInfo) {
				GalvolinController
						.getInstance()
						.getEventManager()
						.dispatchEvent(
								new PaymentEvent(1,
										null, null));
				Debug.i("uc", "uc pay cancel = 8");
			}
		};
		
		// Registered before initSdk further down, so the receiver is in place when init reports
		// event 1 or 2.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(eventReceiver);
		Debug.i("uc", "uc registerSDKEventReceiver");

		GalvolinController.getInstance().getEventManager().registerEventHandler(new EventHandler() {
			@Handle(PlatformReleaseEvent.class)
			private void onPlatformRelease(PlatformReleaseEvent event)
			{
				UCGameSdk.defaultSdk().unregisterSDKEventReceiver(eventReceiver);
				Debug.i("uc", "uc onDestroy unregisterSDKEventReceiver");
			}
		});


		ParamInfo paramInfo = new ParamInfo();
		paramInfo.setEnablePayHistory(true);
		paramInfo.setEnableUserChange(true);
		
		// These parses sit outside any try. A missing or non-numeric "uc_game_id" or
		// "uc_server_id" throws NumberFormatException out of the constructor.
		int gameId = Integer.parseInt(config.getExtraAttribute("uc_game_id"));
		int serverId = Integer.parseInt(config.getExtraAttribute("uc_server_id"));
		paramInfo.setGameId(gameId);
		paramInfo.setServerId(serverId);
		
		UCOrientation orientation;
		// Only landscape (0) stays landscape. Every other value gives portrait.
		if(config.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
			orientation = UCOrientation.LANDSCAPE;
		}
		else
		{
			orientation = UCOrientation.PORTRAIT;
		}
		
		paramInfo.setOrientation(orientation);

		SDKParams sdkParams = new SDKParams();
		sdkParams.put("debugMode", debug);
		sdkParams.put("gameParams", paramInfo);
		// Null when the splash found no launch data.
		sdkParams.put("pullup_info", SplashActivity.pullUpInfo);
		
		try {
			// A context that is not an Activity throws ClassCastException, which is caught and
			// reported as INIT_FAILED.
			UCGameSdk.defaultSdk().initSdk((Activity) config.getContext(),
					sdkParams);
			Debug.i("uc", "uc init");
		} catch (Exception e) {
			callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			Debug.w("uc", "uc init failed Exception:");
			Debug.w(e);
		}
	}

	@Override
	protected void createManager() {
		userManager = new UserManagerProxy();
		paymentManager = new PaymentManagerProxy();
		toolbarManager = new ToolBarManagerProxy();
	}
	
	@Override
	protected void doExit(Activity activity) {
		try {
			// The result arrives as event 15 or 16. If the call throws, the exit is treated as
			// done.
			UCGameSdk.defaultSdk().exit(activity, null);
			Debug.i("uc", "uc doExit");
		} catch (Exception e) {
			notifyExitSuccess();
			Debug.w("uc", "uc exit Exception:");
			Debug.w(e);
		}
	}

	/**
	 * 上传游戏角色信息。
	 * 
	 * @param gameUserInfo
	 *            角色信息
	 */
	public void uploadGameUserInfo(UserManager.GameUserInfo gameUserInfo) {
		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("roleId", gameUserInfo.getGameUserId());
			sdkParams.put("roleName", gameUserInfo.getGameUserName());
			sdkParams.put("roleLevel", Long.valueOf(gameUserInfo
					.getGameUserLevel()));
			// A 13-digit value is taken as milliseconds and cut to seconds, so "1234567890123"
			// becomes 1234567890. Any other length is sent as is. A null or non-numeric value
			// throws and is caught below, which skips the upload.
			if (gameUserInfo.getGameRoleCreateAt().length() == 13) {
				Long createAt = Long.valueOf(gameUserInfo.getGameRoleCreateAt()) / 1000;
				sdkParams.put("roleCTime", createAt);
			} else {
				sdkParams.put("roleCTime",
						Long.valueOf(gameUserInfo.getGameRoleCreateAt()));
			}

			sdkParams.put("zoneId", gameUserInfo.getGameServerId());
			sdkParams.put("zoneName", gameUserInfo.getGameServerName());

			// 提交游戏中玩家角色信息
			UCGameSdk.defaultSdk().submitRoleData((Activity)GalvolinController.getInstance().getContext(),
					sdkParams);
		} catch (Exception e) {
			Debug.w("uc", "uc uploadGameUserInfo failed Exception:"+e);
			Debug.w(e);
		}
	}

	@Override
	protected void doIdentity(Activity activity) {
		Log.e("uctest", "doIdentity");
		// Always reports failure with code -212. No SDK check is made.
		notifyIdentityFailed(-212, "未wei实名");
	}
	
	@Override
	protected void checkAdult(Activity activity, String source,Map<String,String> extraParams) {
		Log.e("uctest", "checkAdult");
		Map<String,String> extra = new HashMap<String, String>();
		extra.put("tp_token", ucToken);
		// Sends the stored SDK token as tp_token with the source "CP", whatever source is given.
		GalvolinPlatform.instance.requestCheckAdult(activity, "CP",extra);
	}

	/**
	 * Login and logout go through UCGameSdk. Their results come back through the event receiver,
	 * not from these calls.
	 */
	private class UserManagerProxy extends AbstractUserManager {

		@Override
		protected void doLogin() {
			try {

				// Errors thrown inside run fail the login like the outer catch, which covers only
				// posting failures.
				GalvolinController.getInstance().post2MainThread(new Runnable() {

					@Override
					public void run() {
						try {
							Log.e("uctest", "getActivityContext" + getActivityContext());
							UCGameSdk.defaultSdk().login(getActivityContext(), null);
						} catch (AliLackActivityException e) {
							e.printStackTrace();
							GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(3,null,e.toString()));
						} catch (AliNotInitException e) {
							e.printStackTrace();
							GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(3,null,e.toString()));
						}
					}
				});

				Debug.i("uc", "uc login");
			} catch (Exception e) {
				GalvolinController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(3,null,e.toString()));
				Debug.w("uc", "uc login failed Exception:");
				Debug.w(e);
			}
		}

		@Override
		protected void doLogout() {
			Debug.i("uc", "uc dologout");
			try {
				UCGameSdk.defaultSdk().logout(getActivityContext(), null);
				Debug.i("uc", "uc logout");
			} catch (Exception e) {
				Debug.w("uc", "uc logout failed Exception:");
				Debug.w(e);
			}
		}

		@Override
		protected void doSwitchUser() {
			Debug.i("uc", "uc dodoSwitchUser");
			// Logout errors are caught inside doLogout, so the new login still starts.
			doLogout();
			doLogin();
		}

		@Override
		public void updateGameUserInfo(UserManager.GameUserInfo gameUserInfo) {
			// An upload failure is only logged, so the superclass update still runs.
			uploadGameUserInfo(gameUserInfo);

			super.updateGameUserInfo(gameUserInfo);
		}

	}

	private class PaymentManagerProxy extends AbstractPaymentManager {

		@Override
		protected void doPay(PaymentManager.PaymentRequest request) {
			// These values go to the server with the order request. The same fields are sent again
			// to the SDK once the order exists.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("roleId", request.getGameUserId());
			map.put("roleName", request.getGameUsername());
			map.put("grade", request.getGameUserLevel());
			map.put("amount", request.getAmount() + "");
			map.put("serverId", request.getServerId());
			map.put("accountId", accountId);

			request.setExtraMap(map);

			final CreateOrderRequest orderRequest = new CreateOrderRequest(
					"uc_v2", request) {

				@Override
				protected void onCreateOrderSuccess(String orderIds,
						final JSONObject extraData) {
					// extraData must hold notify_uri, cpOrderId and md5sign. A missing key makes
					// getString throw a JSONException. That exception is caught, and the payment
					// is reported as failed.
					GalvolinController.getInstance().post2MainThread(
							new Runnable() {

								@Override
								public void run() {
									try {
										SDKParams sdkParams = new SDKParams();
										sdkParams.put("serverId",
												request.getServerId());
										sdkParams.put("roleId",
												request.getGameUserId());
										sdkParams.put("roleName",
												request.getGameUsername());
										sdkParams.put("grade",
												request.getGameUserLevel());
										sdkParams.put("callbackInfo", orderIds);
										sdkParams.put("amount", request.getAmount() + "");
										sdkParams.put("notifyUrl",
												extraData.getString("notify_uri"));
										sdkParams.put("cpOrderId",
												extraData.getString("cpOrderId"));
										sdkParams.put("accountId",
												accountId);
										// The MD5 sign comes from the server's order response and
										// is passed through unchanged.
										sdkParams.put("signType", "MD5");
										sdkParams.put("sign",
												extraData.getString("md5sign"));

										UCGameSdk.defaultSdk().pay(getActivityContext(), sdkParams);
									} catch (Exception e) {
										notifyPayFailed();
										Debug.w("uc",
												"uc pay failed Exception:");
										Debug.w(e);
									}
								}
							});
				}

				@Override
				protected void onCreateOrderFailed(int errorCode,
						String errorMessage) {
					notifyPayFailed();
				}

			};
			orderRequest.connect();

		}

		/**
		 * The SDK's payment outcome is not handled here. Events 7 and 8 in the constructor report
		 * it.
		 */
		@Override
		public void notifyActivityPayResult(int responseCode, String orderId,
				String msg) {

		}

	}

	/**
	 * The UC SDK is given no toolbar, so show, hide and release do nothing.
	 */
	private class ToolBarManagerProxy extends AbstractToolBarManager {

		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}

		@Override
		public void release() {
		}

	}

}
