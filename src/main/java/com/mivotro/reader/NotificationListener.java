/*
 * Bridges system notifications to the accessibility service. The listener records itself in
 * instance while connected. Each posted notification becomes text: the title and body, or the
 * ticker text when both are empty, optionally prefixed with the app label. If isSpoken allows,
 * that text goes to TalkBackService.speakOrQueue with first argument 5. Every app label seen is
 * added to seenNotificationApps before filtering, so filtered apps still appear there.
 */
package com.mivotro.reader;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import app.camera.AppSettings;
import app.dallator.AppHelper;

/**
 * Speaks posted notifications through the accessibility service, filtered by the notification
 * white and black lists (app label -> keywords; an empty keyword list takes every notification of
 * that app).
 */
public class NotificationListener extends NotificationListenerService
{
	/**
	 * Set on connect and cleared on disconnect or destroy, so other code can tell whether the
	 * listener is live.
	 */
	public static NotificationListener instance;

	@Override
	public void onListenerConnected()
	{
		instance = this;
	}

	@Override
	public void onListenerDisconnected()
	{
		instance = null;
	}

	@Override
	public void onDestroy()
	{
		instance = null;
		super.onDestroy();
	}

	public String getAppLabel(String packageName)
	{
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (Exception e) {
			return packageName;
		}
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn)
	{
		TalkBackService service = TalkBackService.instance;
		Notification n = sbn.getNotification();
		// Skips the notification when the service is not running, when it is ongoing, or when it
		// comes from this app.
		if (service == null || n == null || sbn.isOngoing() || getPackageName().equals(sbn.getPackageName())) return;
		Bundle extras = n.extras;
		CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
		// Title "Title" and text "Body" give "Title Body"; a title alone gives "Title " with a
		// trailing space.
		String body = (TextUtils.isEmpty(title) ? "" : title + " ") + (TextUtils.isEmpty(text) ? "" : text);
		if (TextUtils.isEmpty(body) && n.tickerText != null) body = n.tickerText.toString();
		String label = getAppLabel(sbn.getPackageName());
		TalkBackService.seenNotificationApps.add(label);
		if (!isSpoken(label, body)) return;
		// notice_source defaults to true, so the label is spoken first unless that setting is
		// turned off.
		service.speakOrQueue(5, AppHelper.getBooleanPref(this, "notice_source", true) ? label + " " + body : body);
	}

	/** Whether a notification of the app with this label and text is to be spoken. */
	public static boolean isSpoken(String label, String body)
	{
		TalkBackApplication app = TalkBackApplication.instance;
		// Empty text is never spoken, and speak_notification defaults to on.
		if (TextUtils.isEmpty(body) || !AppHelper.getBooleanPref(app, "speak_notification", true)) return false;
		// With the white list on, only listed apps pass, under their keyword rule. The black list
		// then rejects any match, so an app on both lists is silenced when one of its black-list
		// keywords hits.
		if (AppHelper.getBooleanPref(app, "notification_white_list", false)
				&& !matches(AppSettings.getNotificationWhiteList(), label, body)) return false;
		return !(AppHelper.getBooleanPref(app, "notification_black_list", false)
				&& matches(AppSettings.getNotificationBlackList(), label, body));
	}

	private static boolean matches(HashMap lists, String label, String body)
	{
		// Lists are keyed by app label, not by package name.
		if (!lists.containsKey(label)) return false;
		ArrayList keywords = (ArrayList) lists.get(label);
		if (keywords == null || keywords.isEmpty()) return true;
		for (Object k : keywords) {
			// Keywords match as plain case-sensitive substrings, and empty keywords are skipped so
			// they cannot match everything.
			if (!TextUtils.isEmpty((String) k) && body.contains((String) k)) return true;
		}
		return false;
	}
}
