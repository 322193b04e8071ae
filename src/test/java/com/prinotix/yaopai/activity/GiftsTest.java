/*
 * Covers gifts from exchange to use, against the loopback servers: a coupon exchanged from its
 * details and used from my gifts, a physical gift whose delivery form must be filled in, and the
 * prize page that uses a coupon and claims a physical prize. catalogueGift fetches the catalogue
 * through Net.call and opens GiftDetails with the chosen gift serialized as the giftDetail extra.
 * clickDialog taps a button of the dialog shown last. Results are checked through the user gain
 * list and info from the API, and a loading dialog left open is cancelled after each test.
 */
package com.prinotix.yaopai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prinotix.yaopai.R;
import com.prinotix.yaopai.YaopaiApp;
import com.prinotix.yaopai.json.data.Gift;
import com.prinotix.yaopai.view.MyLoadingView;
import com.prinotix.yaopai.wheel.widget.WheelView;
import com.pelbeza.andlib.tools.ChainMap;

import local.server.Servers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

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

	/** The details of a catalogue gift, as a row of the exchange tab opens them. */
	static GiftDetails catalogueGift(String name) throws Exception {
		// Only the first ten catalogue gifts are searched. A name not among them fails the test
		// with the name as the message.
		JSONObject items = Net.call("api/gift/search.get", ChainMap.create("start", "0").put("count", "10"));
		for (Gift gift : JSON.parseArray(items.getString("items"), Gift.class)) {
			if (gift.getName().equals(name)) {
				// The gift is parsed into the app's Gift type and serialized back, so the extra
				// carries the fields GiftDetails reads.
				Intent intent = new Intent().putExtra("giftDetail", JSON.toJSONString(gift));
				return Robolectric.buildActivity(GiftDetails.class, intent).setup().get();
			}
		}
		throw new AssertionError(name);
	}

	static void clickDialog(int button) {
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void exchangedCouponIsUsedFromMyGifts() throws Exception {
		Net.login("demo@example.com", "123456");
		GiftDetails details = catalogueGift("咖啡优惠券");
		details.findViewById(R.id.exchange_btn).performClick();
		// The dialog_button_cancel view confirms the exchange. The same id clicked again below
		// closes the success dialog, after which the MyGiftActivity started from the details is
		// read.
		clickDialog(R.id.dialog_button_cancel);
		AppRun.until(() -> "兑换成功".equals(Net.dialogText()));
		// 500 points less the coupon's 100 leaves 400.
		assertEquals(400, Net.info().getInt("integration"));
		clickDialog(R.id.dialog_button_cancel);

		final MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) gifts.findViewById(R.id.gift_list);
		// More than two adapter items means at least one gift besides the header and footer.
		// Position 1 is then checked to be the coupon.
		AppRun.until(() -> list.getAdapter().getCount() > 2);
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("咖啡优惠券", ((TextView) row.findViewById(R.id.gift_title)).getText().toString());
		row.findViewById(R.id.item_layout).performClick();
		final GiftDetails owned = Robolectric.buildActivity(GiftDetails.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
		owned.findViewById(R.id.use_btn).performClick();
		clickDialog(R.id.dialog_button_cancel);
		AppRun.until(owned::isFinishing);
		// The use is confirmed on the server's gain record rather than on screen.
		JSONObject gains = Net.call("api/advance/usergain.json", ChainMap.create("start", "0").put("count", "10"));
		assertEquals(3, gains.getJSONArray("items").getJSONObject(0).getInt("status"));
	}

	@Test
	public void physicalGiftTakesDeliveryDetails() throws Exception {
		Net.login("demo@example.com", "123456");
		final GiftDetails details = catalogueGift("摇拍T恤");
		details.findViewById(R.id.exchange_btn).performClick();
		clickDialog(R.id.dialog_button_cancel);
		AppRun.until(() -> shadowOf(details).peekNextStartedActivity() != null);
		ExchangeGiftUserInfo form = Robolectric.buildActivity(ExchangeGiftUserInfo.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// The name field is given focus, as typing would give it, before the form is saved.
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.login_name));
		((TextView) form.findViewById(R.id.login_name)).setText(" ");
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入姓名", Net.dialogText());

		((TextView) form.findViewById(R.id.login_name)).setText("张三");
		((TextView) form.findViewById(R.id.login_phone)).setText("13800000000");
		((TextView) form.findViewById(R.id.adress_edit)).setText("天河路1号");
		form.findViewById(R.id.adress_choose).performClick();
		// Every provincial-level region is offered: 广东 is the 19th of 34.
		assertEquals(34, YaopaiApp.getInstance().provinceList.size());
		((WheelView) form.findViewById(R.id.province)).setCurrentItem(18);
		((WheelView) form.findViewById(R.id.city)).setCurrentItem(2);
		assertEquals("广东省深圳市罗湖区", ((TextView) form.findViewById(R.id.adress_text)).getText().toString());
		form.findViewById(R.id.save_btn).performClick();
		AppRun.until(() -> "恭喜你领取成功！".equals(Net.dialogText()));
		JSONObject gain = Net.call("api/advance/usergain.json", ChainMap.create("start", "0").put("count", "10"))
				.getJSONArray("items").getJSONObject(0);
		// The saved gain's delivery city is 深圳, the one chosen on the wheel.
		assertEquals("深圳", gain.getJSONObject("delivery").getString("city"));
	}

	@Test
	public void prizePageUsesTheCouponAndClaimsThePhysicalPrize() throws Exception {
		Net.login("demo@example.com", "123456");
		// Three takes are made before my gifts opens. The list is then expected to hold more than
		// three items, among them the named rows.
		for (int i = 0; i < 3; i++) {
			Net.call("api/activity/take.post", ChainMap.create("image", "1").put("location_name", "北京"));
		}
		final MyGiftActivity gifts = Robolectric.buildActivity(MyGiftActivity.class).setup().get();
		final ListView list = (ListView) gifts.findViewById(R.id.gift_list);
		AppRun.until(() -> list.getAdapter().getCount() > 3);
		Net.row(list, "20积分");

		Net.row(list, "咖啡优惠券").performClick();
		final ActivityDetailWeb coupon = Robolectric.buildActivity(ActivityDetailWeb.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
		assertEquals(android.view.View.VISIBLE, coupon.findViewById(R.id.use_layout).getVisibility());
		coupon.findViewById(R.id.use_btn).performClick();
		AppRun.until(() -> "使用成功".equals(Net.dialogText()));
		clickDialog(R.id.dialog_button_ok);
		// Using the coupon finishes the page and leaves the static MyGiftActivity.isNeedRefresh
		// flag set.
		assertTrue(coupon.isFinishing() && MyGiftActivity.isNeedRefresh);

		Net.row(list, "摇拍帆布袋").performClick();
		ActivityDetailWeb bag = Robolectric.buildActivity(ActivityDetailWeb.class, shadowOf(gifts).getNextStartedActivity()).setup().get();
		// The bag is claimed with get_btn, which opens the same delivery form the exchange path
		// uses, here started from the prize page.
		bag.findViewById(R.id.get_btn).performClick();
		ExchangeGiftUserInfo form = Robolectric.buildActivity(ExchangeGiftUserInfo.class, shadowOf(bag).getNextStartedActivity()).setup().get();
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.login_name));
		((TextView) form.findViewById(R.id.login_name)).setText("张三");
		((TextView) form.findViewById(R.id.login_phone)).setText("13800000000");
		((TextView) form.findViewById(R.id.adress_edit)).setText("长安街1号");
		form.findViewById(R.id.save_btn).performClick();
		AppRun.until(() -> "恭喜你领取成功！".equals(Net.dialogText()));
	}
}
