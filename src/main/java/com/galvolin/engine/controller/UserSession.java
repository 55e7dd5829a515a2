/*
 * Tracks the player's login state and saves it in three SharedPreferences files that init opens.
 * One file holds the last logged-in user's id, token and name, one uses remembered user names as
 * keys, and one holds a first-start flag. init must run before any other method, because every
 * preference field stays null until then. On a successful login the class replaces both users and
 * saves the cache, then either opens SecondaryValidationActivity or dispatches login events
 * itself. requestLogout clears local state before calling the server, and its callbacks report the
 * result through logout events.
 */
package com.galvolin.engine.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.manager.ManagerLifecycle;
import com.galvolin.entity.User;
import com.galvolin.event.SwitchUserEvent;
import com.galvolin.event.UserLoginEvent;
import com.galvolin.event.UserLogoutEvent;
import com.galvolin.event.UserRegisterEvent;
import com.galvolin.network.LogoutRequest;
import com.galvolin.service.FloatingBadgeWindow;
import com.galvolin.ui.origin.SecondaryValidationActivity;
import com.galvolin.utils.BuglyHelper;
import com.galvolin.utils.Debug;
import com.galvolin.utils.PackConfig;

import java.util.ArrayList;

public class UserSession implements ManagerLifecycle {
	
	private SharedPreferences userInfoPrefs;
	
	private SharedPreferences userNamePrefs;
	
	/**
	 * Static so the static first-start methods can read it; it is set by the first instance's init
	 * and stays set after release.
	 */
	private static SharedPreferences firstStartPrefs;
	
	/**
	 * Restored from preferences in init and replaced on each login, so it can hold a user from an
	 * earlier run while activeUser is still null.
	 */
	private User cachedUser;
	
	/**
	 * Set only by a login in this process; handleLoginSuccess uses its previous value to tell a
	 * first login from a user switch.
	 */
	private User activeUser;

	private String loginToken;
	
	public UserSession() {
		
	}

	/**
	 * Returns true until markFirstStartDone has stored false, because a missing FIRST key defaults
	 * to true.
	 */
	public static Boolean isFirstStart() {
		return firstStartPrefs.getBoolean("FIRST", true);
	}

	public static void markFirstStartDone() {
		Editor editor = firstStartPrefs.edit();
		editor.putBoolean("FIRST", false);
		editor.commit();
	}
	
	public User getCachedUser() {
		return cachedUser;
	}

	/**
	 * Runs after the server accepts a logout: it marks the controller logged out and dispatches
	 * UserLogoutEvent with code 0. Outside third-platform mode it also hides the floating badge,
	 * posted to the main thread.
	 */
	public void notifyLogout(final User user) {
		GalvolinController.getInstance().setLoginSuccess(false);

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserLogoutEvent(0, user));

		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				 @Override
				 public void run() {
					 FloatingBadgeWindow.getInstance().hide();
				 } 
			 });
		}
		
		
	}

	public void recordHistoryUserName(String userName) {
		Editor editor = userNamePrefs.edit();
		// The user name is the key and the current time in milliseconds is the value, so recording
		// a name again only refreshes its timestamp.
		editor.putString(userName, String.valueOf(System.currentTimeMillis()));
		editor.commit();
	}

	/**
	 * Only dispatches UserRegisterEvent with a temporary user; cachedUser, activeUser and the
	 * stored preferences stay unchanged.
	 */
	public void notifyRegister(String userId, String displayName, String token) {

		// The placeholders stand in only for what the caller does not have yet.
		String loginToken = token == null ? "NO_TOKEN" : token;
		String userID = userId == null ? "NO_UID" : userId;
		
		UserImpl user = new UserImpl(userID, displayName, loginToken, null, null);

		GalvolinController.getInstance().getEventManager()
				.dispatchEvent(new UserRegisterEvent(user));

		Debug.i("notifyRegisterSuccess");
	}

	public void handleLoginSuccess(String userId, String displayName, String token, String tpName, String tpUserId) {
		this.loginToken = token ;

		GalvolinController.getInstance().setLoginSuccess(true);

		BuglyHelper.setUserId(userId);

		Debug.i("UserSession" , "gavegame_" + userId);
		Debug.i("UserSession", "notify Login Success");
		UserImpl user = new UserImpl(userId, displayName, token, tpName, tpUserId);
		this.cachedUser = user;
		saveCachedUser();
		// Captured before activeUser is overwritten below, so the branch can pass the previous
		// user to validation or to the switch events.
		User lastUser = activeUser;
		
		Context context ;

		if (lastUser == null) {
			this.activeUser = user;
			// When captcha is "1", no events are dispatched here and SecondaryValidationActivity
			// receives the new user's fields; an empty tempUser extra marks that there was no
			// previous user. The "" + prefix turns a null name into the text "null".
			if(GalvolinController.getInstance().getCaptcha().equals("1")){
				context = GalvolinController.getInstance().getActiveContext();
				Intent it = new Intent(context, SecondaryValidationActivity.class);
				it.putExtra("userId", userId);
				it.putExtra("displayName", ""+displayName);
				it.putExtra("loginToken", token);
				it.putExtra("tpName", ""+tpName);
				it.putExtra("tpUserId", tpUserId);
				it.putExtra("tempUser", "");
				context.startActivity(it);
			}else{
				GalvolinController.getInstance().getEventManager().dispatchEvent(
		                new UserLoginEvent(0, user));
		        GalvolinController.getInstance().getEventManager().dispatchEvent(
		                new SwitchUserEvent(null, user));
			}
				
		} else {
			this.activeUser = user;
			if (GalvolinController.getInstance().getCaptcha().equals("1")) {
				context = GalvolinController.getInstance().getActiveContext();
				Intent it = new Intent(context, SecondaryValidationActivity.class);
				it.putExtra("userId", userId);
				it.putExtra("displayName", displayName);
				it.putExtra("loginToken", token);
				it.putExtra("tpName", tpName);
				it.putExtra("tpUserId", tpUserId);
				// The "tempUser" marker plus the temp* extras carry the previous user's fields
				// into the validation screen.
				it.putExtra("tempUser", "tempUser");
				it.putExtra("tempuserId", lastUser.getUserId());
				it.putExtra("tempdisplayName", ""+lastUser.getDisplayName());
				it.putExtra("temploginToken", lastUser.getToken());
				it.putExtra("temptpName", ""+lastUser.getThirdPlatformName());
				it.putExtra("temptpUserId", lastUser.getThirdPlatformUserId());
				context.startActivity(it);
			} else {
				// Order matters to listeners: the old user logs out, then the new one logs in,
				// then the switch from old to new is announced.
				GalvolinController.getInstance().getEventManager().dispatchEvent(
		                new UserLogoutEvent(0, lastUser));
		        GalvolinController.getInstance().getEventManager().dispatchEvent(
		                new UserLoginEvent(0, user));
		        GalvolinController.getInstance().getEventManager().dispatchEvent(
		                new SwitchUserEvent(lastUser, user));
			}
			
		}

		Debug.i("notifyLoginSuccess");
		Debug.i("SDK version=" + PackConfig.sdkVersion);

		GalvolinController.getInstance().requestBadge();
		Debug.i("SDK isThirdPlatform =====" + GalvolinController.getInstance().isThirdPlatform());
		
		// The badge appears 2000 ms after login and the user-type check runs after 1000 ms; both
		// are skipped in third-platform mode, while requestNotify(10) always runs.
		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
				 @Override
				 public void run() {
					FloatingBadgeWindow.getInstance().show();
				}
			}, 2000);
		}
		
		GalvolinController.getInstance().requestNotify(10);

		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThreadDelayed(new Runnable() {
				 @Override
				 public void run() {
					 // Casts the active context to Activity, so it must be an Activity when the
					 // delayed task runs.
					 GalvolinPlatform.getInstance().requestCheckUserType(
					 	(Activity)GalvolinController.getInstance().getActiveContext() , 
					 	"SDK" , null);
				}
			}, 1000);
		}
		


	}
	
	/**
	 * Only the id, token and display name are saved, so a user restored by loadCachedUser has null
	 * third-platform fields.
	 */
	public void saveCachedUser(){
		if(cachedUser != null){
			Debug.d("UserSession", "saveCachedUser userId = "+cachedUser.getUserId());
			Editor infoPrefsEditor = userInfoPrefs.edit();
			infoPrefsEditor.putString("GAVEAGME_USER_ID", cachedUser.getUserId());
			infoPrefsEditor.putString("GAVEAGME_LOGIN_TOKEN", cachedUser.getToken());
			infoPrefsEditor.putString("GAVEAGME_DISPLAY_NAME", cachedUser.getDisplayName());
			infoPrefsEditor.commit();
		}
	}

	public void removeHistoryUserName(String userName) {
		Editor editor = userNamePrefs.edit();
		editor.remove(userName);
		editor.commit();
	}

	/**
	 * Empties only the user-info file; remembered names and the first-start flag are kept.
	 */
	public void clearCachedUser(){
		Editor infoPrefsEditor = userInfoPrefs.edit();
		infoPrefsEditor.clear();
		infoPrefsEditor.commit();
	}

	public void loadCachedUser(){
		String userId = userInfoPrefs.getString("GAVEAGME_USER_ID", null);
		String loginToken = userInfoPrefs.getString("GAVEAGME_LOGIN_TOKEN", null);
		String displayName = userInfoPrefs.getString("GAVEAGME_DISPLAY_NAME", null);

		Debug.d("UserSession-loadCachedUser", "userId = "+userId);

		// A user is restored only if both id and token are stored; otherwise cachedUser keeps its
		// current value.
		if(userId != null && loginToken != null){
			this.cachedUser = new UserImpl(userId, displayName, loginToken, null, null);
		}
	}
	
	public ArrayList<String> getHistoryUserNames(){
		Debug.d("UserSession-getHistoryUserName", "size = "+userNamePrefs.getAll().size());
		ArrayList<String> historyNames = new ArrayList<String>();
		// The order follows the map's key set, not the stored timestamps.
		historyNames.addAll(userNamePrefs.getAll().keySet());
		
		return historyNames;
	}

	public User getActiveUser() {
		return activeUser;
	}

	public String getLoginToken() {
		return loginToken;
	}

	/**
	 * Resets only in-memory login state; cachedUser and the saved preferences remain.
	 */
	public void clearLoginState() {
		this.loginToken = null;
		this.activeUser = null;
	}

	@Override
	public void init(GalvolinRunConfig rc) {
		userInfoPrefs = rc.getContext().getSharedPreferences("GAVEAGME_USERINFO", Context.MODE_PRIVATE);
		userNamePrefs = rc.getContext().getSharedPreferences("GAVEAGME_USERNAME", Context.MODE_PRIVATE);
		firstStartPrefs = rc.getContext().getSharedPreferences("FIRST_START", Context.MODE_PRIVATE);
		Debug.i("UserSession", "init");
		loadCachedUser();
	}
	
	/**
	 * Reports failure as UserLogoutEvent code 1 with no user and hides the badge the same way as a
	 * successful logout.
	 */
	public void handleLogoutFailure() {
		GalvolinController.getInstance().getEventManager().dispatchEvent(
                new UserLogoutEvent(1, null));
		if (!GalvolinController.getInstance().isThirdPlatform()) {
			GalvolinController.getInstance().post2MainThread(new Runnable() {
				 @Override
				 public void run() {
					 FloatingBadgeWindow.getInstance().hide();
				 } 
			 });
		}
	}

	@Override
	public void release() {
		// firstStartPrefs is static and is not cleared; init must run again before the other
		// methods are used.
		this.userInfoPrefs = null;
		this.userNamePrefs = null;
	}

	public void requestLogout() {
		User preUser = this.activeUser;
		if (preUser != null) {
			this.activeUser = null;
			// Local state is cleared before the request, so the session is logged out locally
			// whether the server call succeeds or fails.
			this.cachedUser = null;

			clearCachedUser();

			final User user = preUser;
			new LogoutRequest(user.getUserId(), user.getToken()) {

				@Override
				protected void onLogoutSuccess() {
					notifyLogout(user);
				}

				@Override
				protected void onLogoutFailed(int errCode, String errMsg) {
					handleLogoutFailure();
				}

			}.connect();
		}
		else{
			// With no active user, no request is sent and the failure event is dispatched.
			handleLogoutFailure();
		}

	}
	
	/**
	 * Equality and hashCode use only userId, so users with the same id but different tokens are
	 * equal; a null id hashes to 31*1+0 = 31.
	 */
	public static final class UserImpl implements User {

		private String token;
		
		private String userId;
		
		private String displayName;
		
		private String tpName;
		
		private String tpUserId;

		public UserImpl(String userId, String displayName, String token, String tpName, String tpUserId) {
			this.token = token;
			this.userId = userId;
			this.displayName = displayName;
			this.tpName = tpName;
			this.tpUserId = tpUserId;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (userId == null ? 0 : userId.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UserImpl other = (UserImpl) obj;
			if (userId == null) {
				if (other.userId != null)
					return false;
			} else if (!userId.equals(other.userId))
				return false;
			return true;
		}

		@Override
		public String getUserId() {
			return userId;
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public String getDisplayName() {
			return this.displayName;
		}


		/**
		 * Returns the same tpUserId as getThirdPlatformUserId.
		 */
		@Override
		public String getThirdPlatfromUserId() {
			return this.tpUserId;
		}

		@Override
		public String getThirdPlatformName() {
			return this.tpName;
		}

		@Override
		public String getThirdPlatformUserId() {
			return this.tpUserId;
		}


	}

}
