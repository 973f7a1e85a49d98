/*
 * Receives Getui push callbacks and turns pass-through messages into in-app notices.
 * onReceiveMessageData acknowledges the message, decodes its payload into the data and jsonObject
 * fields, then asks the application's lifecycle callback whether the app is in front. In front, it
 * posts a system notification and hands the raw string to CenterFragment; otherwise it hands the
 * string to the application. Both paths set the has_new_msg preference to yes, and tapping the
 * notification starts GeTuiPushService with the same string. The client id is saved to
 * preferences, and command results are only logged.
 */
package com.selnotra.godargo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.SharePreferenceUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.selnotra.godargo.GadArgoApplication;
import com.selnotra.godargo.R;
import com.selnotra.godargo.ui.center.CenterFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则无法接受消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */

public class GeIntentService extends GTIntentService {
	private static final String TAG = "GeIntentService";
	/**
	 * Raw text of the latest payload; showNotification and getDefalutIntent read it, so it must be
	 * set before either of them runs.
	 */
	private String data;
	/**
	 * Parsed latest payload, read by showNotification for the title and summary.
	 */
	private JSONObject jsonObject;
	private ActivityLifecycleCallback activityLifecycleCallbacks;

	/**
	 * 接收服务进程 pid
	 *
	 * @param context
	 * @param pid 服务进程 pid
	 */
	@Override
	public void onReceiveServicePid(Context context, int pid) {
		Log.d(TAG, "onReceiveServicePid -> " + pid);
	}

	/**
	 * 透传消息处理
	 *
	 * @param context
	 * @param msg
	 */
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		String appid = msg.getAppid();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		byte[] payload = msg.getPayload();// 消息的正文内容
		String pkgName = msg.getPkgName();// 这条通知的包名
		String cid = msg.getClientId();
		// Feedback goes out for every message before the payload is checked, so even a null
		// payload is acknowledged.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);// feedback
		Log.e(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
		Log.e(TAG, "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
				+ pkgName + "\ncid = " + cid);
		// Fetched again on each message; the cast requires the application to be
		// GadArgoApplication.
		activityLifecycleCallbacks = ((GadArgoApplication) context.getApplicationContext()).activityLifecycleCallback;

		if (payload == null) {
			Log.e(TAG, "receiver payload = null");
		} else {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			data = new String(payload);// 内容
			// A parse failure is printed and leaves an empty object, so no earlier message is shown;
			// the raw data string is still forwarded in both branches below.
			try {
				jsonObject = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = new JSONObject();
			}
			// 判断当前 App 是否处于前台
			if (activityLifecycleCallbacks.isFront()) {
				// Foreground path: the notification is built from jsonObject, then CenterFragment
				// gets the raw string with what 0.
				ALog.e("处于前台");
				Bundle bundle = new Bundle();
				bundle.putString("data", data);
				// 让 App 进行一些 UI 操作。通知栏显示
				showNotification();
				// 通知 CenterFragment
				sendMyMessage(data,0);
			} else {
				// Background path: no notification is posted, and the application receives the raw
				// string with what 0.
				sendMessage(data, 0);
				ALog.e("处于后台");
			}
		}
	}

	/**
	 * optString yields an empty string for a missing key, so a payload without title or summary,
	 * or one that failed to parse, produces a notification with blank text.
	 */
	private void showNotification() {
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setContentTitle(jsonObject.optString("title"))//设置通知栏标题
				.setContentText(jsonObject.optString("summary")) //设置通知栏显示内容
				.setTicker(jsonObject.optString("title")) //通知首次出现在通知栏，带上升动画效果的
				.setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
				.setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
				.setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
				.setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
				.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND)//向通知添加声音、闪灯和振动效果的最简单、最一致的方式是使用当前的用户默认设置，使用defaults属性，可以组合
				.setAutoCancel(true)//打开程序后图标消失
				.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
				.setSmallIcon(R.mipmap.ic_launcher);//设置通知小ICON

		PendingIntent pendingIntent = getDefalutIntent();
		mBuilder.setContentIntent(pendingIntent);
		Notification notify = mBuilder.build();
		// The fixed id 0 means each new notification replaces the one before it.
		mNotificationManager.notify(0, notify);
	}

	/**
	 * Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent, so a tap starts
	 * GeTuiPushService with the newest data string.
	 */
	public PendingIntent getDefalutIntent(){
		PendingIntent pendingIntent;
		Intent intent = new Intent(this, GeTuiPushService.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("data",data);
		pendingIntent=PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}

	/**
	 * 接收 cid
	 *
	 * @param context
	 * @param clientid
	 */
	@Override
	public void onReceiveClientId(Context context, String clientid) {
		ALog.e("clientid==>"+clientid);
		// Each new id overwrites the one stored under file and key clientid.
		SharePreferenceUtils.write("clientid","clientid",clientid);
	}

	/**
	 * cid 离线上线通知
	 *
	 * @param context
	 * @param online  是否在线
	 */
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		ALog.e("GeIntentService: onReceiveOnlineState -> " + (online ? "online" : "offline"));
	}

	/**
	 * 各种事件处理回执
	 *
	 * @param context 上下文
	 * @param cmdMsg  回执对象
	 */
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMsg) {
		Log.d(TAG, "onReceiveCommandResult -> " + cmdMsg);
		int action = cmdMsg.getAction();
		// 10009 is handled as a SetTagCmdMessage and 10006 as a FeedbackCmdMessage; any other
		// action is only logged above.
		if (action == 10009) {
			setTagResult((SetTagCmdMessage) cmdMsg);
		} else if (action == 10006) {
			feedbackResult((FeedbackCmdMessage) cmdMsg);
		}
	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();
		String text = "设置标签失败, 未知异常";
		// A code that is not a number makes Integer.valueOf throw NumberFormatException; a numeric
		// code not listed, such as 20007, keeps the default unknown-error text.
		switch (Integer.valueOf(code)) {
			case 0:
				text = "设置标签成功";
				break;
			case 20001:
				text = "设置标签失败, tag数量过大, 最大不能超过200个";
				break;
			case 20002:
				text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
				break;
			case 20003:
				text = "设置标签失败, 标签重复";
				break;
			case 20004:
				text = "设置标签失败, 服务未初始化成功";
				break;
			case 20005:
				text = "设置标签失败, 未知异常";
				break;
			case 20006:
				text = "设置标签失败, tag 为空";
				break;
			case 20008:
				text = "还未登陆成功";
				break;
			case 20009:
				text = "该应用已经在黑名单中,请联系售后支持!";
				break;
			case 20010:
				text = "已存 tag 超过限制";
				break;
			default:
				break;
		}
		Log.d(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
	}

	/**
	 * Only reads the receipt fields and logs them.
	 */
	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();
		Log.d(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
				+ "\ncid = " + cid + "\ntimestamp = " + timestamp);
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage notificationMessage) {
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage notificationMessage) {
	}

	/**
	 * Marks a new message in preferences before posting; what and obj go to the application's
	 * sendMessage.
	 */
	private void sendMessage(Object data, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		SharePreferenceUtils.write("has_new_msg","has_new_msg","yes");
		GadArgoApplication.getInstance().sendMessage(msg);
	}

	/**
	 * Same as sendMessage, but delivers through CenterFragment's static sendMyMessage.
	 */
	private void sendMyMessage(Object data, int what) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		SharePreferenceUtils.write("has_new_msg","has_new_msg","yes");
		CenterFragment.sendMyMessage(msg);
	}
}
