/*
 * Shows a pager of notification messages passed as a JSON array string in the "data" extra, with
 * one fragment and one dot indicator per message. onCreate sets orientation and layout, then
 * loadNotifications parses the array, builds the messages, fragments and dots, wires the pager and
 * reports the first message. Paging moves the enabled dot and reports each newly selected message
 * at most once. If any message is not cancelable, closing the screen also asks the controller to
 * exit its context.
 */
package com.galvolin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;
import com.galvolin.utils.TR;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends FragmentActivity {

	/**
	 * Reports one event for a message id; both outcomes are only logged.
	 */
	static class NotifyEventReporter extends com.galvolin.network.EventReporter {

		public NotifyEventReporter(int eventId) {
			super(eventId);
		}

		@Override
		protected void onReportFailed(int requestId, String message) {
			Debug.i("reportEvent " + requestId);
		}

		@Override
		protected void onReportResult(JSONObject jsonData) {
			Debug.i("reportEvent " + jsonData.toString());
		}
	}

	public class NotifyMessage {

		public int messageId = 0;
		public String subject = "";
		public String content = "";
		public String url = "";
		public boolean report = false;
		public boolean cancelable = true;
		public String action = "";
		public String buttonName = "";

		/**
		 * Keys are read in a fixed order inside one try, so the first missing or mistyped key
		 * leaves it and every later field at its default; for example, a missing "url" keeps
		 * report false and cancelable true.
		 */
		public NotifyMessage(JSONObject json) {
			try {
				messageId = json.getInt("id");
				subject = json.getString("subject");
				content = json.getString("content");
				url = json.getString("url");
				report = json.getBoolean("report");
				cancelable = json.getBoolean("cancelable");
				action = json.getString("action");
				buttonName = json.getString("btn_name");
			} catch (JSONException e) {
				Debug.w(e);
			}
		}
	}

	public class NotifyPagerAdapter extends FragmentPagerAdapter {

		public NotifyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}
	}

	private NotifyMessage[] notifications;
	private NotifyFragment[] fragments;
	private int currentPage = 0;
	/**
	 * Logical AND of every message's cancelable flag, built up in loadNotifications.
	 */
	private boolean cancelable = true;

	protected ViewPager viewPager;
	protected LinearLayout indicators;
	protected NotifyPagerAdapter pagerAdapter;
	protected Button closeButton;

	/**
	 * When any message was not cancelable, the controller is asked to exit its context before the
	 * activity finishes.
	 */
	protected void exitNotify() {
		Debug.i("cancel??" + cancelable);
		if (!cancelable) {
			GalvolinController.getInstance().requestExitContext();
		}
		finish();
	}

	protected void reportNotification(NotifyMessage message) {
		// Clearing the flag before sending means returning to a page never reports its message
		// again.
		if (message.report) {
			message.report = false;
			new NotifyEventReporter(message.messageId).connect();
		}
	}

	protected void loadNotifications(String notify_info) {

		try {
			viewPager = findViewById(TR.id.gg_vp);
			indicators = findViewById(TR.id.gg_indicator);
			closeButton = findViewById(TR.id.gg_btn_close);

			// Any parse failure here finishes the activity before the adapter or listeners are set
			// up.
			JSONArray array = new JSONArray(notify_info);
			notifications = new NotifyMessage[array.length()];
			fragments = new NotifyFragment[array.length()];
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				NotifyMessage message = new NotifyMessage(json);
				notifications[i] = message;
				fragments[i] = new NotifyFragment(message);
				// Once one message is false the flag stays false: true, false, true gives false.
				cancelable &= message.cancelable;
				View view = new View(this);
				view.setBackgroundResource(TR.drawable.gg_circle_indicator);
				view.setEnabled(false);
				// Each dot is 30 by 30 pixels, and every dot after the first sits 10 pixels right
				// of the previous one.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
				if (i != 0) {
					params.leftMargin = 10;
				}
				indicators.addView(view, params);
			}

		} catch (Exception e) {
			Debug.w(e);
			finish();
			return;
		}

		pagerAdapter = new NotifyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		currentPage = 0;
		// Only the dot of the current page is enabled.
		indicators.getChildAt(currentPage).setEnabled(true);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitNotify();
			}
		});

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The dot follows the position the pager reports while scrolling, and currentPage
				// remembers which dot to turn off next.
				indicators.getChildAt(currentPage).setEnabled(false);
				indicators.getChildAt(position).setEnabled(true);
				currentPage = position;
			}

			@Override
			public void onPageSelected(int position) {
				Debug.d("onPageSelected " + position + " r = "
						+ notifications[position].report);
				reportNotification(notifications[position]);
			}
		});

		viewPager.setCurrentItem(0);
		// setCurrentItem(0) on a pager already at page 0 does not trigger onPageSelected, so the
		// first message is reported here.
		reportNotification(notifications[0]);
	}

	@Override
	public void onBackPressed() {
		// exitNotify already finishes the activity; the superclass call then runs the default back
		// handling.
		exitNotify();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GalvolinController.getInstance()
				.getScreenOrientation());
		setContentView(TR.layout.gg_notify_activity);

		Intent intent = getIntent();
		
		String data = intent.getStringExtra("data");
		loadNotifications(data);
	}

	@Override
	protected void onDestroy() {
		Debug.i("Notify Activity onDestroy" + cancelable);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
