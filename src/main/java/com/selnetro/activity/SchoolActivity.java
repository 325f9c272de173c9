/*
 * Searches schools as the user types. Once the text has at least two characters, each edit starts
 * a background query with the text as the pinyin parameter and parses the returned schools. The
 * parsed results are swapped into the shown list only if the query still equals the current text,
 * so a slower, older search cannot overwrite a newer one.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.selnetro.adapter.SchoolAdapter;
import com.selnetro.entity.School;
import com.selnetro.net.HttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolActivity extends Activity {
	private ListView schoollist;
	private EditText schooltext;
	private List<School> list =new ArrayList<School>();
	private SchoolAdapter sa=null;
	/**
	 * msgIndex starts at 0 and increments with each delivery, so only the first result set creates
	 * the adapter and every later one calls notifyDataSetChanged on it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case 0:
				sa=new SchoolAdapter(SchoolActivity.this, list);
				schoollist.setAdapter(sa);
				break;
				default:
					sa.notifyDataSetChanged();
					break;
			}
		}
	};
	/**
	 * Latest text typed. getData reads it when it starts and compares it again on the main thread
	 * before applying results.
	 */
	String st="";
	TextWatcher mTextWatcher = new TextWatcher()
	{
		private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			temp = s;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			st=temp.toString();
			// A single character starts no request; for example "b" is ignored and "bj" searches.
			// Shortening the text to one character leaves the earlier results on screen.
			if(temp.length()>=2){
				new Thread(getData).start();
			}
		}
	};
	int msgIndex=0;
	Runnable getData=new Runnable() {

		@Override
		public void run() {
			final List<School> list=new ArrayList<School>();	// 本次搜索的结果, 在主线程换入列表
			final String q=st;
			String result=HttpUtils.Connection(String.format("https://m.selnetro.com/account/quesinfo/schoollist/1.json?pinyin=%s", URLEncoder.encode(q)));
			Log.i("selnetro", result);
			try {
				if(result!="-1"){
					JSONObject jo=new JSONObject(result);
					if(jo.getString("code").equals("100")){
						String temp=jo.getString("result");
						JSONArray ja=new JSONArray(temp);
						for(int index=0;index<ja.length();index++){
							JSONObject js=ja.getJSONObject(index);
							School s=new School(js.getString("school_id"),js.getString("logo_url"),js.getString("school_name"));
							list.add(s);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty result, a "-1" reply or a parse failure posts nothing, so the previous list
			// stays shown.
			if(list.size()>0)
				handler.post(new Runnable() { public void run() {
					if(!q.equals(st)) return;	// 已有更新的搜索
					SchoolActivity.this.list.clear();
					SchoolActivity.this.list.addAll(list);
					// Calls handleMessage directly instead of sending the message, so the adapter
					// update happens right away inside this posted runnable.
					handler.handleMessage(Message.obtain(handler, msgIndex++));
				}});
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoollist_layout);
		init();
	}
	/**
	 * 初始化控件数据
	 */
	private void init(){
		schoollist=(ListView)findViewById(R.id.schoollist);
		schooltext=(EditText)findViewById(R.id.school);
		schooltext.addTextChangedListener(mTextWatcher);
	}
	public void close(View v){
		finish();
	}
}
