package com.selnetro.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.selnetro.entity.AD;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StreamTool {

	/**
	 * 检测网络是否可用
	 */
	public static boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 网络设置：asks the user whether to open the system's network settings.
	 */
	public static void setNetworkMethod(final Context context) {
		// The context must be able to show a dialog, such as an Activity.
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(
								Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 验证手机号：11 digits starting with 1 and a second digit 3-9.
	 */
	public static boolean isMobileNO(String mobile) {
		// 13912345678 passes, while 12912345678 or any 12-digit number fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * True when time a is later than time b (both "yyyy-MM-dd HH:mm:ss").
	 */
	public static boolean DateCompare(String a, String b) throws ParseException {
		// A new format is created on each call, since SimpleDateFormat is not thread-safe. Equal
		// times give false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(a).after(sdf.parse(b));
	}

	/**
	 * Splits an ad link such as "events/12" into its type and id. The single AD of the result holds
	 * the type in ad_url and the id in ad_pic_url.
	 */
	public static List<AD> getTypeAndID(String adUrl) {
		List<AD> list = new ArrayList<AD>();
		// Limit 2 splits only at the first slash: "a/b/c" gives type "a" and id "b/c". No slash
		// gives an empty id.
		String[] parts = adUrl.split("/", 2);
		list.add(new AD(parts[0], parts.length > 1 ? parts[1] : ""));
		return list;
	}
}
