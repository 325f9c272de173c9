/*
 * Exercises the goods market against the test server. It covers the market tab in MainActivity,
 * search, the item screen with collecting and exchanging, the deal web page, the result screens,
 * and the user's list of exchanges and collections. Lists are read through texts, which builds
 * every adapter row afresh, so rows that are off screen count as well. Failures are switched on
 * with server.breakRoute and off with mendRoute, and the server's data is changed inside blocks
 * synchronized on server.db. The deal page is played out by hand in followDealPage, since the
 * shadow WebView loads nothing itself.
 */
package com.selnetro.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetro.ServerCase;
import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.BeenResultNOActivity;
import com.selnetro.activity.BeenResultOKActivity;
import com.selnetro.activity.BeenSearchActivity;
import com.selnetro.activity.InfoActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.MyDHActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.ShopActivity;
import com.selnetro.fragment.BeenFragment;
import com.selnetro.server.ApiServer;
import com.selnetro.view.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MarketTest extends ServerCase {

	/** The text of view id in every row of an adapter view (header/footer rows left out). */
	static List<String> texts(AdapterView<?> v, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = (ListAdapter) v.getAdapter();
		// Unwrapping the HeaderViewListAdapter leaves out header and footer rows. A null adapter
		// gives an empty list.
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// getView(i, null, v) inflates a new row each time, so this does not depend on which
			// rows are laid out.
			l.add(((TextView) a.getView(i, null, v).findViewById(id)).getText().toString());
		}
		return l;
	}

	@Test
	public void marketTabShowsAdsCatalogsSortsAndPages() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The market is pager page 2, hence ":2" in the fragment tag.
		main.findViewById(R.id.t3).performClick();
		BeenFragment f = (BeenFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
		View v = f.getView();
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.gridview);
		ListView cats = (ListView) v.findViewById(android.R.id.list);
		// the ads come on a thread of their own: their stub pictures show once both are in
		waitFor(() -> texts(grid, R.id.title).size() == 5 && cats.getAdapter() != null
				&& ((ImageView) v.findViewById(R.id.ad2)).getDrawable() != null);
		// The first page holds five goods; the catalog list begins with 全部 (all).
		assertEquals("[台灯, 帆布包, 水杯, 纪念T恤, 耳机]", texts(grid, R.id.title).toString());
		assertEquals("[全部, 文具, 数码, 服饰]", texts(cats, R.id.showText).toString());
		// a goods cell and the first ad ("market/1") open the item; the second ad is a web page
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.click).performClick();
		// Goods cells pass their item_id to the screen they start.
		assertEquals("7", shadowOf(main).getNextStartedActivity().getStringExtra("item_id"));
		v.findViewById(R.id.ad1).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(BeenDuiHuanActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("item_id"));
		v.findViewById(R.id.ad2).performClick();
		assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// catalog 数码, then price up and down
		cats.performItemClick(cats.getChildAt(2), 2, 2);
		waitFor(() -> texts(grid, R.id.title).size() == 2);
		// The first tap sorts by price ascending and shows order_up; the second reverses it, shows
		// order_down and puts the 2000-bean item first.
		v.findViewById(R.id.priceLin).performClick();
		waitFor(() -> texts(grid, R.id.title).get(0).equals("U盘"));
		assertEquals(R.drawable.order_up, drawable(v, R.id.imgOrder1));
		v.findViewById(R.id.priceLin).performClick();
		waitFor(() -> texts(grid, R.id.title).get(0).equals("耳机"));
		assertEquals(R.drawable.order_down, drawable(v, R.id.imgOrder1));
		assertEquals("2000微豆", texts(grid, R.id.been).get(0));
		// back to all, stock ascending, then the next page is added until the end
		cats.performItemClick(cats.getChildAt(0), 0, 0);
		waitFor(() -> texts(grid, R.id.title).size() == 5 && texts(grid, R.id.title).get(0).equals("台灯"));
		// Sorting by stock puts the lowest-stock item, 水杯, first.
		v.findViewById(R.id.kucunLin).performClick();
		waitFor(() -> texts(grid, R.id.title).get(0).equals("水杯"));
		PullToRefreshView pull = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		// onFooterRefresh is called directly to add the next page: 5 goods plus 2 makes 7.
		f.onFooterRefresh(pull);
		waitFor(() -> texts(grid, R.id.title).size() == 7);
		assertEquals("帆布包", texts(grid, R.id.title).get(6));
		// A further page holds nothing. After the pause, the count must still be 7.
		f.onFooterRefresh(pull);
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals(7, texts(grid, R.id.title).size());
	}

	@Test
	public void searchAddsPagesAndShowsNoGoods() throws Exception {
		login("13800000001");
		// Five copies of the first goods entry get ids 8 to 12 and numbered names. With the
		// original 笔记本 that gives six matches, one more than a page of five.
		synchronized (server.db) {
			JSONArray goods = server.db.getJSONArray("goods");
			for (int i = 8; i <= 12; i++) {
				goods.put(new JSONObject(goods.getJSONObject(0).toString()).put("item_id", "" + i).put("goods_name", "笔记本" + i));
			}
		}
		BeenSearchActivity a = Robolectric.buildActivity(BeenSearchActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
		// Searching with an empty field only shows a toast.
		a.findViewById(R.id.search).performClick();
		assertEquals("请填写完整信息后搜索", toast());
		((EditText) a.findViewById(R.id.val)).setText("笔记本");
		a.findViewById(R.id.search).performClick();
		waitFor(() -> texts(grid, R.id.title).size() == 5);
		a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.main_pull_refresh_view));
		waitFor(() -> texts(grid, R.id.title).size() == 6);
		// Results come highest item id first, so the original item (id 1) ends the list.
		assertEquals("[笔记本12, 笔记本11, 笔记本10, 笔记本9, 笔记本8, 笔记本]", texts(grid, R.id.title).toString());
		((EditText) a.findViewById(R.id.val)).setText("不存在的东西");
		a.findViewById(R.id.search).performClick();
		// No match hides the list and shows the noGoods view instead.
		waitFor(() -> a.findViewById(R.id.noGoods).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.main_pull_refresh_view).getVisibility());
	}

	/**
	 * The bean balance text is filled only once the item reply is in, so the wait on it marks the
	 * screen as loaded.
	 */
	BeenDuiHuanActivity item(String id) throws Exception {
		BeenDuiHuanActivity a = Robolectric.buildActivity(BeenDuiHuanActivity.class,
				new Intent().putExtra("item_id", id)).setup().get();
		waitFor(() -> ((TextView) a.findViewById(R.id.been)).length() > 0);
		return a;
	}

	/** Taps 立即兑换 and confirms; returns ShopActivity if the server gave the deal page, else null. */
	ShopActivity exchange(BeenDuiHuanActivity a) throws Exception {
		a.findViewById(R.id.submit).performClick();
		// The confirm dialog's message begins with the price question.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("确定要用"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String before = toast();
		// The wait ends when the item screen either starts ShopActivity or shows a toast other
		// than the one before confirming. If no screen was started, null is returned.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null || toast() != before);
		Intent it = shadowOf(a).getNextStartedActivity();
		return it == null ? null : Robolectric.buildActivity(ShopActivity.class, it).setup().get();
	}

	/** What the WebView does: loads the deal page with its cookie and follows where the page leads. */
	Intent followDealPage(ShopActivity shop) throws Exception {
		WebView web = (WebView) shop.findViewById(R.id.webShow);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// Pulls the authid value out of a cookie string that may hold several cookies: "a=1;
		// authid=xyz; b=2" gives "xyz".
		String authid = CookieManager.getInstance().getCookie(url).replaceAll(".*authid=([^;]*).*", "$1");
		String next = ApiServer.nextUrl(server.fetch(url.replaceFirst("^https?://[^/]+", ""), authid));
		// The address the server's page leads to is handed to the WebViewClient as if the page had
		// navigated there. ShopActivity must then finish and start a result screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertTrue(shop.isFinishing());
		return shadowOf(shop).getNextStartedActivity();
	}

	@Test
	public void itemShowsDetailCollectsAndExchanges() throws Exception {
		login("13800000001");
		BeenDuiHuanActivity a = item("1");
		assertEquals("笔记本", ((TextView) a.findViewById(R.id.goodsname)).getText().toString());
		// Price, stock, sales and level come from the server's record for item 1, with unit
		// suffixes added.
		assertEquals("100微豆", ((TextView) a.findViewById(R.id.price)).getText().toString());
		assertEquals("10件", ((TextView) a.findViewById(R.id.kucun)).getText().toString());
		assertEquals("1件", ((TextView) a.findViewById(R.id.sale)).getText().toString());
		assertEquals("0级以上（包含）", ((TextView) a.findViewById(R.id.level)).getText().toString());
		assertEquals("500", ((TextView) a.findViewById(R.id.been)).getText().toString());
		assertEquals("[A5 笔记本，100页]", texts((AdapterView<?>) a.findViewById(R.id.been_info_list), R.id.text).toString());
		// been_sc is the uncollected icon and been_scs the collected one.
		assertEquals(R.drawable.been_sc, drawable(a.getWindow().getDecorView(), R.id.been_sc));
		// collect, then un-collect
		a.findViewById(R.id.shoucang).performClick();
		waitFor(() -> drawable(a.getWindow().getDecorView(), R.id.been_sc) == R.drawable.been_scs);
		// Collecting adds one goods_watches row for item 1; the second tap removes it.
		assertEquals(1, server.rows("goods_watches", "item_id", "1").length());
		a.findViewById(R.id.shoucang).performClick();
		waitFor(() -> drawable(a.getWindow().getDecorView(), R.id.been_sc) == R.drawable.been_sc);
		assertEquals(0, server.rows("goods_watches", "item_id", "1").length());
		assertEquals("操作成功", toast());
		// exchange: the deal page takes the beans and leads to the success screen
		Intent result = followDealPage(exchange(a));
		assertEquals(BeenResultOKActivity.class.getName(), result.getComponent().getClassName());
		// 500 beans minus the item's price of 100 leaves 400, and the stock drops from 10 to 9.
		assertEquals(400, server.beans("13800000001"));
		assertEquals("9", server.rows("goods", "item_id", "1").getJSONObject(0).getString("stock"));
		assertEquals("已兑换", server.rows("exchanges", "user_id", "1").getJSONObject(0).getString("status"));
		Activity ok = Robolectric.buildActivity(BeenResultOKActivity.class, result).setup().get();
		ok.findViewById(R.id.back).performClick();
		assertTrue(ok.isFinishing());
	}

	@Test
	public void exchangeRefusals() throws Exception {
		login("13800000001");
		// level 5 needed (小明 is 3), then 2000 beans (he has 500): the item screen shows the server's message
		assertEquals(null, exchange(item("4")));
		// These refusals come back as toasts on the item screen itself, so exchange starts nothing
		// and returns null.
		assertEquals("您的等级不够", toast());
		assertEquals(null, exchange(item("3")));
		assertEquals("您的微豆不足", toast());
		// out of stock: the deal page refuses and leads to the failure screen; nothing is taken
		Intent result = followDealPage(exchange(item("5")));
		assertEquals(BeenResultNOActivity.class.getName(), result.getComponent().getClassName());
		// The failed deal leaves the balance at 500 and writes no exchange row.
		assertEquals(500, server.beans("13800000001"));
		assertEquals(0, server.rows("exchanges", "user_id", "1").length());
	}

	@Test
	public void myExchangesAndCollectionsPage() throws Exception {
		login("13800000001");
		synchronized (server.db) {
			// Adds six exchanges (ids 11 to 16, one per item 1 to 6, a day apart) for user 1. That
			// is one more than a page of five.
			for (int i = 1; i <= 6; i++) {
				server.db.getJSONArray("exchanges").put(new JSONObject().put("exchange_id", "" + (10 + i)).put("item_id", "" + i)
						.put("user_id", "1").put("price", "1").put("status", "已兑换").put("create_time", "2024-05-0" + i + " 10:00:00"));
			}
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t5).performClick();
		// The profile tab's views appear asynchronously, so the test waits until duihuanLin exists
		// before tapping it.
		waitFor(() -> main.findViewById(R.id.duihuanLin) != null);
		main.findViewById(R.id.duihuanLin).performClick();
		MyDHActivity a = Robolectric.buildActivity(MyDHActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myactlist);
		waitFor(() -> texts(list, R.id.goodsname).size() == 5 && ((TextView) a.findViewById(R.id.been)).length() > 0);
		assertEquals("500", ((TextView) a.findViewById(R.id.been)).getText().toString());
		assertEquals("[帆布包, 水杯, 纪念T恤, 耳机, U盘]", texts(list, R.id.goodsname).toString());
		assertEquals("已兑换", texts(list, R.id.state).get(0));
		// the footer loads the next page
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor(() -> texts(list, R.id.goodsname).size() == 6);
		// collections tab: 耳机, whose row opens the item
		a.findViewById(R.id.scLin).performClick();
		waitFor(() -> texts(list, R.id.goodsname).size() == 1);
		assertEquals("耳机", texts(list, R.id.goodsname).get(0));
		// The list carries a footer, so the data rows are taken from the wrapped adapter.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, list).performClick();
		// The collected 耳机 is item 3.
		assertEquals("3", shadowOf(a).getNextStartedActivity().getStringExtra("item_id"));
	}

	@Test
	public void marketTabWithoutAdsOrFirstLoads() throws Exception {
		login("13800000001");
		synchronized (server.db) {
			// Dropping the second ad leaves a single one.
			server.db.getJSONArray("market_ads").remove(1);
		}
		// Both the catalog request and the first goods request fail from the start.
		server.breakRoute("market/detail/catalog", null);
		server.breakRoute("market/detail/filter", null);
		ActivityController<MainActivity> c;
		BeenFragment f;
		Dialog d;
		synchronized (server.db) {
			c = Robolectric.buildActivity(MainActivity.class).setup();
			c.get().findViewById(R.id.t3).performClick();
			f = (BeenFragment) c.get().getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.viewpager + ":2");
			d = ShadowDialog.getLatestDialog();
			// A loading dialog is up while the catalogs are pending.
			assertTrue(d.isShowing());
			// the ads are not in yet
			f.getView().findViewById(R.id.ad1).performClick();
		}
		View v = f.getView();
		// the catalogs fail, so the loading dialog goes; the one ad comes, and the second image leads nowhere
		waitFor(() -> "网络错误".equals(toast()) && ((ImageView) v.findViewById(R.id.ad1)).getDrawable() != null);
		// The failed catalog reply dismisses the loading dialog.
		assertFalse(d.isShowing());
		v.findViewById(R.id.ad2).performClick();
		// The second ad slot has no ad behind it, so the tap starts nothing.
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// the first goods page failed: pulling up loads it
		server.mendRoute("market/detail/filter");
		PullToRefreshView pull = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		// The pull-up asks again for the first page that failed, which now brings 5 goods.
		f.onFooterRefresh(pull);
		waitFor(() -> texts((AdapterView<?>) v.findViewById(R.id.gridview), R.id.title).size() == 5);
		// a reply that comes after the screen is closed
		late(() -> f.onHeaderRefresh(pull), c::destroy);
	}

	@Test
	public void itemAndDealPageFailures() throws Exception {
		login("13800000001");
		BeenDuiHuanActivity a = Robolectric.buildActivity(BeenDuiHuanActivity.class,
				new Intent().putExtra("item_id", "99")).setup().get();
		// Item 99 is not on the server, which answers 商品不存在.
		waitFor(() -> "商品不存在".equals(toast()));
		a.findViewById(R.id.submit).performClick();
		// With no item loaded, tapping submit opens no confirm dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a deal page that leads straight to the app's own success address
		ShopActivity ok = Robolectric.buildActivity(ShopActivity.class,
				new Intent().putExtra("url", "/market/deal/page/1.html").putExtra("item_id", "1")).setup().get();
		WebView web = (WebView) ok.findViewById(R.id.webShow);
		// The app's own success address leads straight to BeenResultOKActivity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "campus_app://success");
		assertEquals(BeenResultOKActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
		// the deal page's sign-in check fails: the screen says so and closes
		server.breakRoute("account/login/checkauthid", null);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class,
				new Intent().putExtra("url", "/market/deal/page/1.html").putExtra("item_id", "1")).setup().get();
		// A failed sign-in check on the deal page finishes ShopActivity and shows 网络错误.
		waitFor(() -> shop.isFinishing());
		assertEquals("网络错误", toast());
	}

	@Test
	public void searchPullsBeforeSearchingAndOnErrors() throws Exception {
		login("13800000001");
		BeenSearchActivity a = Robolectric.buildActivity(BeenSearchActivity.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
		PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.main_pull_refresh_view);
		// pulling up before any search loads the first page
		a.onFooterRefresh(pull);
		// With no search term yet, a pull-up loads the first page of five.
		waitFor(() -> texts(grid, R.id.title).size() == 5);
		// an error reply to a pull-up ends the footer's loading state
		server.breakRoute("market/detail/search", "{\"code\":\"500\",\"result\":\"x\"}");
		// footerRefreshing is private, so it is reached by reflection to start the pull-up through
		// the view itself.
		Method up = PullToRefreshView.class.getDeclaredMethod("footerRefreshing");
		up.setAccessible(true);
		up.invoke(pull);
		// The result field of the error reply becomes the toast text.
		waitFor(() -> "x".equals(toast()));
		// The error reply also hides the footer's progress spinner.
		assertEquals(View.GONE, pull.findViewById(R.id.pull_to_load_progress).getVisibility());
		// the page that failed is asked for again
		server.mendRoute("market/detail/search");
		// After mending, the same pull-up asks again for the page that failed: 5 plus 2 gives 7.
		up.invoke(pull);
		waitFor(() -> texts(grid, R.id.title).size() == 7);
	}

	@Test
	public void myExchangesLoadMoreAfterFailedFirstPage() throws Exception {
		login("13800000001");
		synchronized (server.db) {
			server.db.getJSONArray("exchanges").put(new JSONObject().put("exchange_id", "11").put("item_id", "2")
					.put("user_id", "1").put("price", "1").put("status", "已兑换").put("create_time", "2024-05-01 10:00:00"));
		}
		// The first page of exchanges fails as the screen opens; onLoadMore then loads it.
		server.breakRoute("market/center/list", null);
		MyDHActivity a = Robolectric.buildActivity(MyDHActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.myactlist);
		waitFor(() -> "网络错误".equals(toast()));
		server.mendRoute("market/center/list");
		a.onLoadMore();
		waitFor(() -> texts(list, R.id.goodsname).size() == 1);
		// The one exchange added above is for item 2, shown as U盘.
		assertEquals("U盘", texts(list, R.id.goodsname).get(0));
		// the same on the collections tab
		server.breakRoute("market/watch/index", null);
		// The toast text would again be 网络错误, so a new failure is detected by the rising toast
		// count rather than by its text.
		int shown = ShadowToast.shownToastCount();
		a.findViewById(R.id.scLin).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		server.mendRoute("market/watch/index");
		// As on the exchanges tab, onLoadMore loads the collections page that failed.
		a.onLoadMore();
		waitFor(() -> texts(list, R.id.goodsname).toString().equals("[耳机]"));
	}
}
