/*
 * Tests for the home screen: launcher entry, the paged restaurant list with its pictures, the area
 * and sort drop-downs, city choice, server outage and the exit confirmation. home() starts the
 * screen and waits for the first page of three rows with pictures. more() taps the list footer,
 * and choose() picks an entry from a drop-down popup. The delayed-picture cases check that images
 * always land on their own rows when pages or orders change while downloads are still running.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.security.Permission;

import cn.solvetia.entity.DiQu.Businesses;
import cn.solvetia.stub.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

	/**
	 * Set by home() or by each test, and read by the helpers and the wait conditions.
	 */
	private ListView list;

	private Activity_Home home() {
		Activity_Home home = start(Activity_Home.class);
		list = (ListView) home.findViewById(R.id.home_list);
		// Waits for both the rows and their pictures, since images arrive after the rows.
		waitFor("first page", () -> rows(list) == 3 && picturesShown(3));
		return home;
	}

	private boolean picturesShown(int count) {
		for (int i = 0; i < count; i++) {
			if (!hasPicture(list, i, R.id.home_list_item)) {
				return false;
			}
		}
		return true;
	}

	/** 点开下拉菜单，选中名字为 name 的一项 */
	private void choose(Activity_Home home, int button, int listId, String name) {
		click(home, button);
		// Each drop-down is a PopupWindow, and the latest one shown is the one just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(listId);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// The area and sort lists use different item layouts, so the text id depends on which
			// list is searched.
			if (rowText(items, i, listId == R.id.list ? R.id.simple_list_item1_text : R.id.simple_list_item2_text).equals(name)) {
				tapRow(items, i);
				return;
			}
		}
		fail("no " + name + " in the drop-down");
	}

	@Test
	public void launcherOpensHomeWithItsBarsAndList() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		// The launcher intent must resolve to Activity_Home.
		assertEquals(Activity_Home.class.getName(), info.activityInfo.name);

		Activity_Home home = home();
		assertEquals("选择城市", text(home, R.id.home_title_maploc));
		assertEquals("全部地区", text(home, R.id.home_class_business));
		assertEquals("默认排序", text(home, R.id.home_class_default));
		assertEquals("老邯郸饺子馆", rowText(list, 0, R.id.home_list_item_text1));
	}

	/** 点底部的“查看更多” */
	private void more() {
		// Laying the list out first creates its last child, the footer, which is then clicked.
		row(list, 0);
		list.getChildAt(list.getChildCount() - 1).performClick();
	}

	@Test
	public void loadMoreAppendsPagesWithTheirOwnPicturesAndRefreshStartsAgain() {
		// 慢的网络：后面的页在前一页的图片到达之前就加载了
		server.pictureDelay = 200;
		Activity_Home home = start(Activity_Home.class);
		list = (ListView) home.findViewById(R.id.home_list);
		waitFor("first page", () -> rows(list) == 3);
		more();
		waitFor("second page", () -> rows(list) == 6);
		more();
		// The third page adds only one row, for 7 in all.
		waitFor("third page", () -> rows(list) == 7);
		waitFor("pictures", () -> picturesShown(7));
		for (int i = 0; i < 7; i++) {
			Businesses row = (Businesses) list.getItemAtPosition(i + list.getHeaderViewsCount());
			// Each row's picture path comes from its business id, so every row must show its own
			// image even though pages and images arrived interleaved.
			assertTrue(row.getTitle(), showsPicture(list, i, R.id.home_list_item, "/images/p" + row.getId() + ".png"));
		}
		assertEquals("复兴快餐", rowText(list, 6, R.id.home_list_item_text1));
		more();
		// One more tap past the last page toasts and leaves the row count at 7.
		waitForToast("没有更多数据");
		assertEquals(7, rows(list));

		// 在顶部下拉后松手
		drag(list, 100, 10, 100, 400);
		waitFor("refreshed first page", () -> rows(list) == 3 && picturesShown(3));
		assertEquals("老邯郸饺子馆", rowText(list, 0, R.id.home_list_item_text1));
	}

	@Test
	public void areaAndSortDropDownsFilterAndReorder() throws Exception {
		Activity_Home home = home();
		click(home, R.id.home_class_business);
		ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		assertEquals("全部地区", rowText(areas, 0, R.id.simple_list_item1_text));
		assertEquals("邯山区", rowText(areas, 3, R.id.simple_list_item1_text));

		choose(home, R.id.home_class_business, R.id.list, "邯山区");
		// Choosing an area reloads the list with only that area's two restaurants.
		waitFor("area page", () -> rows(list) == 2 && picturesShown(2));
		assertEquals("赵都火锅城", rowText(list, 0, R.id.home_list_item_text1));
		assertEquals("邯山面馆", rowText(list, 1, R.id.home_list_item_text1));

		choose(home, R.id.home_class_business, R.id.list, "全部地区");
		waitFor("all areas", () -> rows(list) == 3 && picturesShown(3));
		choose(home, R.id.home_class_default, R.id.list2, "消费最低");
		waitFor("cheapest first", () -> rows(list) == 3 && "复兴快餐".equals(rowText(list, 0, R.id.home_list_item_text1))
				&& picturesShown(3));
		assertEquals("消费最低", text(home, R.id.home_class_default));
		assertEquals("邯山面馆", rowText(list, 1, R.id.home_list_item_text1));

		// 慢的网络：上一页的图片还在下载时换了排序，它们不落到新的行上
		server.pictureDelay = 400;
		choose(home, R.id.home_class_default, R.id.list2, "默认排序");
		waitFor("default order", () -> rows(list) == 3);
		// Gives the default-order downloads time to start before switching order.
		Thread.sleep(100);
		choose(home, R.id.home_class_default, R.id.list2, "消费最高");
		// ownPictures fails at once if a row shows another row's image, and the wait goes on until
		// every row has its picture.
		waitFor("dearest first", () -> rows(list) == 3 && "丛台烤鸭".equals(rowText(list, 0, R.id.home_list_item_text1))
				&& ownPictures(list, R.id.home_list_item, i -> "/images/p" + ((Businesses) item(list, i)).getId() + ".png"));
	}

	@Test
	public void chosenCityShowsInTheTitle() {
		// Kept as a controller so home can be paused and resumed after the city is chosen.
		ActivityController<Activity_Home> controller = Robolectric.buildActivity(Activity_Home.class).setup();
		Activity_Home home = controller.get();
		click(home, R.id.home_title_maploc);
		Activity_CureentCity city = next(home, Activity_CureentCity.class);
		ListView cities = (ListView) city.findViewById(R.id.cureent_city_cureentposition_list);
		waitFor("cities", () -> rows(cities) == 2);
		assertEquals("北京", rowText(cities, 0, R.id.activity_cureentCity_item_name));
		tapRow(cities, 0);
		assertTrue(city.isFinishing());
		// Pausing and resuming home is what makes the chosen city appear in its title.
		controller.pause().resume();
		assertEquals("北京", text(home, R.id.home_title_maploc));
	}

	@Test
	public void serverDownSaysTimeoutAndTheMissedPageLoadsLater() throws Exception {
		home();
		// With the server stopped, loading more fails with a timeout toast.
		server.stop();
		more();
		waitForToast("访问超时");
		// A new server starts with fresh data; the next tap loads the second page, so the failed
		// attempt did not skip it.
		server = ShopServer.start();
		more();
		waitFor("second page", () -> rows(list) == 6);
		assertEquals("邯山面馆", rowText(list, 3, R.id.home_list_item_text1));
	}

	@Test
	public void backAsksBeforeExitAndConfirmClosesEveryActivity() {
		Activity_Home home = start(Activity_Home.class);
		click(home, R.id.home_search);
		Activity_MerSearch search = next(home, Activity_MerSearch.class);

		// A back press, down then up, opens the exit confirmation.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
		// The negative button dismisses the dialog and leaves home running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(!home.isFinishing());

		// A down event alone opens the dialog again.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// 确定之后应用结束进程：在这里拦下，不让测试的 JVM 退出
		SecurityManager previous = System.getSecurityManager();
		// This manager turns System.exit into a SecurityException so the test JVM keeps running.
		// Its empty checkPermission allows everything else, including putting back the previous
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit may be posted to the main thread, so the looper is drained before deciding
			// it never happened.
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process was not ended");
		} catch (SecurityException expected) {
			// The process must end with status 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(home.isFinishing());
		// Confirming finished both home and the search screen opened earlier.
		assertTrue(search.isFinishing());
		ShadowToast.reset();
	}
}
