/*
 * Loads a list of tags from a JSON endpoint the first time the fragment becomes visible, and shows
 * them in a grid. setUserVisibleHint shows a dialog and starts a background thread running
 * getData. That thread parses the response into templist and posts what-coded messages to Handler
 * h, which builds an MpAdapter and binds it to the GridView found in onCreateView. onDestroy nulls
 * the fields, so the runnable keeps its own reference to the list, and the handler returns early
 * once the fragment has no activity.
 */
package com.selnetro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.adapter.MpAdapter;
import com.selnetro.entity.Tag;
import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面 泡泡界面（圈子）
 * 
 * 
 */
@SuppressWarnings("javadoc")
public class MaopaoFragment extends Fragment {
	GridView mGridView;
	MpAdapter mpa;
	private JSONObject js;

	private ArrayList<Tag> templist = new ArrayList<Tag>(); // 圈子
	private ArrayList<Tag> mplist = new ArrayList<Tag>(); // 圈子
	private AlertDialog dialog = new AlertDialog();
	/**
	 * Set after the thread starts, so the load runs at most once per fragment instance.
	 */
	private boolean isFirst = false;

	/*
	 * 清理缓存和内存回收 (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mGridView = null;
		mpa = null;
		js = null;
		templist = null;
		mplist = null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The load starts only on the first visible call. Any later call, whether hidden or
		// already loaded, just requests a garbage collection.
		if (isVisibleToUser && !isFirst) {
			dialog.getDialog(MainActivity.main);
			new Thread(getData) {
			}.start();
			isFirst = true;
		} else {
			System.gc();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	// 圈子数据
	Runnable getData = new Runnable() {

		@Override
		public void run() {
			ArrayList<Tag> templist = MaopaoFragment.this.templist; // onDestroy 会置空字段
			String path = "https://m.campus.example/blog/index/tag/1.json";
			String result = HttpUtils.Connection(path, "",
					getActivity());
			// The string "-1" marks a failed request. Message 404 toasts a network error and
			// closes the dialog, and the list is left untouched.
			if (result.equals("-1")) {
				h.sendEmptyMessage(404);
			} else {
				try {
					js = new JSONObject(result);
					if (js.getString("code").equals("100")) {
						templist.clear();
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							Tag b = new Tag(j.getString("tag_id"),
									j.getString("tag_name"),
									j.getString("tag_pic_url"));
							templist.add(b);
						}
					} else {
						// On a non-"100" code the list is not cleared, so the 100 message below
						// re-sends whatever it held before.
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = js.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The finally block runs after success, server error or a JSONException
					// part-way through the loop. Each request that returned therefore ends with
					// message 100, which closes the dialog, possibly with a partial list.
					Message msg = Message.obtain();
					msg.what = 100;
					msg.obj = templist;
					h.sendMessage(msg);
				}
			}
		}
	};

	// 处理线程发回的结果

	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) return; // 已销毁
			switch (msg.what) {
			case 100: // 前面循环发送线程走完发送被接收
				// msg.obj is the runnable's templist instance, so mplist and templist refer to the
				// same list.
				mplist = (ArrayList<Tag>) msg.obj;
				mpa = new MpAdapter(getActivity());
				mpa.clearDeviceList();
				mpa.setDeviceList(mplist);
				mGridView.setAdapter(mpa);
				dialog.dissDialog();
				break;
			case 101:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(getActivity(), "网咯错误", Toast.LENGTH_SHORT).show();
				dialog.dissDialog();
				break;
			}
		}
	};

	/*
	 * 创建maopao_layout (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mGridView must be assigned before message 100 arrives, because that case calls
		// setAdapter on it.
		View v = inflater.inflate(R.layout.maopao_layout, container, false);
		mGridView = (GridView) v.findViewById(R.id.gridview);

		return v;
	}
}
