/*
 * Runs the launch sequence: a loading dialog while permissions are checked, a device status query,
 * then a fading image slideshow from assets, before starting the configured main activity and
 * finishing. onCreate installs a permission-check listener whose success and failure both call
 * checkDeviceOpenStatus. That method queries on a background thread and, on either outcome,
 * dismisses the dialog and calls initSplashView. initSplashView builds the layout on the UI thread
 * and plays the images named by GalvolinString splash fields through showImageSequence, which
 * chains one fade per image. launchActivity ends every path and always finishes this activity.
 */
package com.galvolin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvolin.HeartBeat.ApplicationObserver;
import com.galvolin.engine.PermissionCheckListener;
import com.galvolin.engine.PermissionHelper;
import com.galvolin.engine.GalvolinApplication;
import com.galvolin.network.GetDeviceOpenStatusRequest;
import com.galvolin.utils.Debug;
import com.galvolin.utils.IdentifierUtil;
import com.galvolin.utils.TR;
import com.galvolin.utils.GalvolinString;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	protected RelativeLayout rootLayout;
	protected ImageView imageView;
	/**
	 * Milliseconds per image fade; replaced in initSplashView by the configured duration.
	 */
	protected long splashDuration = 3000;
	protected List<String> imagePaths;
	protected String mainActivityName;
	protected Dialog loadingDialog;

	/**
	 * 判断是否已被管控
	 */
	protected void checkDeviceOpenStatus() {
		// The request object is built off the UI thread; both of its callbacks lead to
		// initSplashView, so the splash runs whether or not the status query succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new GetDeviceOpenStatusRequest(
						SplashActivity.this) {
					@Override
					protected void onGetDeviceOpenStatusRequestFailed(int code,
							String message) {
						loadingDialog.dismiss();
						initSplashView();
					}

					@Override
					protected void onGetDeviceOpenStatusRequestSuccess(
							JSONObject jsonObject) {
						try {
							String deviceOpenStatus = jsonObject
									.optString("deviceOpenStatus");
							// Only the exact string "1" sets the flag; a missing key gives an
							// empty string from optString and leaves it unchanged.
							if (deviceOpenStatus.equals("1")) {
								GalvolinApplication.getDeviceOpenStatue = true;
							}
						} catch (Exception e) {
							
						}
						loadingDialog.dismiss();
						initSplashView();
					}
				};
			}
		}).start();
	}

	/**
	 * Recursive through the callback: each fade's end starts the next index. With three images and
	 * 3000 ms, indices 0, 1 and 2 each fade from 10% to full opacity over 3 s, and the end of
	 * index 2 (count - 1) launches the main activity.
	 */
	protected void showImageSequence(final ImageView imageView, final int index, final int count) {
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(splashDuration);
		showImage(imageView, imagePaths.get(index));
		imageView.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (index < count - 1) {
					showImageSequence(imageView, index + 1, count);
				} else if (mainActivityName != null && mainActivityName.length() > 0) {
					launchActivity(mainActivityName);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	protected void showImage(ImageView imageView, String imagePath) {
		try {
			Bitmap bitmap = loadBitmapFromAssets(imagePath);
			this.imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			Debug.w("SplashActivity", "setImage");
			Debug.w(e);
		}
	}

	protected void launchActivity(String activityName) {
		// A null or empty name, or a failed start, still reaches finish below.
		try {
			if (activityName != null && activityName.length() > 0) {
				Intent intent = new Intent();
				intent.setClassName(this, activityName);
				startActivity(intent);
				overridePendingTransition(0,0);//取消动画
			}
		} catch (Exception e) {
			Debug.e("SplashActivity");
			Debug.e(e);
		}
		finish();
	}

	/**
	 * 获取assets目录下的图片
	 */
	protected Bitmap loadBitmapFromAssets(String fileName) {
		AssetManager assetManager = getResources().getAssets();
		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			// Returns null when the asset cannot be opened; decodeStream also returns null for
			// data it cannot decode.
			inputStream = assetManager.open(fileName);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (IOException e) {
			Debug.w("SplashActivity", "IOException");
			Debug.w(e);
		}
		return bitmap;
	}

	protected void initSplashView() {
		// initSplashView is reached from request callbacks, so view work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					rootLayout = new RelativeLayout(SplashActivity.this);
					setContentView(rootLayout);

					//splash bg
					imageView = new ImageView(SplashActivity.this);
					RelativeLayout.LayoutParams params_bg = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(params_bg);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					rootLayout.addView(imageView);

					// A duration string that is not a valid long throws here, and the catch below
					// launches the main activity directly.
					splashDuration = Long.valueOf(GalvolinString.splash_duration);
					imagePaths = collectSplashPaths();
					mainActivityName = GalvolinString.main_activity;
					Debug.w("SplashActivity size = " + imagePaths.size());

					// With no configured images, the main activity starts at once.
					if (imagePaths.size() > 0) {
						showImageSequence(imageView, 0, imagePaths.size());
					} else {
						launchActivity(mainActivityName);
					}
				} catch (Exception e) {
					launchActivity(GalvolinString.main_activity);
					Debug.w("SplashActivity");
					Debug.w(e);
				}
			}
		});
	}

	/**
	 * Collects every public GalvolinString field whose name starts with "splash_path_", skipping
	 * null, empty and the literal "null". getFields returns fields in no guaranteed order, so the
	 * play order is not guaranteed either.
	 */
	protected List<String> collectSplashPaths() {
		List<String> paths = new ArrayList<String>();
		Field[] fields = GalvolinString.class.getFields();
		for (Field field : fields) {
			if (field.getName().startsWith("splash_path_")) {
				try {
					// Field.get ignores its argument for a static field, so the name string passed
					// here has no effect in that case.
					String name = (String) field.get(field.getName());
					if (name != null && !name.equals("null") && name.length() > 0) {
						paths.add(name);
					}
				} catch (IllegalArgumentException e) {
					Debug.w("SplashActivity", "IllegalArgumentException");
					Debug.w(e);
				} catch (IllegalAccessException e) {
					Debug.w("SplashActivity", "IllegalAccessException");
					Debug.w(e);
				}
			}
		}
		return paths;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this activity is not the root of its task, it finishes at once and none of the
		// setup below runs.
		if (!isTaskRoot()) {
			Debug.e("Corvane", "isTaskRoot , then return");
			finish();
			return;
		}

		ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());

		Debug.i("Corvane", "SplashActivity onCreate");
		// Must come before any content is set, because requesting a window feature fails after
		// that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		loadingDialog = new Dialog(this, TR.style.tivic_transparent_dialog);
		loadingDialog.setContentView(TR.layout.gg_dialog);
		TextView loadingText = loadingDialog.findViewById(TR.id.gg_tv_loadingmsg);
		// Non-cancelable, so the dialog stays until a status request callback dismisses it.
		loadingDialog.setCancelable(false);
		loadingText.setText(GalvolinString.network_loading_loading);
		loadingDialog.show();


		// 权限检查结束后（无论成功或失败）再查询设备状态
		PermissionHelper.mCheckListener = new PermissionCheckListener(){
			@Override
			public void onCheckFailed() {
				checkDeviceOpenStatus();
			}

			@Override
			public void onCheckSuccess() {
				checkDeviceOpenStatus();
			}
		};
		// The listener is stored in a static field before checkAccess, so the check can report
		// through it.
		PermissionHelper.checkAccess(this);

		// 初始化 设备标识符
		IdentifierUtil.getInstance().init(this);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        Debug.i("onRequestPermissionsResult");
        try
        {
            // Forwards the results to PermissionHelper; any exception from it is logged and
            // dropped.
            PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
        }
        catch (Exception e)
        {
            Debug.e("onRequestPermissionsResult throw exception");
            Debug.e(e);

        }
	}

}
