/*
 * Tests for the favourites list and the feedback form. favourites() seeds a logged-in user, opens
 * favourites from the user info screen and waits for two rows with pictures. The tests then open a
 * restaurant by tap, remove one favourite by swipe, delete all through the dialog, and send
 * feedback, checking the stub server's stored data.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solvetia.diandian.UserSettings.Activity_UserSettings;

public class FavouriteFeedbackTest extends AppTestCase {

	/**
	 * Set by favourites() and read by the wait conditions and the tests.
	 */
	private ListView list;

	private Activity_Collction favourites() {
		login("1");
		Activity_UserInfo info = start(Activity_UserInfo.class);
		info.findViewById(R.id.userinfo_collection).performClick();
		Activity_Collction favourites = next(info, Activity_Collction.class);
		list = (ListView) favourites.findViewById(R.id.conllection_list);
		waitFor("favourites", () -> rows(list) == 2 && hasPicture(list, 0, R.id.activity_collection_item)
				&& hasPicture(list, 1, R.id.activity_collection_item));
		return favourites;
	}

	@Test
	public void tapOpensTheRestaurantAndSwipeRemovesOne() {
		Activity_Collction favourites = favourites();
		assertEquals("丛台烤鸭", rowText(list, 0, R.id.activity_collection_item1));

		// 手指按下抬起：打开商家
		drag(row(list, 0), 100, 20, 102, 20);
		Activity_Dinning_Detail detail = next(favourites, Activity_Dinning_Detail.class);
		waitFor("detail", () -> text(detail, R.id.Activity_Dinning_Detail_title).equals("丛台烤鸭"));

		// Reuses the swipe-and-confirm gesture helper from OrderTest.
		OrderTest.swipeAndConfirm(list, 0);
		waitForToast("删除收藏成功");
		assertEquals(1, rows(list));
		// 下面的收藏带着自己的图片上移
		assertTrue(showsPicture(list, 0, R.id.activity_collection_item, "/images/p4.png"));
		// A freshly started screen must list only the kept favourite.
		Activity_Collction reopened = start(Activity_Collction.class);
		ListView kept = (ListView) reopened.findViewById(R.id.conllection_list);
		waitFor("kept", () -> rows(kept) == 1 && "邯山面馆".equals(rowText(kept, 0, R.id.activity_collection_item1)));
	}

	@Test
	public void deleteAllEmptiesTheList() {
		Activity_Collction favourites = favourites();
		click(favourites, R.id.collction_cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The delete-all confirmation is the dialog's neutral button.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForToast("删除成功");
		assertEquals(0, rows(list));
		click(favourites, R.id.collction_cancel);
		// A second delete-all on the now empty list is refused with a toast.
		assertEquals("您没有可以删除的收藏", ShadowToast.getTextOfLatestToast());
		// The server's favourites store is left as an empty JSON array.
		assertEquals("[]", server.data("favourites"));
	}

	@Test
	public void feedbackChecksItsFieldsAndIsStored() {
		Activity_UserSettings settings = start(Activity_UserSettings.class);
		click(settings, R.id.settings_feedBack);
		Activity_Feedback feedback = next(settings, Activity_Feedback.class);
		// Content is checked before contact details, each rejected locally with an immediate
		// toast.
		click(feedback, R.id.feedback_send);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_text, "希望多些川菜");
		click(feedback, R.id.feedback_send);
		assertEquals("联系方式不能为空", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_lianxi, "13800138000");
		click(feedback, R.id.feedback_send);
		waitForToast("成功");
		assertTrue(feedback.isFinishing());
		// The server holds exactly one suggestion, made of the two typed fields.
		assertEquals("[{\"suggestions\":\"希望多些川菜\",\"contactway\":\"13800138000\"}]", server.data("suggestions"));
	}
}
