/*
 * Receives callbacks from the push SDK, mostly to log them. A successful bind uploads the channel
 * id as this device's id, but only when a user is logged in. An arriving notification can update
 * the stored unread count from its custom JSON. A clicked notification brings the running app
 * forward, or launches it if no task of this package is found. Custom content is parsed only when
 * non-empty, and JSON errors are printed without being rethrown.
 */
package com.renvevan.stock.push;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renvevan.stock.App;
import com.renvevan.stock.mode.BaseRes;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceRes;
import unnamed.Logger;
import unnamed.NetworkProxy;
import unnamed.RequestType;

public class PushReceiver extends PushMessageReceiver {

	public static final String TAG = PushReceiver.class.getSimpleName();

	/**
	 * Last unread_count read from a notification's custom content. It stays 0 until a notification
	 * carries that key. A value that can't be read as an int throws a JSONException, which is
	 * caught, so the old count is kept.
	 */
	private int unreadCount = 0;

	/**
	 * Nothing is sent unless the stored uid is above 0. The id goes out with dev_type 0, and the
	 * result handler is empty, so a failed upload is neither retried nor noticed here.
	 */
	public void uploadDevId(String devId) {
		if (App.getAppStore().getUserPrefs().getUid() > 0L) {
			DeviceRes.DeviceReq req = new DeviceRes.DeviceReq();
			req.dev_id = devId;
			req.dev_type = 0;
			DeviceRes.postUserDevice(req, new NetworkProxy.ResultHandler() {

				@Override
				public void onResult(final RequestType requestType, final BaseRes res, final int requestCode) {

				}
			});
		}
	}

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 */
	@Override
	public void onBind(final Context context, final int errorCode, final String appid, final String userId, final String channelId, final String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId + " requestId=" + requestId;
		Logger.debug(TAG, responseString);
		// The channel id, not the push userId, is what gets uploaded as the device id.
		if (errorCode == 0) {
			// 上传device id到服务端
			uploadDevId(channelId);
		}
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param successTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(final Context context, final int errorCode, final List<String> successTags, final List<String> failTags, final String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
		// Only logs; a tag deletion result changes no state here.
		Logger.debug(TAG, responseString);
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(final Context context, final int errorCode, final List<String> tags, final String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		// Only logs; the listed tags are not kept.
		Logger.debug(TAG, responseString);
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(final Context context, final String message, final String customContentString) {
		String messageString = "透传消息 message=\"" + message + "\" customContentString=" + customContentString;
		Logger.debug(TAG, messageString);

		// 自定义内容获取方式，mykey和myvalue对应透传消息推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 接收通知到达的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationArrived(final Context context, final String title, final String description, final String customContentString) {
		String notifyString = "onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Logger.debug(TAG, notifyString);
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// unreadCount at its previous value.
				if (!customJson.isNull("unread_count")) {
					unreadCount = customJson.getInt("unread_count");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(final Context context, final String title, final String description, final String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\"" + description + "\" customContent=" + customContentString;
		Logger.debug(TAG, notifyString);
		// 点击通知到app：已经启动则只跳转，否则启动
		List<ActivityManager.RunningTaskInfo> infos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
		Intent resumeIntent = new Intent();
		boolean appLaunched = false;
		for (int i = 0; i < infos.size(); i++) {
			if (context.getPackageName().equals(infos.get(i).topActivity.getPackageName())) {
				appLaunched = true;
				// The class of that top activity is relaunched with MAIN/LAUNCHER. Combined with
				// the flags below, this brings the existing task forward instead of building a new
				// screen stack.
				String name = infos.get(i).topActivity.getClassName();

				resumeIntent.setAction("android.intent.action.MAIN");
				resumeIntent.addCategory("android.intent.category.LAUNCHER");

				try {
					resumeIntent.setComponent(new ComponentName(context, Class.forName(name)));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				// NEW_TASK is needed because a receiver's context is not an Activity.
				// REORDER_TO_FRONT moves an existing instance of that activity to the top rather
				// than creating another one.
				resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(resumeIntent);
				// One start: the first task of this package found is the one brought forward.
				break;
			}
		}

		// No task of this package was found, so the package's launcher intent starts the app
		// fresh.
		if (!appLaunched) {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		}

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param successTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(final Context context, final int errorCode, final List<String> successTags, final List<String> failTags, final String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + successTags + " failTags=" + failTags + " requestId=" + requestId;
		// Only logs the set-tags result.
		Logger.debug(TAG, responseString);

	}

	/**
	 * PushManager.stopWork() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(final Context context, final int errorCode, final String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		// Only logs; unbinding does not clear the uploaded device id here.
		Logger.debug(TAG, responseString);

	}
}
