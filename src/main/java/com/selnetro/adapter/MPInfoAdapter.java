/*
 * Renders a detail list in which row 0 is a Blog post and every later row is a Reply to it, both
 * read from one untyped list. setDeviceList stores a copy of the caller's list and refreshes the
 * view. getView then builds a fresh row for each position: it binds text, avatar, level badge and
 * an optional picture, and wires clicks that open the profile, Jubao, reply-editing and image
 * activities. The like button on row 0 posts to the server on a worker thread and hands the
 * response back to the main thread. There it updates the icon and the Blog's favored flag in the
 * shared list.
 */
package com.selnetro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.activity.EditTextMPInfoActivity;
import com.selnetro.activity.EditTextMPPLInfoActivity;
import com.selnetro.activity.ImageInfoActivity;
import com.selnetro.activity.Jubao;
import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;
import com.selnetro.entity.Blog;
import com.selnetro.entity.Reply;
import com.selnetro.net.HttpUtils;
import com.selnetro.tools.UnicodeCeToJavaString;
import com.selnetro.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MPInfoAdapter extends BaseAdapter {

	private Context context;

	private DisplayImageOptions options;
	private LayoutInflater inflater;
	/**
	 * Mixed list: index 0 must hold a Blog and every other index a Reply, because getView casts by
	 * position alone; a different type at either place throws ClassCastException.
	 */
	private ArrayList mplist;
	/**
	 * Assigned only inside the like-click handler, right before the authid is read from it.
	 */
	private SharedPreferences sp;
	public MPInfoAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Shared by every image load in this adapter: a placeholder drawable is shown while
		// loading and when the URI is empty, and loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * ArrayList.clone makes a shallow copy, so later adds or removes on the caller's list do not
	 * reach the adapter, while the Blog and Reply objects stay shared. A null list is ignored and
	 * no refresh happens.
	 */
	public void setDeviceList(ArrayList list) {
		if (list != null) {
			mplist = (ArrayList) list.clone();
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears only the adapter's own copy. It notifies even when no list was ever set, and getCount
	 * then reports zero.
	 */
	public void clearDeviceList() {
		if (mplist != null) {
			mplist.clear();
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return mplist == null ? 0 : mplist.size();
	}

	/**
	 * Returns the position itself, not the entity, so callers must index the list to get the Blog
	 * or Reply.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("null")
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row 0 and the other rows use different layouts, and a new view is inflated on every call
		// instead of reusing convertView. This way a recycled row of the other layout is never
		// bound with the wrong holder.
		if (position == 0) {
			final ViewHolder viewHolder;
			convertView = inflater.inflate(R.layout.mp_listinfo_item_1,
					null);
			viewHolder = new ViewHolder();

			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);// 用户昵称
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.context = (TextView) convertView
					.findViewById(R.id.context);
			viewHolder.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			viewHolder.jubao = (LinearLayout) convertView
					.findViewById(R.id.jubao);
			viewHolder.level = (ImageView) convertView.findViewById(R.id.level);
			viewHolder.mpImg = (ImageView) convertView
					.findViewById(R.id.mp_img);
			viewHolder.zanLin = (LinearLayout) convertView
					.findViewById(R.id.zanLin);
			viewHolder.plLin = (LinearLayout) convertView
					.findViewById(R.id.plLin);

			// Kept as a final local so the network callback below can change this row's icon after
			// the request returns.
			final ImageView zan = (ImageView) convertView.findViewById(R.id.zan);
			convertView.setTag(viewHolder);
			// A favored value of "0" shows the mp_zan icon; any other value, including the "1" set
			// after a successful like, shows mp_zans. A null favored throws here.
			if(((Blog) mplist.get(position))
					.getFavored().equals("0")){
				zan.setImageResource(R.drawable.mp_zan);
			}else {
				zan.setImageResource(R.drawable.mp_zans);

			}
			viewHolder.zanLin.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Read at click time so that the current authid is sent; an absent authid is
					// sent as an empty string.
					sp = context
							.getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
					Map<String, String> params = new HashMap<String, String>();
					params.put("authid", sp.getString("authid", ""));
					params.put("blog_id", ((Blog) mplist.get(
							position)).getBlog_id());
					String strUrlPath = "https://m.selnetro.com/blog/favor/index/1.json";
					// 请求在子线程发出，结果回到主线程显示
					new Thread() {
						public void run() {
							final String strResult = HttpUtils.submitPostData(strUrlPath,
									params, "utf-8", context);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									try {
										 // A result of "-1" is dropped without any message. Any
										 // other text is parsed as JSON, and a body without "code"
										 // ends in the catch block.
										 if (!"-1".equals(strResult)) {
											
										 JSONObject j = new JSONObject(strResult);
											// Code "100" switches the icon and sets favored to "1"
											// on the shared Blog, so a rebuilt row keeps the
											// mp_zans icon. Any other code shows the server's
											// "result" text.
											if (j.getString("code").equals("100")) {
												Toast.makeText(context,
														"操作成功", Toast.LENGTH_SHORT).show();
												zan.setImageResource(R.drawable.mp_zans);
												((Blog) mplist.get(position)).setFavored("1");
											} else {
												Toast.makeText(context,
														j.getString("result"), Toast.LENGTH_SHORT).show();
											}
										}
									} catch (JSONException e) {
										 e.printStackTrace();
									}
								}
							});
						}
					}.start();
				}
			});
			// Opens the comment editor for this post, passing the author's user_id and the
			// blog_id.
			viewHolder.plLin.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(context,
							EditTextMPInfoActivity.class);
					intent.putExtra("user_id", ((Blog) mplist.get(position))
							.getUser_id());
					intent.putExtra("blog_id", ((Blog) mplist.get(position))
							.getBlog_id());
					context.startActivity(intent);
				}
			});
			

			ImageLoader.getInstance().displayImage(
					((Blog) mplist.get(position)).getAvatar_url(),
					viewHolder.head, options);
			// Opens the author's profile by nickname; no authid check is made here, unlike in
			// MpListAdapter.
			viewHolder.head.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, OtherInfo.class);
					intent.putExtra("nick_name", ((Blog) mplist.get(position))
							.getNick_name());
					context.startActivity(intent);
				}
			});
			viewHolder.nickname.setText(((Blog) mplist.get(position))
					.getNick_name());
			viewHolder.time.setText(((Blog) mplist.get(position))
					.getCreate_time());
			// The body text goes through UnicodeCeToJavaString.EncodeCesToChars before it is
			// shown; the Reply branch does the same with the reply body.
			viewHolder.context.setText(UnicodeCeToJavaString
					.EncodeCesToChars(((Blog) mplist.get(position))
							.getBlog_body()));
			// Starts Jubao with tagname "blog_id", tag "blog" and the post's id as data; the reply
			// branch sends tagname "reply_id" instead.
			viewHolder.jubao.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, Jubao.class);
					intent.putExtra("tagname", "blog_id");
					intent.putExtra("tag", "blog");
					intent.putExtra("data", ((Blog) mplist.get(position))
							.getBlog_id());
					context.startActivity(intent);
				}
			});
			// The level string is parsed as an int, so non-numeric text throws
			// NumberFormatException. Levels 0 to 10 pick the matching badge, and any other number
			// leaves the layout's default image.
			switch (Integer.parseInt(((Blog) mplist.get(position))
					.getLevel())) {
			case 0:
				viewHolder.level.setImageResource(R.drawable.level0);
				break;
			case 1:
				viewHolder.level.setImageResource(R.drawable.level1);
				break;
			case 2:
				viewHolder.level.setImageResource(R.drawable.level2);
				break;
			case 3:
				viewHolder.level.setImageResource(R.drawable.level3);
				break;
			case 4:
				viewHolder.level.setImageResource(R.drawable.level4);
				break;
			case 5:
				viewHolder.level.setImageResource(R.drawable.level5);
				break;
			case 6:
				viewHolder.level.setImageResource(R.drawable.level6);
				break;
			case 7:
				viewHolder.level.setImageResource(R.drawable.level7);
				break;
			case 8:
				viewHolder.level.setImageResource(R.drawable.level8);
				break;
			case 9:
				viewHolder.level.setImageResource(R.drawable.level9);
				break;
			case 10:
				viewHolder.level.setImageResource(R.drawable.level10);
				break;
			}

			if (((Blog) mplist.get(position)).getMedia_list() != null
					&& !((Blog) mplist.get(position)).getMedia_list()
							.equals("")
					&& !((Blog) mplist.get(position)).getMedia_list().equals(
							"null")) {
				viewHolder.mpImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						((Blog) mplist.get(position)).getMedia_list()
								+ "@500w_1l.jpg", viewHolder.mpImg, options);
				viewHolder.mpImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ImageInfoActivity.class);
						intent.putExtra("url", ((Blog) mplist.get(position))
								.getMedia_list());
						context.startActivity(intent);
					}
				});
			} else {
				viewHolder.mpImg.setVisibility(View.GONE);
			}

		} else {
			final ViewHolderReply viewHolderR;

			// Reply rows are built the same way as row 0 but are cast to Reply and have no like
			// button; every position above 0 lands here.
			convertView = inflater.inflate(R.layout.mp_pinglun_item_1, null);
			viewHolderR = new ViewHolderReply();
			viewHolderR.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolderR.plLin=(LinearLayout) convertView.findViewById(R.id.mp_pl_item);
			viewHolderR.time = (TextView) convertView.findViewById(R.id.time);
			viewHolderR.context = (TextView) convertView
					.findViewById(R.id.context);
			viewHolderR.head = (CircleImageView) convertView
					.findViewById(R.id.head);
			viewHolderR.jubao = (LinearLayout) convertView
					.findViewById(R.id.jubao);
			viewHolderR.level = (ImageView) convertView.findViewById(R.id.level);
			viewHolderR.mpImg = (ImageView) convertView
					.findViewById(R.id.imgPic);
			viewHolderR.listview = (ListView) convertView
					.findViewById(android.R.id.list);
			convertView.setTag(viewHolderR);
			ImageLoader.getInstance().displayImage(
					((Reply) mplist.get(position)).getAvatar_url(),
					viewHolderR.head, options);
			viewHolderR.head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, OtherInfo.class);
					intent.putExtra("nick_name", ((Reply) mplist.get(position))
							.getNick_name());
					context.startActivity(intent);
				}
			});
			viewHolderR.nickname.setText(((Reply) mplist.get(position))
					.getNick_name());
			viewHolderR.time.setText(((Reply) mplist.get(position))
					.getCreate_time());
			viewHolderR.context.setText(UnicodeCeToJavaString
					.EncodeCesToChars(((Reply) mplist.get(position))
							.getReply_body()));
			viewHolderR.jubao.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(context, Jubao.class);
					intent.putExtra("tagname", "reply_id");
					intent.putExtra("tag", "blog");
					intent.putExtra("data",
							((Reply) mplist.get(position)).getReply_id());
					context.startActivity(intent);
				}
			});

			// Tapping a reply opens the reply editor with the reply's blog_id and the reply
			// author's user_id and nickname.
			viewHolderR.plLin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							EditTextMPPLInfoActivity.class);
					intent.putExtra("blog_id", ((Reply) mplist.get(position))
							.getBlog_id());
					intent.putExtra("user_id", ((Reply) mplist.get(position))
							.getUser_id());
					intent.putExtra("nickname", ((Reply) mplist.get(position))
							.getNick_name());
					context.startActivity(intent);

				}
			});

			// Uses the same level-to-badge mapping as row 0, with the same NumberFormatException
			// on non-numeric text.
			switch (Integer.parseInt(((Reply) mplist.get(position))
					.getLevel())) {
			case 0:
				viewHolderR.level.setImageResource(R.drawable.level0);
				break;
			case 1:
				viewHolderR.level.setImageResource(R.drawable.level1);
				break;
			case 2:
				viewHolderR.level.setImageResource(R.drawable.level2);
				break;
			case 3:
				viewHolderR.level.setImageResource(R.drawable.level3);
				break;
			case 4:
				viewHolderR.level.setImageResource(R.drawable.level4);
				break;
			case 5:
				viewHolderR.level.setImageResource(R.drawable.level5);
				break;
			case 6:
				viewHolderR.level.setImageResource(R.drawable.level6);
				break;
			case 7:
				viewHolderR.level.setImageResource(R.drawable.level7);
				break;
			case 8:
				viewHolderR.level.setImageResource(R.drawable.level8);
				break;
			case 9:
				viewHolderR.level.setImageResource(R.drawable.level9);
				break;
			case 10:
				viewHolderR.level.setImageResource(R.drawable.level10);
				break;
			}

			// Uses the same three-part media test as row 0 but on media_url; the reply picture
			// gets no click handler.
			if (((Reply) mplist.get(position)).getMedia_url() != null
					&& !((Reply) mplist.get(position)).getMedia_url().equals(
							"")
					&& !((Reply) mplist.get(position)).getMedia_url().equals(
							"null")) {
				viewHolderR.mpImg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						((Reply) mplist.get(position)).getMedia_url()
								+ "@500w_1l.jpg", viewHolderR.mpImg, options);
			} else {
				viewHolderR.mpImg.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Groups the views of the post row, attached to the row through setTag.
	 */
	public static class ViewHolder {
		CircleImageView head;
		TextView nickname;
		TextView context;
		TextView time;
		ImageView level;
		LinearLayout jubao;
		ImageView mpImg;
		LinearLayout zanLin;
		LinearLayout plLin;
		
	}

	/**
	 * Groups the views of a reply row, attached to the row through setTag.
	 */
	public static class ViewHolderReply {
		CircleImageView head;
		TextView nickname;
		TextView context;
		TextView time;
		ImageView level;
		LinearLayout jubao;
		ListView listview;
		ImageView mpImg;
		LinearLayout plLin;
	}
}
