/*
 * Builds a five-page ViewPager of fragments and keeps a row of five tab indicators in step with
 * whichever page is shown. Swipes reach the page-change listener, and tab taps reach the
 * titleclick listener. Both swap the same highlight and icon pairs and update the shared statics
 * highlightedTab and currentPage. onResume reapplies currentPage, and can jump to the second page
 * once if the launch intent carried flag "event". The third tab and the profile editor first check
 * for a stored "authid" in the "Userinfo" preferences. Other public View handlers open further
 * screens or jump to a page, and the back key asks before ending the process.
 */
package com.selnetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnetro.fragment.ActFragment;
import com.selnetro.fragment.BeenFragment;
import com.selnetro.fragment.SelnetroFragment;
import com.selnetro.fragment.MaopaoFragment;
import com.selnetro.fragment.MyFragment;
import com.selnetro.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts five tab pages in a pager. Each tab has a highlight layout (yuanN) and an icon (imgN).
 * Exactly one pair should show its highlight at a time, and highlightedTab records which one. The pager, the
 * current page and the instance are static, so other classes can reach them while the activity is
 * alive.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Assigned only in settingInfo; the third-tab check in titleclick reads the same preferences
	 * without storing them here.
	 */
	private SharedPreferences sp;

	/**
	 * Null until init runs during the first onCreate.
	 */
	public static MyViewPager viewPager;

	/**
	 * Pages in tab order: index i is the page for tab i + 1, so the adapter's position and
	 * highlightedTab always differ by one.
	 */
	private List<Fragment> list;
	/**
	 * yuanN is visible while tab N is highlighted and imgN is hidden then; every method here
	 * toggles each pair together, never one view alone.
	 */
	private LinearLayout yuan1;
	private LinearLayout yuan2;
	private LinearLayout yuan3;
	private LinearLayout yuan4;
	private LinearLayout yuan5;
	/**
	 * Tap targets for the five tabs; all share titleclick, which tells them apart by view id.
	 */
	private LinearLayout t1;
	private LinearLayout t2;
	private LinearLayout t3;
	private LinearLayout t4;
	private LinearLayout t5;
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	// 1-based number of the tab that is currently highlighted
	public static int highlightedTab = 1;
	/**
	 * 0-based pager index that was last chosen, kept static so onResume can restore it. It should
	 * stay equal to highlightedTab - 1.
	 */
	public static int currentPage = 0;
	private Animation scaleAnimation = null;
	private Animation scaleAnimation1 = null;

	/**
	 * Launch extra read in onCreate; null when the intent has no "flag". onResume acts on "event"
	 * and then clears it, so it applies at most once per onCreate.
	 */
	private String flag;
	private Intent openIntent;

	/**
	 * Set in init, so it refers to the most recently created instance.
	 */
	public static MainActivity main = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature requested after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Scales from 10% to full size on both axes in 200 ms. With this constructor the pivot
		// (50, 50) is in pixels from the view's top-left corner, not a fraction of its size.
		scaleAnimation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, 50, 50);
		scaleAnimation.setDuration(200);
		// Reverse of the grow animation, from full size down to 10%. It is played on a highlight
		// as it is being hidden.
		scaleAnimation1 = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, 50, 50);
		scaleAnimation1.setDuration(200);
		init();
		openIntent = getIntent();
		flag = openIntent.getStringExtra("flag");
	}

	private void init() {
		main = this;
		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		yuan1 = (LinearLayout) findViewById(R.id.yuan1);
		yuan2 = (LinearLayout) findViewById(R.id.yuan2);
		yuan3 = (LinearLayout) findViewById(R.id.yuan3);
		yuan4 = (LinearLayout) findViewById(R.id.yuan4);
		yuan5 = (LinearLayout) findViewById(R.id.yuan5);
		t1 = (LinearLayout) findViewById(R.id.t1);
		t2 = (LinearLayout) findViewById(R.id.t2);
		t3 = (LinearLayout) findViewById(R.id.t3);
		t4 = (LinearLayout) findViewById(R.id.t4);
		t5 = (LinearLayout) findViewById(R.id.t5);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);

		// Initial state matches highlightedTab = 1: only the first tab is highlighted.
		highlightedTab = 1;
		yuan1.setVisibility(View.VISIBLE);
		img1.setVisibility(View.INVISIBLE);
		yuan2.setVisibility(View.INVISIBLE);
		img2.setVisibility(View.VISIBLE);
		yuan3.setVisibility(View.INVISIBLE);
		img3.setVisibility(View.VISIBLE);
		yuan4.setVisibility(View.INVISIBLE);
		img4.setVisibility(View.VISIBLE);
		yuan5.setVisibility(View.INVISIBLE);
		img5.setVisibility(View.VISIBLE);

		// One listener for all five tabs; its switch on v.getId() picks the branch.
		t1.setOnClickListener(titleclick);
		t2.setOnClickListener(titleclick);
		t3.setOnClickListener(titleclick);
		t4.setOnClickListener(titleclick);
		t5.setOnClickListener(titleclick);
		list = new ArrayList<Fragment>();
		SelnetroFragment selnetroFragment = new SelnetroFragment();
		ActFragment actFragment = new ActFragment();
		BeenFragment beenFragment = new BeenFragment();
		MaopaoFragment maopaoFragment = new MaopaoFragment();
		MyFragment myFragment = new MyFragment();

		list.add(selnetroFragment);
		list.add(actFragment);
		list.add(beenFragment);
		list.add(maopaoFragment);
		list.add(myFragment);

		// getItem hands back the fragments built above instead of creating new ones, and getCount
		// is the list size, 5.
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Fragment getItem(int position) {
				return list.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				super.destroyItem(container, position, object);
			}
		};
		// Registered before setAdapter; it reacts to finger swipes as well as to setCurrentItem
		// calls from the tab handlers and onResume.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {

				// Shows the highlight for the newly selected page, then hides the one highlightedTab still
				// names.
				switch (position) {
				case 0:
					yuan1.startAnimation(scaleAnimation);
					yuan1.setVisibility(View.VISIBLE);
					img1.setVisibility(View.INVISIBLE);
					break;
				case 1:
					yuan2.startAnimation(scaleAnimation);
					yuan2.setVisibility(View.VISIBLE);
					img2.setVisibility(View.INVISIBLE);
					break;
				case 2:
					yuan3.startAnimation(scaleAnimation);
					yuan3.setVisibility(View.VISIBLE);
					img3.setVisibility(View.INVISIBLE);
					break;
				case 3:
					yuan4.startAnimation(scaleAnimation);
					yuan4.setVisibility(View.VISIBLE);
					img4.setVisibility(View.INVISIBLE);
					break;
				case 4:
					yuan5.startAnimation(scaleAnimation);
					yuan5.setVisibility(View.VISIBLE);
					img5.setVisibility(View.INVISIBLE);
					break;
				// Unreachable while the adapter has exactly five pages, since positions run 0 to
				// 4.
				default:
					break;
				}
				switch (highlightedTab) {
				case 1:
					yuan1.startAnimation(scaleAnimation1);
					yuan1.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					break;
				case 2:
					yuan2.startAnimation(scaleAnimation1);
					yuan2.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.VISIBLE);
					break;
				case 3:
					yuan3.startAnimation(scaleAnimation1);
					yuan3.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					break;
				case 4:
					yuan4.startAnimation(scaleAnimation1);
					yuan4.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.VISIBLE);
					break;
				case 5:
					yuan5.startAnimation(scaleAnimation1);
					yuan5.setVisibility(View.INVISIBLE);
					img5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// Both statics are updated last, so the switch above still sees the tab that was
				// highlighted before this page.
				currentPage = position;
				highlightedTab = position + 1;
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setAdapter(adapter);
		// With five pages, a limit of 4 keeps every other page attached from any position. For
		// example, from page 0 the farthest page, 4, is four away, so no fragment view is torn
		// down while swiping.
		viewPager.setOffscreenPageLimit(4);
	}

	/**
	 * Each branch highlights its own tab, moves the pager, hides the previous highlight from highlightedTab
	 * and then sets highlightedTab. setCurrentItem also fires onPageSelected, which runs the same hide/show
	 * work with the old highlightedTab, because highlightedTab is only updated after the call.
	 */
	private View.OnClickListener titleclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.t1:
				yuan1.startAnimation(scaleAnimation);
				yuan1.setVisibility(View.VISIBLE);
				img1.setVisibility(View.INVISIBLE);
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				// Each branch's switch leaves out its own tab number, so tapping the already
				// highlighted tab only replays the grow animation. If onPageSelected ran inside
				// setCurrentItem, highlightedTab is already the new value here and this switch
				// falls to default.
				switch (highlightedTab) {
				case 2:
					yuan2.startAnimation(scaleAnimation1);
					yuan2.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.VISIBLE);
					break;
				case 3:
					yuan3.startAnimation(scaleAnimation1);
					yuan3.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					break;
				case 4:
					yuan4.startAnimation(scaleAnimation1);
					yuan4.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.VISIBLE);
					break;
				case 5:
					yuan5.startAnimation(scaleAnimation1);
					yuan5.setVisibility(View.INVISIBLE);
					img5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				// Set after the hide step so the switch above could still see the previous tab.
				highlightedTab = 1;
				break;
			case R.id.t2:
				yuan2.startAnimation(scaleAnimation);
				yuan2.setVisibility(View.VISIBLE);
				img2.setVisibility(View.INVISIBLE);
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				switch (highlightedTab) {
				case 1:
					yuan1.startAnimation(scaleAnimation1);
					yuan1.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					break;
				case 3:
					yuan3.startAnimation(scaleAnimation1);
					yuan3.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					break;
				case 4:
					yuan4.startAnimation(scaleAnimation1);
					yuan4.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.VISIBLE);
					break;
				case 5:
					yuan5.startAnimation(scaleAnimation1);
					yuan5.setVisibility(View.INVISIBLE);
					img5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				highlightedTab = 2;
				break;
			case R.id.t3:
				// The third tab opens only when a non-empty "authid" is stored. Otherwise it sends
				// the user to login and leaves the current tab, highlightedTab and the pager unchanged.
				if (getSharedPreferences("Userinfo", MODE_PRIVATE).getString("authid", "").equals("")) {
					Toast.makeText(getApplicationContext(), "请先登录再查看商城",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(MainActivity.this,
							UserinfoLoginActivity.class);
					startActivity(intent);
				} else {
					yuan3.startAnimation(scaleAnimation);
					yuan3.setVisibility(View.VISIBLE);
					img3.setVisibility(View.INVISIBLE);
					currentPage = 2;
					viewPager.setCurrentItem(currentPage);
					switch (highlightedTab) {
					case 1:
						yuan1.startAnimation(scaleAnimation1);
						yuan1.setVisibility(View.INVISIBLE);
						img1.setVisibility(View.VISIBLE);
						break;
					case 2:
						yuan2.startAnimation(scaleAnimation1);
						yuan2.setVisibility(View.INVISIBLE);
						img2.setVisibility(View.VISIBLE);
						break;
					case 4:
						yuan4.startAnimation(scaleAnimation1);
						yuan4.setVisibility(View.INVISIBLE);
						img4.setVisibility(View.VISIBLE);
						break;
					case 5:
						yuan5.startAnimation(scaleAnimation1);
						yuan5.setVisibility(View.INVISIBLE);
						img5.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
					highlightedTab = 3;
				}
				break;
			case R.id.t4:
				yuan4.startAnimation(scaleAnimation);
				yuan4.setVisibility(View.VISIBLE);
				img4.setVisibility(View.INVISIBLE);
				currentPage = 3;
				viewPager.setCurrentItem(currentPage);
				switch (highlightedTab) {
				case 1:
					yuan1.startAnimation(scaleAnimation1);
					yuan1.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					break;
				case 2:
					yuan2.startAnimation(scaleAnimation1);
					yuan2.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.VISIBLE);
					break;
				case 3:
					yuan3.startAnimation(scaleAnimation1);
					yuan3.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					break;
				case 5:
					yuan5.startAnimation(scaleAnimation1);
					yuan5.setVisibility(View.INVISIBLE);
					img5.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				highlightedTab = 4;
				break;
			case R.id.t5:
				// currentPage is set before the animation here, unlike the other branches; it has
				// no effect until setCurrentItem reads it.
				currentPage = 4;
				yuan5.startAnimation(scaleAnimation);
				yuan5.setVisibility(View.VISIBLE);
				img5.setVisibility(View.INVISIBLE);
				viewPager.setCurrentItem(currentPage);
				switch (highlightedTab) {
				case 1:
					yuan1.startAnimation(scaleAnimation1);
					yuan1.setVisibility(View.INVISIBLE);
					img1.setVisibility(View.VISIBLE);
					break;
				case 2:
					yuan2.startAnimation(scaleAnimation1);
					yuan2.setVisibility(View.INVISIBLE);
					img2.setVisibility(View.VISIBLE);
					break;
				case 3:
					yuan3.startAnimation(scaleAnimation1);
					yuan3.setVisibility(View.INVISIBLE);
					img3.setVisibility(View.VISIBLE);
					break;
				case 4:
					yuan4.startAnimation(scaleAnimation1);
					yuan4.setVisibility(View.INVISIBLE);
					img4.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				highlightedTab = 5;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores the pager to currentPage and resyncs highlightedTab. Only page 2 gets explicit visibility
	 * fixes, and those assume tab 5 was the last one showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		viewPager.setCurrentItem(currentPage);
		highlightedTab = currentPage + 1;
		switch (currentPage) {
		case 2:
			yuan3.setVisibility(View.VISIBLE);
			img3.setVisibility(View.INVISIBLE);
			yuan5.setVisibility(View.INVISIBLE);
			img5.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		// Jumps to the second page for an "event" launch. Only tab 1's pair is switched off by
		// hand, so any other stale highlight depends on onPageSelected.
		if (flag != null) {
			if (flag.equals("event")) {
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				highlightedTab = currentPage + 1;
				yuan2.setVisibility(View.VISIBLE);
				img2.setVisibility(View.INVISIBLE);
				yuan1.setVisibility(View.INVISIBLE);
				img1.setVisibility(View.VISIBLE);
			}

		}
		// Cleared so later resumes, such as returning from another screen, keep the page the user
		// left.
		flag = null;
	}

	/**
	 * The (View) signature is the form an XML onClick attribute needs; it just opens the settings
	 * screen.
	 */
	public void setting(View v) {
		Intent intent = new Intent(this, ActSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * A missing "authid" reads as "" through the default, so missing and empty both send the user
	 * to the login screen with a short toast.
	 */
	public void settingInfo(View v) {
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		if (sp.getString("authid", "").equals("")) {
			Toast.makeText(getApplicationContext(), "请先登录再编辑个人资料",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, UserinfoLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ActSettingItemActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens the first screen of the create flow, MaoPaoCreatActivity.
	 */
	public void creatmp(View v) {
		Intent intent = new Intent(this, MaoPaoCreatActivity.class);
		startActivity(intent);
	}

	public void address(View v) {
		Intent intent = new Intent(this, BeenSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * Moves to page 1 and highlights tab 2 without animations. Its explicit visibility changes
	 * clear only tab 1, and toBeen and toMaoPao below follow the same pattern.
	 */
	public void toAct(View v) {
		currentPage = 1;
		viewPager.setCurrentItem(currentPage);
		highlightedTab = currentPage + 1;
		yuan2.setVisibility(View.VISIBLE);
		img2.setVisibility(View.INVISIBLE);
		yuan1.setVisibility(View.INVISIBLE);
		img1.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the third-tab tap, this goes to page 2 without checking for a stored "authid".
	 */
	public void toBeen(View v) {
		currentPage = 2;
		viewPager.setCurrentItem(currentPage);
		highlightedTab = currentPage + 1;
		yuan3.setVisibility(View.VISIBLE);
		img3.setVisibility(View.INVISIBLE);
		yuan1.setVisibility(View.INVISIBLE);
		img1.setVisibility(View.VISIBLE);
	}

	public void toMaoPao(View v) {
		currentPage = 3;
		viewPager.setCurrentItem(currentPage);
		highlightedTab = currentPage + 1;
		yuan4.setVisibility(View.VISIBLE);
		img4.setVisibility(View.INVISIBLE);
		yuan1.setVisibility(View.INVISIBLE);
		img1.setVisibility(View.VISIBLE);
	}

	/**
	 * getRepeatCount() == 0 means holding back down shows the dialog once, not once per key
	 * repeat.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			new AlertDialog.Builder(this)
					.setIcon(getResources().getDrawable(android.R.drawable.btn_dialog))
					.setTitle("提示")
					.setMessage("是否要退出此程序？")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											// Ends the whole process rather than finishing just
											// this activity.
											System.exit(0);
										}
									}).create().show();
		}
		// Returns false for every key, back included, so this method never reports a key as
		// handled.
		return false;
	}

}
