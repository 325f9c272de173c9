/*
 * Shows a catalog list, a goods grid and two ad images, loading their data from the server on
 * background threads the first time the fragment becomes visible. Each Runnable builds a URL from
 * the stored authid and the current filter state, parses the JSON reply and posts a message code
 * to the main-thread handler, which swaps data into adapters and ends refresh animations. The
 * catalog row clicks, the four sort headers and the pull gestures write the shared fields index,
 * orderby and page, then start loadGoods or loadGoodsPage. The handler touches views, so
 * onCreateView must have run before any message arrives.
 */
package com.selnetro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.InfoActivity;
import com.selnetro.activity.MPInfoThreeActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.adapter.BeenAdapter;
import com.selnetro.adapter.CatalogAdapter;
import com.selnetro.entity.AD;
import com.selnetro.entity.Catalog;
import com.selnetro.entity.Goods;
import com.selnetro.net.HttpUtils;
import com.selnetro.tools.StreamTool;
import com.selnetro.view.AlertDialog;
import com.selnetro.view.MyListView;
import com.selnetro.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeenFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Preferences file "Userinfo", reread by each Runnable; its "authid" entry goes into every
	 * request URL and into each HttpUtils call.
	 */
	private SharedPreferences sp;
	/**
	 * Progress dialog shown on first visibility and dismissed by message 100, 101 or 404, so a
	 * failed catalog load still hides it.
	 */
	private AlertDialog dialog=new AlertDialog();
	/**
	 * Set once the first visible call has started the loads, so later visibility changes never
	 * refetch.
	 */
	private boolean isFirst=false;
	
	/**
	 * Catalog list; the selected position becomes index, which loadGoods maps to clist entry
	 * index-1.
	 */
	private MyListView lblist;
	private CatalogAdapter ca;
	private BeenAdapter ba;
	
	private LinearLayout priceLin,levelLin,timeLin,kucunLin;
	private TextView priceText,levelText,timeText,kucunText;
	private ImageView order1,order2,order3,order4;
	private GridView gdView;
	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * templist is filled by getData and handed to the handler, so clist ends up as the same list
	 * object; tempgdlist likewise becomes gdlist and keeps growing as pages are appended.
	 */
	private ArrayList<Catalog> templist=new ArrayList<Catalog>();
	private ArrayList<Catalog> clist=new ArrayList<Catalog>();
	private ArrayList<Goods> tempgdlist=new ArrayList<Goods>();
	private ArrayList<Goods> gdlist=new ArrayList<Goods>();
	
	/**
	 * Per-header direction flags: true means the next tap sorts ascending, and each tap flips only
	 * its own flag, so headers alternate independently.
	 */
	private boolean prflag=true;
	private boolean leflag=true;
	private boolean tiflag=true;
	private boolean kuflag=true;
	/**
	 * Selected catalog position: 0 sends no catalog_id, and k sends the id of clist.get(k-1); for
	 * example position 2 filters by clist.get(1).
	 */
	private int index=0;
	/**
	 * Last page loaded; message 200 resets it to 1, loadGoodsPage increments it before requesting
	 * and decrements it again on any failure.
	 */
	private int page=1;
	/**
	 * Empty means no order_by parameter; otherwise a field name, with a "__desc" suffix for
	 * descending.
	 */
	private String orderby="";
	
	private ImageView ad1,ad2;
	/**
	 * Ads parsed by getAD; click handling reads entries 0 and 1 and checks the size first.
	 */
	private ArrayList<AD> adlist=new ArrayList<AD>();
	private DisplayImageOptions options;
	
	
	/**
	 * On the first visible call, creates the dialog and starts the catalog, goods and ad loads on
	 * three separate threads, which may finish in any order; every other call only requests
	 * garbage collection.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser && !isFirst){//延迟加载
			sp=getActivity().getSharedPreferences("Userinfo",android.content.Context.MODE_PRIVATE);
			// Uses the static MainActivity.main as the dialog's context rather than this
			// fragment's activity.
			dialog.getDialog(MainActivity.main);
			new Thread(getData).start();
			new Thread(loadGoods).start();
			new Thread(getAD).start();
			isFirst=true;
		}else{
			System.gc();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.been_layout, container, false);
		// Image options for the ad views: a stub image while loading or for an empty URI, memory
		// and disk caching, and corners rounded with radius 20.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.act_banner_none)
		.showImageForEmptyUri(R.drawable.act_banner_none)
		.cacheInMemory().cacheOnDisc()
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		priceLin=(LinearLayout) v.findViewById(R.id.priceLin);
		priceText=(TextView) v.findViewById(R.id.priceText);
		order1=(ImageView) v.findViewById(R.id.imgOrder1);
		kucunLin=(LinearLayout) v.findViewById(R.id.kucunLin);
		kucunText=(TextView) v.findViewById(R.id.kucunText);
		order4=(ImageView) v.findViewById(R.id.imgOrder4);
		levelLin=(LinearLayout) v.findViewById(R.id.levelLin);
		levelText=(TextView) v.findViewById(R.id.levelText);
		order2=(ImageView) v.findViewById(R.id.imgOrder2);
		timeLin=(LinearLayout) v.findViewById(R.id.timeLin);
		timeText=(TextView) v.findViewById(R.id.timeText);
		order3=(ImageView) v.findViewById(R.id.imgOrder3);
		gdView=(GridView) v.findViewById(R.id.gridview);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
        ad1=(ImageView) v.findViewById(R.id.ad1);
        ad2=(ImageView) v.findViewById(R.id.ad2);
        
        ad1.setOnClickListener(click);
        ad2.setOnClickListener(click);
        
		// Price header: turns its label red, greys the others and clears the other three arrows.
		// The first tap sets "price" with an up arrow, the second "price__desc" with a down arrow,
		// and so on.
		priceLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceText.setTextColor(getActivity().getResources().getColor(R.color.red_r));
				levelText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				timeText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				kucunText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				
				order2.setImageResource(R.drawable.order_none);
				order3.setImageResource(R.drawable.order_none);
				order4.setImageResource(R.drawable.order_none);
				if(prflag){
					orderby="price";
					order1.setImageResource(R.drawable.order_up);
					prflag=!prflag;
				}else{
					orderby="price__desc";
					order1.setImageResource(R.drawable.order_down);
					prflag=!prflag;
				}
				// Reloads page 1 with the new order while keeping the current catalog filter in
				// index.
				new Thread(loadGoods){}.start();
			}
		});
		levelLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				timeText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				kucunText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				levelText.setTextColor(getActivity().getResources().getColor(R.color.red_r));
				
				order1.setImageResource(R.drawable.order_none);
				order3.setImageResource(R.drawable.order_none);
				order4.setImageResource(R.drawable.order_none);
				// Same toggle as the price header, keyed on level_limit.
				if(leflag){
					orderby="level_limit";
					order2.setImageResource(R.drawable.order_up);
					leflag=!leflag;
				}else{
					orderby="level_limit__desc";
					order2.setImageResource(R.drawable.order_down);
					leflag=!leflag;
				}
				new Thread(loadGoods){}.start();
			}
		});
		timeLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				levelText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				kucunText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				timeText.setTextColor(getActivity().getResources().getColor(R.color.red_r));
				
				order2.setImageResource(R.drawable.order_none);
				order1.setImageResource(R.drawable.order_none);
				order4.setImageResource(R.drawable.order_none);
				// Same toggle keyed on item_id.
				if(tiflag){
					orderby="item_id";
					order3.setImageResource(R.drawable.order_up);
					tiflag=!tiflag;
				}else{
					orderby="item_id__desc";
					order3.setImageResource(R.drawable.order_down);
					tiflag=!tiflag;
				}
				new Thread(loadGoods){}.start();
			}
		});
		kucunLin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				levelText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				timeText.setTextColor(getActivity().getResources().getColor(R.color.grey));
				kucunText.setTextColor(getActivity().getResources().getColor(R.color.red_r));
				
				order2.setImageResource(R.drawable.order_none);
				order3.setImageResource(R.drawable.order_none);
				order1.setImageResource(R.drawable.order_none);
				// Same toggle keyed on stock.
				if(kuflag){
					orderby="stock";
					order4.setImageResource(R.drawable.order_up);
					kuflag=!kuflag;
				}else{
					orderby="stock__desc";
					order4.setImageResource(R.drawable.order_down);
					kuflag=!kuflag;
				}
				new Thread(loadGoods){}.start();
			}
		});
		
		lblist=(MyListView) v.findViewById(android.R.id.list);
		lblist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return v;
	}
	
	/**
	 * Ads: on code "100" each result becomes an AD; any other code sends 101 with the server's
	 * result text; an HttpUtils result of "-1" sends 404.
	 */
	Runnable getAD = new Runnable() {
		@Override
		public void run() {
			if(getActivity()==null) return;
			sp=getActivity().getSharedPreferences("Userinfo",
					android.content.Context.MODE_PRIVATE);
			String path="https://m.market.example/Market/Detail/ad/1.json?"+"authid="+sp.getString("authid", "");
			String result=HttpUtils.Connection(path,sp.getString("authid", ""), getActivity());
			if(result!="-1"){
				try {
					JSONObject j=new JSONObject(result);
					if(j.getString("code").equals("100")){
						JSONArray js=j.getJSONArray("result");
						for(int i=0;i<js.length();i++){
							JSONObject json=js.getJSONObject(i);
							AD ad=new AD(json.getString("ad_url"), json.getString("ad_pic_url"));
							adlist.add(ad);
							// Sent once per parsed ad inside the loop, so with two ads the handler
							// runs twice, first showing ad1 only and then both.
							handler.sendEmptyMessage(800);
						}
					}else{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				handler.sendEmptyMessage(404);
			}
		}
    };
		    
	/**
	 * Always fetches page 1 for the current index and orderby and replaces the grid contents via
	 * message 200.
	 */
	Runnable loadGoods = new Runnable() {
		@Override
		public void run() {
			if(getActivity()==null) return;
			sp=getActivity().getSharedPreferences("Userinfo",
					android.content.Context.MODE_PRIVATE);
			String path = "";
			// Four URL templates, chosen by whether a catalog is selected and whether an order is
			// set; with index 2 and orderby "price", the URL carries clist.get(1)'s catalog_id and
			// order_by=price.
			if(index==0){
				if(orderby!=""){
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&order_by=%s";
					path=String.format(path, "1",sp.getString("authid", ""),orderby);
				}else{
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s";
					path=String.format(path, "1",sp.getString("authid", ""));
				}
			}else{
				if(orderby!=""){
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&catalog_id=%s&order_by=%s";
					path=String.format(path, "1",sp.getString("authid", ""),clist.get(index-1).getCatalog_id(),orderby);
				}else{
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&catalog_id=%s";
					path=String.format(path, "1",sp.getString("authid", ""),clist.get(index-1).getCatalog_id());
				}
			}
			String result=HttpUtils.Connection(path,sp.getString("authid", ""), getActivity());
			try {
				if(result!="-1"){
					JSONObject j=new JSONObject(result);
					if(j.getString("code").equals("100")){
						// Cleared so the first page replaces rather than extends earlier results.
						tempgdlist.clear();
						JSONArray ja=j.getJSONArray("result");
						for(int i=0;i<ja.length();i++){
							JSONObject json=ja.getJSONObject(i);
							Goods g=new Goods(json.getString("item_id"), json.getString("goods_name"),
									json.getString("goods_pic_list"), json.getString("catalog_id"), 
									json.getString("catalog_name"), json.getString("price"));
							tempgdlist.add(g);
						}
						Message msg=Message.obtain();
						msg.what=200;
						// Passes the list object itself; the handler keeps that reference as
						// gdlist, and loadGoodsPage later appends to it.
						msg.obj=tempgdlist;
						handler.sendMessage(msg);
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
     * Fetches the next page and appends it. It reads sp without reloading it, so one of the other
     * Runnables or setUserVisibleHint must have set sp first.
     */
    Runnable loadGoodsPage = new Runnable() {
		@Override
		public void run() {
			String path = "";
			if(index==0){
				if(orderby!=""){
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&order_by=%s&";
					// Pre-increment: with page 1 this requests page 2, and the new value is stored
					// before the reply arrives.
					path=String.format(path, ++page,sp.getString("authid", ""),orderby);
				}else{
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s";
					path=String.format(path, ++page,sp.getString("authid", ""));
				}
			}else{
				if(orderby!=""){
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&catalog_id=%s&order_by=%s";
					path=String.format(path, ++page,sp.getString("authid", ""),clist.get(index-1).getCatalog_id(),orderby);
				}else{
					path="https://m.market.example/Market/Detail/filter/page/%s.json?authid=%s&catalog_id=%s";
					path=String.format(path, ++page,sp.getString("authid", ""),clist.get(index-1).getCatalog_id());
				}
			}
			String result=HttpUtils.Connection(path,sp.getString("authid", ""), getActivity());
			try {
				if(result!="-1"){
					JSONObject j=new JSONObject(result);
					if(j.getString("code").equals("100")){
						JSONArray ja=j.getJSONArray("result");
						for(int i=0;i<ja.length();i++){
							JSONObject json=ja.getJSONObject(i);
							Goods g=new Goods(json.getString("item_id"), json.getString("goods_name"),
									json.getString("goods_pic_list"), json.getString("catalog_id"), 
									json.getString("catalog_name"), json.getString("price"));
							// Appends without clearing, so tempgdlist holds all pages loaded so
							// far, and message 201 shows the whole accumulated list.
							tempgdlist.add(g);
						}
						Message msg=Message.obtain();
						msg.what=201;
						msg.obj=tempgdlist;
						handler.sendMessage(msg);
					}else{
						// Rolls back the increment so the next footer pull asks for the same page
						// again; the 404 and parse-error branches do the same.
						page--;
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
						handler.sendMessage(msg);
					}
				}else{
					page--;
					handler.sendEmptyMessage(404);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				page--;
				handler.sendEmptyMessage(404);
			}
		}
    };
	
	/**
	 * Catalogs: each entry's id, name and picture URL becomes a Catalog, and the list goes out as
	 * message 100. Entries are appended to templist without clearing it first.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			if(getActivity()==null) return;
			sp=getActivity().getSharedPreferences("Userinfo",
					android.content.Context.MODE_PRIVATE);
			String path="https://m.market.example/Market/Detail/catalog/authid/%s/1.json";
			// Unlike the other Runnables, falls back to a fixed default instead of an empty string
			// when no authid is stored.
			path=String.format(path, sp.getString("authid", "YOUR_AUTH_ID"));
			String result=HttpUtils.Connection(path,sp.getString("authid", "YOUR_AUTH_ID"), getActivity());
			if(result!="-1"){
				try {
					JSONObject j=new JSONObject(result);
					if(j.getString("code").equals("100")){
						JSONArray js=j.getJSONArray("result");
						for(int i=0;i<js.length();i++){
							JSONObject json=js.getJSONObject(i);
							Catalog c=new Catalog(json.getString("catalog_id"), json.getString("catalog_name"),
									json.getString("catalog_pic_url"));
							templist.add(c);
						}
						Message msg=Message.obtain();
						msg.what=100;
						msg.obj=templist;
						handler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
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
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment; the
	 * view updates below depend on that being the UI thread.
	 */
	private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Drops the message when the fragment is no longer attached, since every case needs
    		// the activity or its views.
    		if(getActivity()==null) return;
    		switch (msg.what) {
    		// 100: builds a new catalog adapter over clist and installs the row click listener.
    		case 100:
    			clist=(ArrayList<Catalog>)msg.obj;
    			ca=new CatalogAdapter(getActivity());
    			ca.clearDeviceList();
    			ca.setDeviceList(clist);
    			lblist.setAdapter(ca);
    			lblist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Records the tapped position, which both goods loaders turn into a
						// catalog_id filter.
						index=position;
						// Marks the tapped row by hiding imgPic1, showing imgPic2 and turning its
						// text red, and reverses this for the other visible children.
						for (int childIndex = 0; childIndex < parent.getChildCount(); childIndex++)
						{
							if (childIndex == position)
							{
								((ImageView) view.findViewById(R.id.imgPic1)).setVisibility(View.GONE);
								((ImageView) view.findViewById(R.id.imgPic2)).setVisibility(View.VISIBLE);
								TextView t =  (TextView) view.findViewById(R.id.showText);
								t.setTextColor(getActivity().getResources().getColor(R.color.red_r));
							}
							else
							{
								View childview = parent.getChildAt(childIndex);
								((ImageView) childview.findViewById(R.id.imgPic1)).setVisibility(View.VISIBLE);
								((ImageView) childview.findViewById(R.id.imgPic2)).setVisibility(View.GONE);
								TextView t = (TextView) childview.findViewById(R.id.showText);
								t.setTextColor(getActivity().getResources().getColor(R.color.grey));
							}
						}
						priceText.setTextColor(getActivity().getResources().getColor(R.color.grey));
						levelText.setTextColor(getActivity().getResources().getColor(R.color.grey));
						timeText.setTextColor(getActivity().getResources().getColor(R.color.grey));
						kucunText.setTextColor(getActivity().getResources().getColor(R.color.grey));
						order2.setImageResource(R.drawable.order_none);
						order3.setImageResource(R.drawable.order_none);
						order1.setImageResource(R.drawable.order_none);
						order4.setImageResource(R.drawable.order_none);
						// Changing catalog drops the sort, so the new catalog loads unsorted. The
						// direction flags are not reset, so a header's next tap continues its own
						// alternation.
						orderby="";
						new Thread(loadGoods){}.start();
					}
				});
    			// Only the catalog result dismisses the dialog on success; goods and ad results
    			// leave it alone.
    			dialog.dissDialog();
    			break;
    		// 200: first page; resets page, builds a fresh goods adapter and ends the header
    		// refresh.
    		case 200:
    			page=1;
    			gdlist=(ArrayList<Goods>)msg.obj;
    			ba=new BeenAdapter(getActivity());
    			ba.clearDeviceList();
    			ba.setDeviceList(gdlist);
    			gdView.setAdapter(ba);
    			mPullToRefreshView.onHeaderRefreshComplete();
    			break;
    		case 201:
    			// 201: the list is the accumulated tempgdlist, so the existing adapter is refilled
    			// with all pages so far and the footer refresh ends.
    			gdlist=(ArrayList<Goods>)msg.obj;
    			ba.setDeviceList(gdlist);
    			mPullToRefreshView.onFooterRefreshComplete();
    			break;
    		// 101 and 404 both end the footer refresh and dismiss the dialog. 101 shows the
    		// server's result text; 404 shows a fixed network-error toast.
    		case 101:
    			dialog.dissDialog();
    			mPullToRefreshView.onFooterRefreshComplete();
    			Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
    			break;
    		case 404:
    			dialog.dissDialog();
    			mPullToRefreshView.onFooterRefreshComplete();
    			Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
    			break;
    		// 800: fills ad1 from entry 0 and, when a second ad exists, ad2 from entry 1; an empty
    		// list changes nothing.
    		case 800:
    			if(adlist.size()>1){
    				ImageLoader.getInstance().displayImage(adlist.get(0).getAd_pic_url(), ad1, options);
    				ImageLoader.getInstance().displayImage(adlist.get(1).getAd_pic_url(), ad2, options);
    			}else if(adlist.size()==1){
    				ImageLoader.getInstance().displayImage(adlist.get(0).getAd_pic_url(), ad1, options);
    			}else if(adlist.size()<1){
    				
    			}
    			break;
    		default:
    			break;
    		}
    	}
    }; 
    
    /**
     * Ad clicks: ad1 needs at least one ad, ad2 at least two. A URL containing "http" anywhere
     * opens InfoActivity with that URL. Otherwise StreamTool.getTypeAndID parses it, and the first
     * result carries the type in its ad_url field and the id in its ad_pic_url field. The types
     * "events", "blog" and "market" open their activities; any other type does nothing.
     */
    View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.ad1 && adlist.size()>0){
				if(adlist.get(0).getAd_url().indexOf("http")>=0){
					Intent infoIntent=new Intent(getActivity(), InfoActivity.class);
					infoIntent.putExtra("url", adlist.get(0).getAd_url());
					startActivity(infoIntent);
				}else{
					List<AD> list=StreamTool.getTypeAndID(adlist.get(0).getAd_url());
					if(list.get(0).getAd_url().equals("events")){
						Intent eventIntent=new Intent(getActivity(), ActinfoActivity.class);
						eventIntent.putExtra("event_id", list.get(0).getAd_pic_url());
						startActivity(eventIntent);
					}else if(list.get(0).getAd_url().equals("blog")){
						Intent blogIntent=new Intent(getActivity(), MPInfoThreeActivity.class);
						blogIntent.putExtra("blog_id", list.get(0).getAd_pic_url());
						startActivity(blogIntent);
					}else if(list.get(0).getAd_url().equals("market")){
						Intent marketIntent=new Intent(getActivity(), BeenDuiHuanActivity.class);
						marketIntent.putExtra("item_id", list.get(0).getAd_pic_url());
						startActivity(marketIntent);
					}
				}
			}else if(v.getId()==R.id.ad2 && adlist.size()>1){
				if(adlist.get(1).getAd_url().indexOf("http")>=0){
					Intent infoIntent=new Intent(getActivity(), InfoActivity.class);
					infoIntent.putExtra("url", adlist.get(1).getAd_url());
					startActivity(infoIntent);
				}else{
					List<AD> list=StreamTool.getTypeAndID(adlist.get(1).getAd_url());
					if(list.get(0).getAd_url().equals("events")){
						Intent eventIntent=new Intent(getActivity(), ActinfoActivity.class);
						eventIntent.putExtra("event_id", list.get(0).getAd_pic_url());
						startActivity(eventIntent);
					}else if(list.get(0).getAd_url().equals("blog")){
						Intent blogIntent=new Intent(getActivity(), MPInfoThreeActivity.class);
						blogIntent.putExtra("blog_id", list.get(0).getAd_pic_url());
						startActivity(blogIntent);
					}else if(list.get(0).getAd_url().equals("market")){
						Intent marketIntent=new Intent(getActivity(), BeenDuiHuanActivity.class);
						marketIntent.putExtra("item_id", list.get(0).getAd_pic_url());
						startActivity(marketIntent);
					}
				}
			}
		}
	};

	/**
	 * Pull-up: if no goods adapter exists yet, loads page 1 instead of the next page, because
	 * message 201 needs an adapter to refill.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The timestamp label goes to onHeaderRefreshComplete, here and in onHeaderRefresh.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mPullToRefreshView.onHeaderRefreshComplete("最近更新:" +date);
        new Thread(ba==null?loadGoods:loadGoodsPage){}.start();
	}

	/**
	 * Pull-down: reloads page 1 with the current catalog and order; its 200 message resets page
	 * and ends the header refresh.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
        String date = sDateFormat.format(new Date());
        mPullToRefreshView.onHeaderRefreshComplete("最近更新:" +date);
        new Thread(loadGoods){}.start();
	}

}
