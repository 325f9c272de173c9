/*
 * Shows a paged list of blog entries fetched with the authid stored in the Userinfo preferences,
 * with pull-to-refresh and load-more on the list. Network work runs on background threads started
 * from onCreate, onRefresh and onLoadMore: getData fetches page one and LoadData fetches the next
 * page. Each runnable posts a coded Message to the handler h, which runs on the UI thread, updates
 * the adapter, shows toasts and stops the list indicators through onLoad. The page counter flag
 * and the shared templist tie the two runnables together, and LoadData relies on sp having been
 * set by an earlier getData run.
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

import com.selnetro.adapter.MpListAdapter;
import com.selnetro.entity.Blog;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMaoPaoActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Collects parsed entries on the background threads. Only getData clears it, so LoadData keeps
     * appending and every message carries all pages loaded so far.
     */
    private ArrayList<Blog> templist;
    /**
     * After a successful load this is the same list object as templist, since the handler takes it
     * straight from msg.obj.
     */
    private ArrayList<Blog> maoplist;
    private XListView list;
    private SharedPreferences sp;
    /**
     * Number of the last page loaded. LoadData increments it before requesting and decrements it
     * on any failure, so a retry asks for the same page: after page 1, a load-more requests page
     * 2, and if that fails flag returns to 1.
     */
    private int flag = 1;
    /**
     * Stays null until the first page loads; onLoadMore checks it to choose which runnable to
     * start.
     */
    private MpListAdapter mpa;

    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_maopao_layout);
        init();
        dialog = new AlertDialog();
        // Shows the loading dialog for the first fetch; the handler dismisses it for each of
        // getData's result codes 100, 101 and 102.
        dialog.getDialog(this);
        // Starts getData on a separate thread so the request does not run on the UI thread.
        new Thread(getData) {

        }.start();
    }

    private void init() {
        templist = new ArrayList<Blog>();
        maoplist = new ArrayList<Blog>();
        list = (XListView) findViewById(R.id.mplist);
        list.setPullLoadEnable(true);
        list.setXListViewListener(this);
    }

    /**
     * Fetches page one and replaces templist's contents. It sends what 100 with the list, 102 with
     * the server's result text when code is not 100 or result is empty, and 101 when the response
     * is "-1" or cannot be parsed.
     */
    Runnable getData = new Runnable() {

        @Override
        public void run() {
            // sp is first set here, and LoadData reads it later; this works because LoadData only
            // starts once mpa exists, which happens after getData succeeds.
            sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
            String path = "https://m.app.example/Blog/Center/self/1.json?authid=" + sp.getString("authid", "")
                    + "&page=" + 1;
            String result = HttpUtils.Connection(path,
                    sp.getString("authid", ""), MyMaoPaoActivity.this);
            // "-1" is the value this code treats as a failed connection.
            if (!result.equals("-1")) {
                try {
                    JSONObject js = new JSONObject(result);
                    if (js.getString("code").equals("100")
                            && !js.getString("result").equals("")) {
                        // Clearing here is what makes a refresh start over from page one instead
                        // of appending.
                        templist.clear();
                        JSONArray ja = js.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            // Every field is read with getString, so a missing key throws
                            // JSONException and ends in message 101.
                            Blog b = new Blog(j.getString("blog_id"),
                                    j.getString("user_id"),
                                    j.getString("tag_id"),
                                    j.getString("media_list"),
                                    j.getString("blog_body"),
                                    j.getString("favor_count"),
                                    j.getString("create_time"),
                                    j.getString("post_count"),
                                    j.getString("nick_name"), j.getString("sex"),
                                    j.getString("level"),
                                    j.getString("avatar_url"),
                                    j.getString("tag_name"));
                            templist.add(b);
                        }
                        Message msg = Message.obtain();
                        msg.obj = templist;
                        msg.what = 100;
                        h.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = js.getString("result");
                        msg.what = 102;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    h.sendEmptyMessage(101);
                }
            } else {
                h.sendEmptyMessage(101);
            }
        }
    };
    /**
     * Fetches the page after flag, appends its entries to templist and sends what 200 on success.
     * Each failure path undoes the increment of flag before reporting 102 or 101.
     */
    Runnable LoadData = new Runnable() {

        @Override
        public void run() {
            // ++flag runs while the URL is built, so the request already names the new page
            // number.
            String path = "https://m.app.example/Blog/Center/self/1.json?authid=" + sp.getString("authid", "")
                    + "&page=" + (++flag);
            // Unlike getData, this call passes only the path.
            String result = HttpUtils.Connection(path);
            if (!result.equals("-1")) {
                try {
                    JSONObject js = new JSONObject(result);
                    if (js.getString("code").equals("100")
                            && !js.getString("result").equals("")) {

                        JSONArray ja = js.getJSONArray("result");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            Blog b = new Blog(j.getString("blog_id"),
                                    j.getString("user_id"),
                                    j.getString("tag_id"),
                                    j.getString("media_list"),
                                    j.getString("blog_body"),
                                    j.getString("favor_count"),
                                    j.getString("create_time"),
                                    j.getString("post_count"),
                                    j.getString("nick_name"), j.getString("sex"),
                                    j.getString("level"),
                                    j.getString("avatar_url"),
                                    j.getString("tag_name"));
                            templist.add(b);
                        }
                        Message msg = Message.obtain();
                        msg.obj = templist;
                        msg.what = 200;
                        h.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.obj = js.getString("result");
                        msg.what = 102;
                        h.sendMessage(msg);
                        flag--;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flag--;
                    h.sendEmptyMessage(101);
                }
            } else {
                flag--;
                h.sendEmptyMessage(101);
            }
        }
    };

    /**
     * Created on the UI thread, so handleMessage runs there and may touch views. The codes are 100
     * for the first page, 200 for the next page, 101 for a network or parse failure and 102 for a
     * server message.
     */
    private Handler h = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 100:
                dialog.dissDialog();
                // Resets paging so that the first load-more after a refresh asks for page 2.
                flag = 1;
                maoplist = (ArrayList<Blog>) msg.obj;
                // A fresh adapter is built for every page-one load and replaces the old one on the
                // list.
                mpa = new MpListAdapter(MyMaoPaoActivity.this);
                mpa.clearDeviceList();
                mpa.setDeviceList(maoplist);
                list.setAdapter(mpa);
                onLoad();
                break;

            case 200:
                maoplist = (ArrayList<Blog>) msg.obj;
                // Reuses the existing adapter and hands it the whole accumulated list, not only
                // the new page.
                mpa.setDeviceList(maoplist);
                onLoad();
                break;
            case 101:
                if (dialog != null) {
                    dialog.dissDialog();
                }
                Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG)
                        .show();
                onLoad();
                break;
            case 102:
                if (dialog != null) {
                    dialog.dissDialog();
                }
                Toast.makeText(getApplicationContext(), msg.obj.toString(),
                        Toast.LENGTH_LONG).show();
                onLoad();
                break;
            default:
                break;
            }
        }

    };

    /**
     * Ends both the pull-down and the load-more indicators and passes the current local time to
     * setRefreshTime. Every handled result code calls this.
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
     * Runs getData until a first page has produced an adapter, so LoadData never reads sp before
     * getData has set it.
     */
    @Override
    public void onLoadMore() {
        // 首页未加载成功时先加载首页
        new Thread(mpa == null ? getData : LoadData) {

        }.start();
    }
    
    public void goback(View v){
    	finish();
    }
}
