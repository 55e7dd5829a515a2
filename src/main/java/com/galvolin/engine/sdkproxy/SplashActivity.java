/*
 * Shows a full-screen splash image from the app assets, then opens the app's main activity and
 * closes itself. onCreate first records any launch data in the static pullUpInfo, which
 * UCPlatformProxy later passes to the UC SDK as "pullup_info". It then builds the image view and
 * calls init, which schedules jumpToMain after duration milliseconds. jumpToMain always ends with
 * finish, whether or not the start succeeded.
 */
package com.galvolin.engine.sdkproxy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.galvolin.utils.Debug;
import com.galvolin.utils.GalvolinString;

import java.io.IOException;
import java.io.InputStream;

/**
 * Full-screen splash that shows the asset image, then starts the activity named by
 * GalvolinString.main_activity after duration milliseconds and finishes itself.
 */
public class SplashActivity extends Activity{
	/**
	 * Set to the launch intent's data URI string, or to its "data" extra when the URI is empty. It
	 * may still be null. It keeps its earlier value when onCreate leaves early on the
	 * brought-to-front path.
	 */
	public static String pullUpInfo = null;
	
    // 启动画面显示时间
    protected long duration = 2000;
    protected boolean mRepeatCreate = false;
    
    protected ImageView screenImageView;
    protected RelativeLayout rootRelativeLayout;
    protected String mainActivity;
    private String TAG = "UCSplashActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        Intent intent = getIntent();
        if (intent != null) {
        	// When a relaunch only brings an existing task to the front, this splash finishes at
        	// once. No second delayed jump is scheduled, and pullUpInfo is not overwritten.
        	if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
        		Debug.i(TAG,"onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
        		finish();
        		return;
        	}
			pullUpInfo = intent.getDataString();
			// TextUtils.isEmpty covers both a null and an empty data string.
			if (TextUtils.isEmpty(pullUpInfo)) {
				pullUpInfo = intent.getStringExtra("data");
			}
        }

        rootRelativeLayout = new RelativeLayout(this);
        setContentView(rootRelativeLayout);
        
        screenImageView = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(  
        		                    ViewGroup.LayoutParams.MATCH_PARENT,  
        		                    ViewGroup.LayoutParams.MATCH_PARENT);
        
        screenImageView.setLayoutParams(layoutParams);
        screenImageView.setScaleType(ScaleType.FIT_XY);
        // If the asset cannot be opened or decoded, the bitmap is null and only the background
        // color below shows.
        screenImageView.setImageBitmap(getImageFromAssetsFile("splash_1.jpg"));

        Resources resources = getResources();
        // getIdentifier returns 0 when the package has no color resource of this name, so the
        // background is then left at its default.
        int colorId = resources.getIdentifier("gg_black_splash", "color", getPackageName());
        // 资源ID需先解析为颜色值
        if (colorId != 0) {
            screenImageView.setBackgroundColor(resources.getColor(colorId));
        }
        rootRelativeLayout.addView(screenImageView);

        // Runs after the view is attached, so the image is visible during the delay.
        init();
        Debug.i("uc", "SplashActivity  init");
    }

    protected void init() {
        
    	
        // The Handler is created on the UI thread running onCreate, so jumpToMain runs on that
        // thread after duration. With the default duration of 2000 ms, that is two seconds. If
        // scheduling throws, the catch jumps right away.
        try {
        	mainActivity = GalvolinString.main_activity;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    jumpToMain(mainActivity);
                }
            }, duration);
        } catch (Exception e) {
            jumpToMain(mainActivity);
            Debug.w("uc", "SplashActivity init:");
            Debug.w(e);
        } 	
        
    };

    @SuppressLint("NewApi")
    protected void jumpToMain(String main) {
        // Starts the class named by main inside this package, with no transition animation. A null
        // or empty name, or a failing start, still reaches finish below.
        try {
            // 如果主Activity存在则启动主Activity
        	if(main != null && main.length() > 0)
        	{
                Intent intent = new Intent();
                intent.setClassName(this, main);
                startActivity(intent);
                this.overridePendingTransition(0, 0);
        	}
        } catch (Exception e) {
            Debug.w("uc", "SplashActivity jumpToMain:");
            Debug.w(e);
        }
        finish();
    }
    
    protected void setImage(ImageView iv,String fileName)
    {
        // Loads fileName from assets into screenImageView.
        screenImageView.setImageBitmap(getImageFromAssetsFile(fileName));
    }
    
    protected Bitmap getImageFromAssetsFile(String fileName)  
    {  
        Bitmap image = null;  
        AssetManager am = getResources().getAssets();  
        try  
        {  
            InputStream is = am.open(fileName);  
            // decodeStream returns null for data it cannot decode, so callers get null for both
            // missing and undecodable files.
            image = BitmapFactory.decodeStream(is);  
            is.close();  
        }  
        catch (IOException e)  
        {  
            Debug.w("uc", "SplashActivity IOException:");
            Debug.w(e);
        };  
        return image;  
    } 
}
