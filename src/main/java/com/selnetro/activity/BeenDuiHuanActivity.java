/*
 * Shows one redeemable item's details, lets the user mark or unmark it as collected, and starts an
 * exchange after a confirmation dialog. Each server call is a Runnable started on a new Thread. It
 * sends the stored authid and item_id, parses the JSON reply and posts a numeric code to the
 * handler, which updates the views on the main thread. The background threads write item, templist
 * and collection_id, and the handler reads them. The handler also sets collected, which decides
 * whether the collect button adds or removes the mark.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.BeenInfoAdapter;
import com.selnetro.entity.Item;
import com.selnetro.entity.Presentation;
import com.selnetro.net.HttpUtils;
import com.selnetro.tools.UnicodeCeToJavaString;
import com.selnetro.view.AlertDialog;
import com.selnetro.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微豆详情页面
 */
public class BeenDuiHuanActivity extends Activity {

	private Intent intent;
	private String item_id;
	private ImageView been_img;
	private TextView goodsname,price,sale,kucun,time,tigs,level;
	private TextView been;
	private TextView submit;
	private DisplayImageOptions options;
	private Item item;
	private MyListView listview;
	private BeenInfoAdapter bia;
	private ArrayList<Presentation>  templist;
	private ArrayList<Presentation>   plist;
	private SharedPreferences sp;
	private AlertDialog dialog;
	private ImageView been_sc;
	private LinearLayout shoucang;
	private boolean collected;
	private String collection_id;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.been_duihuan_item_1);
		// Shows a placeholder while the image loads or when the URI is empty, and caches results
		// in memory and on disc; used for the product picture in handler case 100.
		options= new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.act_banner_none)
		.showImageForEmptyUri(R.drawable.act_banner_none)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		init();
	}
	
	private void init(){
		been_img=(ImageView) this.findViewById(R.id.been_img);
		goodsname=(TextView) this.findViewById(R.id.goodsname);
		price=(TextView) this.findViewById(R.id.price);
		sale=(TextView) this.findViewById(R.id.sale);
		kucun=(TextView) this.findViewById(R.id.kucun);
		time=(TextView) this.findViewById(R.id.time);
		tigs=(TextView) this.findViewById(R.id.tigs);
		level=(TextView) this.findViewById(R.id.level);
		been=(TextView) this.findViewById(R.id.been);
		submit=(TextView) this.findViewById(R.id.submit);
		listview=(MyListView) this.findViewById(R.id.been_info_list);
		shoucang=(LinearLayout) this.findViewById(R.id.shoucang);
		been_sc=(ImageView) this.findViewById(R.id.been_sc);
		intent=getIntent();
		// item_id is put into every request URL and passed on to ShopActivity.
		item_id=intent.getStringExtra("item_id");
		
		templist=new ArrayList<Presentation>();
		plist=new ArrayList<Presentation>();
		// The dialog is shown before the first load, and the handler dismisses it in cases 100,
		// 101, 200, 300 and 404.
		dialog=new AlertDialog();
		dialog.getDialog(BeenDuiHuanActivity.this);
		// The anonymous Thread subclass runs getInfo off the main thread, since
		// HttpUtils.Connection blocks while the request runs.
		new Thread(getInfo){}.start();
		
		shoucang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.getDialog(BeenDuiHuanActivity.this);
				// collected stays false until handler case 100 reads the server's collection
				// state, so a tap before loading finishes goes to addWatch.
				if(collected==true){
					new Thread(removeWatch){}.start();
				}else{
					new Thread(addWatch){}.start();
				}
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// item is assigned only by getInfo after a reply with code "100", so the
					// button does nothing until the details have loaded.
					if(item==null) return;
					new android.app.AlertDialog.Builder(BeenDuiHuanActivity.this)
					.setTitle("小助手提示")
					.setMessage("确定要用"+item.getPrice()+"微豆兑换"+item.getGoods_name()+"吗?")
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Check asks the server whether the exchange is allowed; on
									// success the handler opens ShopActivity with the returned
									// URL.
									new Thread(Check){}.start();
								}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			}
		});
	}
	/**
	 * 返回按钮
	 */
	public void goback(View v){
		finish();
	}
	/**
	 * 检测网络，获取商品详情
	 */
	Runnable getInfo=new Runnable() {
		@Override
		public void run() {
			// authid defaults to an empty string when absent; it is sent both in the query string
			// and to HttpUtils.Connection.
			sp=getSharedPreferences("Userinfo", MODE_PRIVATE);
			String path="https://m.shop-service.example/Market/Detail/item/1.json?authid=%s&item_id=%s";
			path=String.format(path, sp.getString("authid",""),item_id);
			String result=HttpUtils.Connection(path,sp.getString("authid",""),BeenDuiHuanActivity.this);
			try {
				if(result!="-1"){
					// Any JSONException, such as a malformed reply or a missing key, is caught
					// below and reported as message 404.
					JSONObject j=new JSONObject(result);
					String code=j.getString("code");
					// Code "100" means success; any other code carries a server message in
					// "result", which is shown as a toast through case 101.
					if(code.equals("100")){
						// The list is cleared before refilling, so a repeated load does not
						// duplicate presentation entries.
						templist.clear();
						JSONObject jo=j.getJSONObject("result");
						String str = jo.getString("presentation");
						// "presentation" holds a string that is first passed through
						// UnicodeCeToJavaString.EncodeCesToChars and then parsed as a JSON array
						// of objects with "pic" and "text".
						JSONArray ja=new JSONArray(UnicodeCeToJavaString.EncodeCesToChars(str));
						for(int i=0;i<ja.length();i++){
							JSONObject json=ja.getJSONObject(i);
							Presentation p =new Presentation(json.getString("pic"), json.getString("text"));
							templist.add(p);
						}
						
						item = new Item(item_id, jo.getString("goods_id"), jo.getString("expired_time"), jo.getString("quota"), jo.getString("stock"), 
								jo.getString("trade"), jo.getString("level_limit"), jo.getString("price"), jo.getString("supplier_comment"),
								jo.getString("deal_url"), jo.getString("goods_name"), jo.getString("goods_pic_list"),templist,
								jo.getString("catalog_name"), jo.getString("watch_id"),jo.getString("user_money"));
						// item is assigned before this message is sent, because case 100 reads it
						// right away.
						handler.sendEmptyMessage(100);
					}else{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(404);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * 检测网络，判断是否可以兑换
	 */
	Runnable Check=new Runnable() {
		@Override
		public void run() {
			sp=getSharedPreferences("Userinfo", MODE_PRIVATE);
			String path="https://m.shop-service.example/market/deal/index/1.json?authid=%s&item_id=%s";
			path=String.format(path, sp.getString("authid",""),item_id);
			String result=HttpUtils.Connection(path,sp.getString("authid",""),BeenDuiHuanActivity.this);
			if(result!="-1"){
				try {
					JSONObject j=new JSONObject(result);
					String code=j.getString("code");
					// On success, "result" becomes the URL extra for ShopActivity through message
					// 500.
					if(code.equals("100")){
						Message msg=Message.obtain();
						msg.obj=j.getString("result");
						msg.what=500;
						handler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.obj=j.getString("result");
						msg.what=101;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(404);
				}
				
			}else{
				handler.sendEmptyMessage(404);
			}
		}
	};
	
	/**
	 * 收藏奖品
	 */
	Runnable addWatch=new Runnable(){
		@Override
		public void run() {
			sp=getSharedPreferences("Userinfo", MODE_PRIVATE);
			String strUrlPath="https://m.shop-service.example/Market/Watch/add/1.json?authid=" +
					""+sp.getString("authid","")+"&item_id="+item_id;
			String strResult=HttpUtils.Connection(strUrlPath, sp.getString("authid",""),BeenDuiHuanActivity.this);
			if(strResult!="-1"){
				try {
					JSONObject j=new JSONObject(strResult);
					String code=j.getString("code");
					if(code.equals("100")){
						// The add request's "result" becomes the new collection_id, and message
						// 200 flips the icon to the collected state.
						collection_id=j.getString("result");
						handler.sendEmptyMessage(200);
					}else{
						Message msg=Message.obtain();
						msg.obj=j.getString("result");
						msg.what=101;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(404);
				}
			}else{
				handler.sendEmptyMessage(404);
			}
		}
	};
	
	/**
	 * 取消收藏奖品
	 */
	Runnable removeWatch=new Runnable(){
		@Override
		public void run() {
			sp=getSharedPreferences("Userinfo", MODE_PRIVATE);
			String strUrlPath="https://m.shop-service.example/Market/Watch/remove/1.json?authid=" +
					""+sp.getString("authid","")+"&item_id="+item_id;
			String strResult=HttpUtils.Connection(strUrlPath, sp.getString("authid",""),BeenDuiHuanActivity.this);
			if(strResult!="-1"){
				try {
					JSONObject j=new JSONObject(strResult);
					String code=j.getString("code");
					if(code.equals("100")){
						// "0" is the value case 100 treats as not collected, so this keeps
						// collection_id in line with collected.
						collection_id="0";
						handler.sendEmptyMessage(300);
					}else{
						Message msg=Message.obtain();
						msg.obj=j.getString("result");
						msg.what=101;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(404);
				}
			}else{
				handler.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * The Handler is created with the activity, so it is tied to the main looper and its views can
	 * be touched here. Codes: 100 details loaded, 101 server message, 200 collected, 300
	 * uncollected, 404 network or parse failure, 500 exchange allowed.
	 */
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					ImageLoader.getInstance().displayImage(item.getGoods_pic_list().split(",")[0]+"@320h_1l.jpg", been_img, options);
					goodsname.setText(item.getGoods_name());
					price.setText(item.getPrice()+"微豆");
					sale.setText(item.getTrade()+"件");
					kucun.setText(item.getStock()+"件");
					time.setText(item.getExpired_time());
					tigs.setText(item.getSupplier_comment());
					level.setText(item.getLevel_limit()+"级以上（包含）");
					
					// A collection id of "0" means not collected; this branch sets both the icon
					// and the flag that the collect button checks.
					if(item.getCollection_id().equals("0")){
						collected=false;
						been_sc.setImageResource(R.drawable.been_sc);
					}else{
						collected=true;
						been_sc.setImageResource(R.drawable.been_scs);
					}
					
					// A new adapter is built on each load and given the templist filled by
					// getInfo.
					bia=new BeenInfoAdapter(BeenDuiHuanActivity.this);
					bia.clearDeviceList();
					bia.setDeviceList(templist);
					listview.setAdapter(bia);
					
					// collection_id now holds the loaded value, and addWatch or removeWatch
					// replace it later.
					collection_id=item.getCollection_id();
					
					been.setText(item.getUser_money());
					dialog.dissDialog();
					break;
				case 101:
					dialog.dissDialog();
					// msg.obj holds the server's "result" text sent by whichever Runnable failed.
					Toast.makeText(getApplicationContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
					break;
				case 200:
					collected=true;
					dialog.dissDialog();
					been_sc.setImageResource(R.drawable.been_scs);
					Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
					break;
				case 300:
					collected=false;
					dialog.dissDialog();
					been_sc.setImageResource(R.drawable.been_sc);
					Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();
					break;
				case 404:
					dialog.dissDialog();
					Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
					break;
				case 500:			
					// The URL returned by Check and the same item_id are handed to ShopActivity.
					Intent intent=new Intent(BeenDuiHuanActivity.this,ShopActivity.class);
					intent.putExtra("url", msg.obj.toString());
					intent.putExtra("item_id", item_id);
					startActivity(intent);
					break;
			}
		};
	};
}
