/*
 * Shows a list of message entries, each built from a nickname, unread count, avatar URL and a
 * last_message object. getData runs on a background thread on every onResume and on
 * pull-to-refresh, parses the reply into templist and posts a coded Message to the handler h. On
 * the UI thread, h dismisses the loading dialog, stops the list indicators via onLoad, and then
 * either installs a new adapter or shows a toast. Only one page is ever requested, so load-more
 * just closes the footer.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selnetro.adapter.MyMessageAdapter;
import com.selnetro.entity.MyMessage;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends Activity implements XListView.IXListViewListener {

    private XListView list;
    private MyMessageAdapter mma;
    private List<MyMessage> msglist;
    private ArrayList<MyMessage> templist;

    private AlertDialog dialog;
    private SharedPreferences sp;
    private int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_message_list_layout);
        init();
        dialog = new AlertDialog();
        dialog.getDialog(this);
        // sp is set here, before onResume starts getData, which reads it on the background thread.
        sp = getSharedPreferences("Userinfo", MODE_PRIVATE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching from onResume reloads the list each time the screen returns to the foreground,
        // not only on first creation.
        new Thread(getData) {

        }.start();

    }

    /**
     * 初始化数值
     */
    private void init() {

        list = (XListView) findViewById(R.id.msglist);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
        msglist = new ArrayList<MyMessage>();
        templist = new ArrayList<MyMessage>();
        list.mIsFooterReady = true;

    }

    /**
     * 网络异步处理
     */
    Runnable getData = new Runnable() {

        @Override
        public void run() {
            // Requests only the first page.
            String path = "https://m.app.example/Account/Message/list/1.json?authid=" + sp.getString("authid", "");
            String result = HttpUtils.Connection(path,
                    sp.getString("authid", ""), MyMessageActivity.this);
            // The constant is compared first, so this check itself does not throw when result is
            // null.
            if (!"-1".equals(result)) {
                try {
                    JSONObject j = new JSONObject(result);
                    // Any other code sends what 101 with the server's result text. Unlike the blog
                    // list, an empty result still counts as success here.
                    if (j.getString("code").equals("100")) {
                        // Cleared before parsing so that a repeated resume or refresh replaces the
                        // list rather than extending it.
                        templist.clear();
                        JSONArray ja = j.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jj = ja.getJSONObject(i);
                            JSONObject ji = jj.getJSONObject("last_message");
                            // Only the first ten characters of the last message's create_time are
                            // kept for display.
                            MyMessage mm = new MyMessage(
                                    jj.getString("nick_name"),
                                    jj.getString("unread"),
                                    jj.getString("avatar_url"),
                                    ji.getString("message_id"),
                                    ji.getString("message_body"), ji
                                            .getString("create_time")
                                            .substring(0, 10));
                            templist.add(mm);
                        }
                        Message msg = Message.obtain();
                        msg.what = 100;
                        msg.obj = templist;
                        h.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = j.getString("result");
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(404);
                }
            } else {
                h.sendEmptyMessage(404);
            }

        }
    };

    /**
     * Runs on the UI thread it was created on. What 100 carries the parsed list, 101 the server's
     * message text, and 404 marks a network or parse failure.
     */
    private Handler h = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 100:
                msglist = (ArrayList<MyMessage>) msg.obj;
                dialog.dissDialog();
                onLoad();
                // A new adapter is built on every successful load and replaces the previous one.
                mma = new MyMessageAdapter(MyMessageActivity.this);
                mma.clearDeviceList();
                mma.setDeviceList(msglist);
                list.setAdapter(mma);
                break;
            case 101:
                dialog.dissDialog();
                onLoad();
                Toast.makeText(getApplicationContext(), msg.obj.toString(),
                        Toast.LENGTH_SHORT).show();
                break;
            case 404:
                dialog.dissDialog();
                onLoad();
                Toast.makeText(getApplicationContext(), "网络错误",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Stops both list indicators and passes the current local time to setRefreshTime.
     */
    private void onLoad() {
        list.stopRefresh();
        list.stopLoadMore();
        SimpleDateFormat sDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    HH:mm:ss");
        String date = sDateFormat.format(new Date());
        list.setRefreshTime(date);
    }

    @Override
    public void onRefresh() {
        dialog.getDialog(this);
        new Thread(getData) {

        }.start();
    }

    /**
     * Nothing further is fetched; calling onLoad only ends the footer's loading state.
     */
    @Override
    public void onLoadMore() {
        onLoad();
    }
    public void goback(View v){
    	finish();
    }
}
