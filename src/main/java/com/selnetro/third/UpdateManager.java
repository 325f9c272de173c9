/*
 * Checks a version endpoint on a background thread and, if the server's main.sub version beats
 * this app's versionName, offers a download. Otherwise, or when the user declines, cancels or the
 * download fails, it opens MainActivity with the saved flag and finishes the hosting Activity.
 * Worker threads never touch views: they post codes to the Handler h, which runs the dialogs,
 * progress updates and install intent. checkUpdate starts the whole chain and stores flag. The
 * Context must be an Activity because toMain casts it.
 */
package com.selnetro.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.Version;
import com.selnetro.net.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本：有新版本时提示下载，否则（或选择以后再说）进入主界面
 */
public class UpdateManager {
	private Context mContext;
	private String flag;	//启动链接中的flag参数，传给主界面
	private Version version;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * Set by the cancel button on the UI thread and polled by the download loop between reads.
	 * Once it is true, neither 201 nor 202 is posted, because the cancel handler has already
	 * called toMain.
	 */
	private boolean cancelUpdate = false;

	// 在WelcomeActivity的onCreate之前创建，这里只保存context
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Codes: 100 new version, 101 go to main, 200 progress (0-100) in arg1, 201 done with the APK
	 * File in obj, 202 download error. A no-argument Handler binds to the creating thread's
	 * looper, so UpdateManager must be constructed on the main thread for these to run there.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:	//有新版本
				showNoticeDialog();
				break;
			case 101:	//没有新版本或网络错误
				toMain();
				break;
			case 200:	//下载进度
				mProgress.setProgress(msg.arg1);
				break;
			case 201:	//下载完成，安装
				downloadDialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The Android package MIME type makes the system installer open the downloaded
				// file.
				i.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				mContext.startActivity(i);
				break;
			case 202:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				toMain();
				break;
			}
		}
	};

	public void checkUpdate(String flag) throws JSONException {
		this.flag = flag;
		new Thread(getVersion).start();
	}

	// 版本信息
	Runnable getVersion = new Runnable() {
		@Override
		public void run() {
			// A reply of "-1" is treated as a failed request. Every path that does not find a
			// newer version ends in message 101.
			String result = HttpUtils.Connection("https://m.campus.example/home/index/version/1.json");
			if (!result.equals("-1")) {
				try {
					JSONObject j = new JSONObject(result);
					// Only code "100" counts. Other codes, bad JSON and an equal or older version
					// all fall through to 101.
					if (j.getString("code").equals("100")) {
						JSONObject js = j.getJSONObject("result");
						version = new Version(js.getString("main_version"), js.getString("sub_version"), js.getString("test"), js.getString("update_comment"), js.getString("download_url"));
						if (isNewer()) {
							h.sendEmptyMessage(100);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			h.sendEmptyMessage(101);
		}
	};

	// 服务器的 main.sub 是否大于本应用的versionName
	private boolean isNewer() {
		// Fallback used when the package lookup fails, so any server main version above 0 counts
		// as newer.
		String[] own = { "0" };
		try {
			own = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName.split("\\.");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		int main = Integer.parseInt(version.getMain_version());
		int sub = Integer.parseInt(version.getSub_version());
		int myMain = Integer.parseInt(own[0]);
		int mySub = own.length > 1 ? Integer.parseInt(own[1]) : 0;
		// Compares the parts as numbers, not text. Server 2.10 against app 2.9 has equal mains and
		// 10 > 9, so the result is true. A third part, as in 2.9.5, is ignored.
		return main > myMain || (main == myMain && sub > mySub);
	}

	/**
	 * Not cancelable, so the user must pick a button, and either choice moves the flow on.
	 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + version.getMain_version() + "." + version.getSub_version())
				.setMessage(version.getUpdate_comment())
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toMain();
					}
				}).create().show();
	}

	/**
	 * mProgress is assigned before the download thread starts, because message 200 updates it.
	 */
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载新版本")
				.setView(v).setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate = true;
						dialog.dismiss();
						toMain();
					}
				}).create();
		downloadDialog.show();
		new Thread(download).start();
	}

	// 下载安装包
	Runnable download = new Runnable() {
		@Override
		public void run() {
			try {
				URL url = new URL(HttpUtils.toServer(version.getDownload_url()));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Can be -1 when the server gives no length; progress then stays at 0 rather than
				// dividing by it.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Every download overwrites this same file in the app's external cache directory.
				File apk = new File(mContext.getExternalCacheDir(), "selnetro.apk");
				FileOutputStream fos = new FileOutputStream(apk);
				byte[] buf = new byte[4096];
				long count = 0;
				int n;
				while (!cancelUpdate && (n = is.read(buf)) > 0) {
					fos.write(buf, 0, n);
					count += n;
					// Example: 409600 of 1024000 bytes gives 40. count is a long, so count * 100
					// cannot overflow on large files.
					h.obtainMessage(200, length > 0 ? (int) (count * 100 / length) : 0, 0).sendToTarget();
				}
				fos.close();
				is.close();
				if (!cancelUpdate) {
					h.obtainMessage(201, apk).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (!cancelUpdate) {
					h.sendEmptyMessage(202);
				}
			}
		}
	};

	// 进入主界面并关闭欢迎页
	private void toMain() {
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("flag", flag);
		mContext.startActivity(intent);
		((Activity) mContext).finish();
	}
}
