/*
 * Robolectric tests follow an order from the menu to payment, then work the unpaid and paid order
 * lists: pay, delete, refresh, refund and review. Account screens are opened after login("1"), so
 * every test acts as user 1. Each test drives views by id and checks the screens against the
 * server's data, which server.change edits where a case needs it. plus taps a dish's add button
 * and drains the main looper; swipeAndConfirm swipes a row away and confirms the dialog. Screens
 * opened earlier stay alive, and tests return to them after newer ones open, for example to
 * refresh a menu or pay on an earlier payment screen.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import java.time.Duration;

import org.junit.Test;

import cn.solvetia.entity.menulist.Cai;

import com.google.gson.JsonArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestCase {

	/** 我的界面（已登录） */
	private static Activity_UserInfo myAccount() {
		// Logs in before the screen starts, so it opens as user 1's account.
		login("1");
		return start(Activity_UserInfo.class);
	}

	/** 在一行上向左滑，等删除动画结束，在确认框里点确定 */
	static void swipeAndConfirm(ListView list, int position) {
		// Drags from x 300 to x 100 at height 20, a 200 px move to the left. idleFor then runs the
		// main looper's tasks due within one second, by which time the animation has ended and the
		// dialog is up. The neutral button is the one that confirms.
		drag(row(list, position), 300, 20, 100, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	private static void plus(ListView dishes, int position) {
		row(dishes, position).findViewById(R.id.activity_menulist_item2_jia).performClick();
		// idle() runs the click's queued work on the main looper, so the dish count and totals are
		// updated before the next step reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void orderFromTheMenuThenPayingMoreThanTheBalanceIsRefused() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Dinning_Detail.class).putExtra("partner_id", "2");
		Activity_Dinning_Detail loggedOut = start(Activity_Dinning_Detail.class, intent);
		// Logged out, the order button leads to the login screen.
		click(loggedOut, R.id.Activity_Dinning_Detail_Btndiancan);
		next(loggedOut, Activity_UserLoading.class);

		login("1");
		// The same intent for partner 2 opens 丛台烤鸭, now that user 1 is logged in.
		Activity_Dinning_Detail detail = start(Activity_Dinning_Detail.class, intent);
		waitFor("detail", () -> text(detail, R.id.Activity_Dinning_Detail_title).equals("丛台烤鸭"));
		click(detail, R.id.Activity_Dinning_Detail_Btndiancan);
		Activity_MenuList menu = next(detail, Activity_MenuList.class);
		ListView groups = (ListView) menu.findViewById(R.id.activity_menu_list_list1);
		ListView dishes = (ListView) menu.findViewById(R.id.activity_menu_list_list2);
		// Both dishes and the second dish's picture must be in before anything is counted.
		waitFor("menu", () -> rows(dishes) == 2 && hasPicture(dishes, 1, R.id.activity_menulist_item2_iamge));
		assertEquals("烤鸭", rowText(groups, 0, R.id.activity_menulist_item1_name));
		assertEquals("主食", rowText(groups, 1, R.id.activity_menulist_item1_name));
		assertEquals("招牌烤鸭", rowText(dishes, 0, R.id.activity_menulist_item2_name));

		// Ordering with nothing chosen only shows a toast; no confirm screen follows.
		click(menu, R.id.activity_menulist_btn);
		assertEquals("您还没有点菜哦", ShadowToast.getTextOfLatestToast());
		// Two adds on 招牌烤鸭, then an add and a remove on the second dish, leave counts of 2 and 0.
		plus(dishes, 0);
		plus(dishes, 0);
		plus(dishes, 1);
		row(dishes, 1).findViewById(R.id.activity_menulist_item2_jian).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", rowText(dishes, 0, R.id.activity_menulist_item2_num));
		// Switching to the 主食 group shows only 荷叶饼. The count of 招牌烤鸭 in the first group is kept,
		// as the confirm list below shows.
		tapRow(groups, 1);
		waitFor("second group", () -> rows(dishes) == 1 && "荷叶饼".equals(rowText(dishes, 0, R.id.activity_menulist_item2_name)));
		plus(dishes, 0);
		// 3 件 counts portions (2 + 1), not kinds. The pay screen's ￥196.00 for the two 招牌烤鸭 leaves
		// 5.0 for one 荷叶饼, which gives 201.0 元.
		assertEquals("3 件", text(menu, R.id.activity_menulist_duoshao));
		assertEquals("201.0 元", text(menu, R.id.activity_menulist_price));

		click(menu, R.id.activity_menulist_btn);
		Activity_MenuConfirm confirm = next(menu, Activity_MenuConfirm.class);
		ListView chosen = (ListView) confirm.findViewById(R.id.activity_menuconfirm_listview);
		assertEquals(2, rows(chosen));
		assertEquals("招牌烤鸭", rowText(chosen, 0, R.id.activity_menuconfirm_item_name));
		// Only dishes with a count are listed, two rows, each with its portions as " x n".
		assertEquals(" x 2", rowText(chosen, 0, R.id.activity_menuconfirm_item_num));
		assertEquals("3 件", text(confirm, R.id.activity_menuconfirm_duoshao));
		assertEquals("201.0 元", text(confirm, R.id.activity_menuconfirm_price));
		// The people count 4 and the note go with the order. The confirm screen finishes once the
		// order is placed, and the payment screen opens.
		type(confirm, R.id.activity_menuconfirm_rennem, "4");
		type(confirm, R.id.activity_menuconfirm_neirong, "靠窗");
		click(confirm, R.id.activity_menuconfirm_gotoprice);
		waitFor("order placed", confirm::isFinishing);

		Activity_Orders_Payment_action pay = next(confirm, Activity_Orders_Payment_action.class);
		ListView ordered = (ListView) pay.findViewById(R.id.activity_orders_payment_action_list);
		waitFor("order", () -> rows(ordered) == 2);
		assertEquals("丛台烤鸭", text(pay, R.id.activity_orders_payment_title));
		// Totals show two decimals here ("￥ 201.00 元"), where the menu showed one ("201.0 元").
		assertEquals("￥ 201.00 元", text(pay, R.id.activity_orders_payment_action_price));
		assertEquals("￥196.00", rowText(ordered, 0, R.id.activity_orders_payment_action_item_price));
		// With the starting data, payAnUnpaidOrderFromTheBalance pays 52 and sees 68.0 left, so
		// user 1 has 120, which is less than 201. The refused payment leaves the pay screen open.
		click(pay, R.id.activity_orders_payment_action_fukuan);
		waitForToast("余额不足，请先充值");
		assertTrue(!pay.isFinishing());

		// 订单还在待付款里，带着人数和留言
		Activity_Orders_PaymentNo unpaid = start(Activity_Orders_PaymentNo.class);
		ListView orders = (ListView) unpaid.findViewById(R.id.orders_payment_no_listview);
		// The new order joins user 1's two unpaid orders as the third row, with 3 portions and
		// 201.00.
		waitFor("unpaid orders", () -> rows(orders) == 3);
		assertEquals("3份 共201.00元", rowText(orders, 2, R.id.orders_payment_no_item2));

		// 刷新菜单：菜的份数、件数和总价都从 0 开始
		click(menu, R.id.activity_menulist_shuaxin);
		// The menu screen is still alive after the order. Its refresh reloads the two dishes of
		// the first group with a count of 0.
		waitFor("menu reloaded", () -> rows(dishes) == 2 && "0".equals(rowText(dishes, 0, R.id.activity_menulist_item2_num)));
		assertEquals("0 件", text(menu, R.id.activity_menulist_duoshao));
		assertEquals("0.0 元", text(menu, R.id.activity_menulist_price));

		// 慢的网络：上个菜系的图片还在下载时换了菜系，它们不落到新的菜上
		server.pictureDelay = 400;
		click(menu, R.id.activity_menulist_shuaxin);
		waitFor("menu reloaded", () -> rows(dishes) == 2);
		// The pause lets the two dishes' picture downloads begin, so that with pictureDelay at 400
		// they are still pending when the group changes.
		Thread.sleep(100);
		tapRow(groups, 1);
		// Each row's picture must come from its own Cai image path, so a late picture from the
		// first group can't land on 荷叶饼.
		waitFor("second group", () -> rows(dishes) == 1 && ownPictures(dishes, R.id.activity_menulist_item2_iamge,
				i -> ((Cai) item(dishes, i)).getImage()));

		// 没有菜系的商家：菜单是空的
		server.change(db -> db.getAsJsonArray("partners").get(3).getAsJsonObject().add("menu", new JsonArray()));
		Activity_MenuList empty = start(Activity_MenuList.class,
				new Intent(RuntimeEnvironment.getApplication(), Activity_MenuList.class).putExtra("partner_id", "4"));
		ListView noGroups = (ListView) empty.findViewById(R.id.activity_menu_list_list1);
		// The test waits for the adapter and not for rows, since an empty menu never gets any
		// rows; a set adapter shows the load has finished.
		waitFor("empty menu", () -> noGroups.getAdapter() != null);
		assertEquals(0, rows(noGroups));
	}

	@Test
	public void payAnUnpaidOrderFromTheBalance() {
		Activity_UserInfo info = myAccount();
		info.findViewById(R.id.userinfo_pending_payment_orders).performClick();
		Activity_Orders_PaymentNo unpaid = next(info, Activity_Orders_PaymentNo.class);
		ListView orders = (ListView) unpaid.findViewById(R.id.orders_payment_no_listview);
		// User 1 starts with two unpaid orders, the first at 老邯郸饺子馆.
		waitFor("unpaid orders", () -> rows(orders) == 2);
		assertEquals("老邯郸饺子馆", rowText(orders, 0, R.id.orders_payment_no_item1));
		// The row's pay button opens the payment screen for that order, which totals 52.00.
		row(orders, 0).findViewById(R.id.orders_payment_no_item_zhifu).performClick();
		Activity_Orders_Payment_action pay = next(unpaid, Activity_Orders_Payment_action.class);
		waitFor("order", () -> text(pay, R.id.activity_orders_payment_action_price).equals("￥ 52.00 元"));
		click(pay, R.id.activity_orders_payment_action_fukuan);
		// A successful payment finishes the pay screen and opens the success screen.
		waitFor("paid", pay::isFinishing);

		Activity_Payment_Yes yes = next(pay, Activity_Payment_Yes.class);
		// "Now" dials shop 1's number, the same as the detail page does; "later" goes to the home
		// screen.
		click(yes, R.id.payment_yes_now);
		Intent dial = shadowOf(yes).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03103001001", dial.getDataString());
		click(yes, R.id.payment_yes_later);
		next(yes, Activity_Home.class);

		// 余额减少，订单到了已付款里
		Activity_UserInfo after = start(Activity_UserInfo.class);
		// 120 less 52 leaves 68.0, and the paid list grows from two orders to three.
		waitFor("balance", () -> text(after, R.id.userinfo_money).equals("账户余额：68.0元"));
		Activity_Orders_Payment_ok paid = start(Activity_Orders_Payment_ok.class);
		ListView paidOrders = (ListView) paid.findViewById(R.id.orders_payment_ok_listview);
		waitFor("paid orders", () -> rows(paidOrders) == 3);
	}

	@Test
	public void unpaidOrderOpensOnTapIsDeletedBySwipeAndRefreshReloads() {
		Activity_UserInfo info = myAccount();
		info.findViewById(R.id.userinfo_pending_payment_orders).performClick();
		Activity_Orders_PaymentNo unpaid = next(info, Activity_Orders_PaymentNo.class);
		ListView orders = (ListView) unpaid.findViewById(R.id.orders_payment_no_listview);
		// Both rows' pictures must be in, so the later check that pictures move with their rows
		// starts from a full list.
		waitFor("unpaid orders", () -> rows(orders) == 2 && hasPicture(orders, 0, R.id.orders_payment_no_item)
				&& hasPicture(orders, 1, R.id.orders_payment_no_item));

		// 手指按下抬起：打开这个订单的支付
		drag(row(orders, 1), 100, 20, 102, 20);
		Activity_Orders_Payment_action pay = next(unpaid, Activity_Orders_Payment_action.class);
		waitFor("order", () -> text(pay, R.id.activity_orders_payment_action_price).equals("￥ 30.00 元"));

		// Swiping row 0 away deletes that order, and the former row 1 moves up.
		swipeAndConfirm(orders, 0);
		waitForToast("删除订单成功");
		assertEquals(1, rows(orders));
		// 下面的订单带着自己的图片上移
		assertTrue(showsPicture(orders, 0, R.id.orders_payment_no_item, "/images/p6.png"));
		// Refresh clears the list at once, so row 0 is null straight after the click, before the
		// reload brings back 甜心蛋糕坊.
		click(unpaid, R.id.orders_payment_no_shuxin);
		// 刷新时列表马上清空，这时布局不出错
		assertEquals(null, row(orders, 0));
		waitFor("reloaded", () -> rows(orders) == 1 && "甜心蛋糕坊".equals(rowText(orders, 0, R.id.orders_payment_no_item1)));

		// 付掉最后一个订单，刷新后列表是空的
		click(pay, R.id.activity_orders_payment_action_fukuan);
		// Paying 30.00 on the payment screen opened earlier settles the last unpaid order, so the
		// refresh finds none and the list stays at zero rows.
		waitFor("paid", pay::isFinishing);
		click(unpaid, R.id.orders_payment_no_shuxin);
		waitForToast("您还没有待付款的订单");
		assertEquals(0, orders.getCount());
	}

	@Test
	public void paidOrderDetailsRefundAndReview() {
		// 第一个订单的商家没有图片，后面的订单照样有图片
		server.change(db -> db.getAsJsonArray("partners").get(2).getAsJsonObject().addProperty("image", ""));
		Activity_UserInfo info = myAccount();
		info.findViewById(R.id.userinfo_payment_order).performClick();
		Activity_Orders_Payment_ok paid = next(info, Activity_Orders_Payment_ok.class);
		ListView orders = (ListView) paid.findViewById(R.id.orders_payment_ok_listview);
		waitFor("paid orders", () -> rows(orders) == 2 && hasPicture(orders, 1, R.id.orders_payment_ok_item));
		// The state labels carry spaces, hence the trim.
		assertEquals("未预约", rowText(orders, 0, R.id.orders_payment_ok_item_zhifu).trim());
		assertEquals("已预约", rowText(orders, 1, R.id.orders_payment_ok_item_zhifu).trim());

		// 未消费的订单：详情和退款
		tapRow(orders, 0);
		Activity_Orders_Payment_des des = next(paid, Activity_Orders_Payment_des.class);
		waitFor("detail", () -> text(des, R.id.activity_orders_payment_des_payid).equals("5003"));
		assertEquals("￥ 102.00 元", text(des, R.id.activity_orders_payment_des_price));
		assertEquals("863514", text(des, R.id.activity_orders_payment_des_state));
		assertEquals("3 人", text(des, R.id.activity_orders_payment_des_renshu));
		assertEquals("要包间", text(des, R.id.activity_orders_payment_des_neirong));
		assertEquals(2, rows((ListView) des.findViewById(R.id.activity_orders_payment_des_list)));
		// A refund needs a reason: empty input gives a toast and sends no request.
		click(des, R.id.activity_orders_payment_des_tuikuang);
		Activity_Refund refund = next(des, Activity_Refund.class);
		assertEquals("赵都火锅城", text(refund, R.id.activity_refund_title));
		assertEquals("3 份", text(refund, R.id.activity_refund_fenshu));
		click(refund, R.id.activity_refund_action);
		assertEquals("退款原因不能为空", ShadowToast.getTextOfLatestToast());
		type(refund, R.id.activity_refund_text, "临时有事");
		click(refund, R.id.activity_refund_action);
		waitForToast("申请退款成功提交");
		// A second refund request for the same order is refused with 已申请过退款.
		click(des, R.id.activity_orders_payment_des_tuikuang);
		Activity_Refund second = next(des, Activity_Refund.class);
		type(second, R.id.activity_refund_text, "再申请");
		click(second, R.id.activity_refund_action);
		waitForToast("已申请过退款");

		// 已消费的订单：评价，然后在商家的评论里看到
		tapRow(orders, 1);
		Activity_Orders_Payment_des consumed = next(paid, Activity_Orders_Payment_des.class);
		waitFor("consumed detail", () -> text(consumed, R.id.activity_orders_payment_des_payid).equals("5004"));
		assertEquals(View.VISIBLE, consumed.findViewById(R.id.activity_orders_payment_des_pinglun).getVisibility());
		assertEquals("无预定时间", text(consumed, R.id.activity_orders_payment_des_time));
		click(consumed, R.id.activity_orders_payment_des_pinglun);
		Activity_Review_My review = next(consumed, Activity_Review_My.class);
		((RatingBar) review.findViewById(R.id.avtivity_review_my_ratingbar1)).setRating(4);
		type(review, R.id.avtivity_review_my_text, "鸭皮很脆");
		// The rating of 4 and the text are sent; success shows a toast and finishes the review
		// screen.
		click(review, R.id.avtivity_review_my_action);
		waitForToast("评价成功");
		assertTrue(review.isFinishing());
		click(consumed, R.id.activity_orders_payment_des_pinglun);
		Activity_Review_My twice = next(consumed, Activity_Review_My.class);
		// A second review of the same order is refused with 您已经评价过了, even though nothing was
		// entered this time.
		click(twice, R.id.avtivity_review_my_action);
		waitForToast("您已经评价过了");

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Evaluation.class).putExtra("partner_id", "2");
		Activity_Evaluation reviews = start(Activity_Evaluation.class, intent);
		ListView list = (ListView) reviews.findViewById(R.id.evaluation_listview);
		// Shop 2 now has two reviews, with the new one first under the name diandian.
		waitFor("reviews", () -> rows(list) == 2);
		assertEquals("鸭皮很脆", rowText(list, 0, R.id.evaluation_item_neirong));
		assertEquals("diandian", rowText(list, 0, R.id.evaluation_item_username));
	}
}
