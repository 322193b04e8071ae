/*
 * Tests the gift exchange tab against the loopback servers: its points label, exchanging a gift,
 * the redirect for a user without a verified phone, and the gift list fragment rebuilt by detach
 * and attach. openTab reaches the tab through MainTabActivity as a tap would and waits for the
 * three catalogue gifts. exchange taps a named row's button and confirms in the dialog. A loading
 * dialog still open is cancelled after each test.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinotix.yaopai.R;
import com.prinotix.yaopai.activity.fragment.ExchangeGiftsFragment;
import com.prinotix.yaopai.view.MyLoadingView;
import com.pelbeza.andlib.tools.ChainMap;

import local.server.Servers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTabTest {

	@BeforeClass
	public static void startServers() throws Exception {
		Servers.start();
	}

	@AfterClass
	public static void stopServers() {
		Servers.stop();
	}

	@Before
	public void freshProcess() {
		AppRun.freshProcess();
	}

	@After
	public void closeLoading() {
		MyLoadingView.cancelDialog();
	}

	/** The exchange tab as a tap on its tab opens it, with the catalogue loaded. */
	static ExchangeFragmentActivity openTab() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab index 3 is the exchange tab; its activity is reached through the list's context once
		// the list is loaded.
		host.getTabWidget().getChildAt(3).performClick();
		final ListView list = (ListView) host.getCurrentView().findViewById(R.id.gift_list);
		// The catalogue holds three gifts, so the wait is for three data rows on top of the
		// headers and footers.
		AppRun.until(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 3 + list.getFooterViewsCount());
		return (ExchangeFragmentActivity) list.getContext();
	}

	/** Taps the exchange button of the catalogue's row for this gift and confirms. */
	static void exchange(ExchangeFragmentActivity tab, String name) {
		Net.row((ListView) tab.findViewById(R.id.gift_list), name).findViewById(R.id.integral_btn).performClick();
		// In this dialog, the dialog_button_cancel view is the one that confirms the exchange.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_cancel).performClick();
	}

	@Test
	public void catalogueShowsPointsAndExchangeSpendsThem() throws Exception {
		Net.login("demo@example.com", "123456");
		final ExchangeFragmentActivity tab = openTab();
		final TextView points = (TextView) tab.findViewById(R.id.integral_text);
		// Points show 500 before the exchange and 400 after it, so the coupon costs 100.
		AppRun.until(() -> "我的积分：500".equals(points.getText().toString()));
		exchange(tab, "咖啡优惠券");
		AppRun.until(() -> "兑换成功".equals(Net.dialogText()) && "我的积分：400".equals(points.getText().toString()));
	}

	@Test
	public void unverifiedPhoneGoesToVerification() throws Exception {
		// A freshly registered user has no verified phone, so exchanging sends them to
		// VerifyMobileNum instead of spending points.
		Net.call("api/user/register.post", ChainMap.create("email", "new@example.com").put("password", "123456"));
		Net.login("new@example.com", "123456");
		ExchangeFragmentActivity tab = openTab();
		exchange(tab, "咖啡优惠券");
		assertEquals(VerifyMobileNum.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void giftListRebuiltShowsItsFirstPageOnceWithStockedGiftsActive() throws Exception {
		// A bare FragmentActivity hosts the fragment alone, so only the fragment's own loading
		// runs.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final ExchangeGiftsFragment gifts = new ExchangeGiftsFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gifts).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The list is looked up on each call because the fragment's view is created only after the
		// transaction runs. Three rows mean page 0 is in.
		AppRun.until(() -> gifts.getView().findViewById(R.id.gift_list) != null && rows(gifts) == 3);
		// The view is built again: page 0 comes once more and replaces the rows.
		host.getSupportFragmentManager().beginTransaction().detach(gifts).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		host.getSupportFragmentManager().beginTransaction().attach(gifts).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// isListLoading turning false marks the end of the reload. A count still at 3 shows page 0
		// replaced the rows rather than being appended to them.
		AppRun.until(() -> !(Boolean) ReflectionHelpers.getField(gifts, "isListLoading"));
		assertEquals(3, rows(gifts));

		// A row that showed the sold-out 电影票 shows an exchange button for a gift in stock.
		ListView list = (ListView) gifts.getView().findViewById(R.id.gift_list);
		View row = Net.row(list, "电影票");
		// Passing the 电影票 row as convertView for position headers+1 shows a recycled row is fully
		// reset: the title and the green button background now belong to 咖啡优惠券.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, row, list);
		assertEquals("咖啡优惠券", ((TextView) reused.findViewById(R.id.gift_title)).getText().toString());
		assertEquals(R.drawable.selector_btn_green, shadowOf(reused.findViewById(R.id.integral_btn).getBackground()).getCreatedFromResId());
	}

	/**
	 * Counts only data rows, excluding header and footer views.
	 */
	private static int rows(ExchangeGiftsFragment gifts) {
		ListView list = (ListView) gifts.getView().findViewById(R.id.gift_list);
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
