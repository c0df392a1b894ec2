/*
 * Robolectric tests drive the restaurant screens end to end: search, the detail page with its
 * dishes and reviews, dialling, the map, sharing, favourites and the city map. Each test starts an
 * activity, clicks or types into views by id, and waits on a condition. It then follows the next
 * started activity and checks what it shows against the data held by the inherited server. Tests
 * that need other data call server.change before opening the screen that loads it.
 * server.pictureDelay holds pictures back to exercise late images. Screens opened earlier stay
 * alive, so a test keeps acting on an older screen after a newer one opens.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.solvetia.entity.DiQu.Businesses;
import cn.solvetia.stub.ShopServer;
import cn.solvetia.utils.FileManager;
import cn.solvetia.utils.SharePreference;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonObject;

public class MerchantTest extends AppTestCase {

	/**
	 * Starts the detail screen for one shop through the "partner_id" extra and returns only once
	 * the title has text, that is once the shop itself has loaded. The dish grid and the picture
	 * can still be loading, so callers that check them wait again.
	 */
	private Activity_Dinning_Detail detail(String partnerId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Dinning_Detail.class).putExtra("partner_id", partnerId);
		Activity_Dinning_Detail detail = start(Activity_Dinning_Detail.class, intent);
		waitFor("detail", () -> !text(detail, R.id.Activity_Dinning_Detail_title).isEmpty());
		return detail;
	}

	/**
	 * Gives the resource id the favourite icon's drawable was created from, so a test can compare
	 * it with R.drawable.shoucangno (not kept) or R.drawable.collection (kept).
	 */
	private static int icon(Activity_Dinning_Detail detail) {
		ImageView icon = (ImageView) detail.findViewById(R.id.Activity_Dinning_Detail_shoucang);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchListsMatchesAndOpensOne() throws Exception {
		Activity_Home home = start(Activity_Home.class);
		click(home, R.id.home_search);
		Activity_MerSearch search = next(home, Activity_MerSearch.class);
		ListView list = (ListView) search.findViewById(R.id.activity_mersearch_listView);

		// An empty query is rejected with a toast before any loading dialog appears, so the latest
		// dialog stays null.
		click(search, R.id.activity_mersearch_goto);
		assertEquals("搜索内容不能为空", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		type(search, R.id.activity_mersearch_text, "烤");
		click(search, R.id.activity_mersearch_goto);
		// The wait covers the second row's picture as well as the row count, so the next steps
		// don't race the picture loads; "烤" matches two shops, listed as 丛台烤鸭 then 复兴烧烤.
		waitFor("matches", () -> rows(list) == 2 && hasPicture(list, 1, R.id.activity_mersearch_item_image));
		assertEquals("丛台烤鸭", rowText(list, 0, R.id.activity_mersearch_item_title));
		assertEquals("复兴烧烤", rowText(list, 1, R.id.activity_mersearch_item_title));
		// Tapping a row opens the detail for that row's shop, and the title check proves the right
		// id was passed on. The search screen stays alive, so the test goes on typing into it.
		tapRow(list, 0);
		Activity_Dinning_Detail detail = next(search, Activity_Dinning_Detail.class);
		waitFor("detail", () -> text(detail, R.id.Activity_Dinning_Detail_title).equals("丛台烤鸭"));

		// 慢的网络：结果到了、图片还没到时的下一次布局
		server.pictureDelay = 400;
		type(search, R.id.activity_mersearch_text, "火锅");
		click(search, R.id.activity_mersearch_goto);
		waitFor("one match", () -> rows(list) == 1);
		// Forces a layout pass while the row has its text but its picture is still held back; that
		// layout must pass without error and keep the title.
		list.requestLayout();
		assertEquals("赵都火锅城", rowText(list, 0, R.id.activity_mersearch_item_title));

		// 没有结果的搜索清空上次的结果
		type(search, R.id.activity_mersearch_text, "寿司");
		click(search, R.id.activity_mersearch_goto);
		waitForToast("没有搜索到");
		// After the "没有搜索到" toast the adapter is empty; it no longer holds the single 赵都火锅城 row
		// from the previous search.
		assertEquals(0, list.getCount());

		// 上次结果的图片还在下载时又搜索，它们不落到新的结果上
		type(search, R.id.activity_mersearch_text, "复兴");
		click(search, R.id.activity_mersearch_goto);
		waitFor("matches", () -> rows(list) == 2);
		// The pause lets the two 复兴 picture downloads start, so that with pictureDelay at 400 they
		// are still pending when the 火锅 search replaces the rows.
		Thread.sleep(100);
		type(search, R.id.activity_mersearch_text, "火锅");
		click(search, R.id.activity_mersearch_goto);
		// ownPictures checks every row against the path this lambda builds from that row's
		// Businesses id. An item with id 3 must show /images/p3.png, so a late picture from the
		// earlier search fails the check.
		waitFor("one match", () -> rows(list) == 1 && ownPictures(list, R.id.activity_mersearch_item_image,
				i -> "/images/p" + ((Businesses) item(list, i)).getId() + ".png"));
	}

	@Test
	public void detailShowsTheRestaurantItsDishesAndNewestReviews() {
		Activity_Dinning_Detail detail = detail("1");
		GridView dishes = (GridView) detail.findViewById(R.id.Activity_Dinning_Detail_gridview);
		// detail() only waits for the title, so the dish grid is awaited separately until its
		// adapter holds both dishes.
		waitFor("dishes", () -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 2);
		assertEquals("老邯郸饺子馆", text(detail, R.id.Activity_Dinning_Detail_title));
		assertEquals("手工水饺，现包现煮", text(detail, R.id.Activity_Dinning_Detail_jieshao));
		// Phone and address carry the "电话:" and "地址:" labels on screen; the dial test below gets
		// the bare number in its tel: URI.
		assertEquals("电话:03103001001", text(detail, R.id.Activity_Dinning_Detail_phone));
		assertEquals("地址:丛台区中华北大街12号", text(detail, R.id.Activity_Dinning_Detail_didian));
		assertTrue(((ImageView) detail.findViewById(R.id.Activity_Dinning_Detail_image)).getDrawable() != null);
		// Asks the adapter for the second cell directly, with no convertView, so the check does
		// not depend on the grid having laid that cell out.
		View dish = dishes.getAdapter().getView(1, null, dishes);
		assertEquals("酸汤水饺", ((android.widget.TextView) dish.findViewById(R.id.activity_dining_detail_item_name)).getText().toString());
		assertTrue(((ImageView) dish.findViewById(R.id.activity_dining_detail_item_image)).getDrawable() != null);
		// 最新的三条评论
		assertEquals("大刘", text(detail, R.id.Activity_Dinning_Detail_username1));
		assertEquals("阿芳", text(detail, R.id.Activity_Dinning_Detail_username2));
		assertEquals("老李", text(detail, R.id.Activity_Dinning_Detail_username3));
		// The second newest review scores 3.5, and the rating bar keeps the half star.
		assertEquals(3.5f, ((RatingBar) detail.findViewById(R.id.Activity_Dinning_Detail_pingfen2)).getRating(), 0);

		click(detail, R.id.activity_dinning_detail_evaluation);
		Activity_Evaluation evaluation = next(detail, Activity_Evaluation.class);
		ListView reviews = (ListView) evaluation.findViewById(R.id.evaluation_listview);
		// The full list has four reviews, one more than the three on the detail page. Row 3 is
		// 小王's; its time shows as yyyy-MM-dd of 1760000000000 ms in the JVM's default zone.
		waitFor("all reviews", () -> rows(reviews) == 4);
		assertEquals("小王", rowText(reviews, 3, R.id.evaluation_item_username));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(1760000000000L), rowText(reviews, 3, R.id.evaluation_item_shijian));

		// 评论还在加载时界面被销毁（如转屏）：加载框跟着关掉
		Dialog loading;
		synchronized (server) { // 这时服务器不回答
			// setup() runs create, start and resume, which starts the review load and shows its
			// loading dialog. The dialog is captured and the activity destroyed while the server
			// is held and gives no answer. So when the assertion runs, only the teardown can have
			// closed the dialog.
			ActivityController<Activity_Evaluation> closing = Robolectric.buildActivity(Activity_Evaluation.class,
					new Intent(RuntimeEnvironment.getApplication(), Activity_Evaluation.class).putExtra("partner_id", "1")).setup();
			loading = ShadowDialog.getLatestDialog();
			closing.pause().stop().destroy();
		}
		assertFalse(loading.isShowing());

		// 没有推荐菜的商家也显示图片，没有评分的评论按 0 分显示
		server.change(db -> {
			db.getAsJsonArray("partners").get(1).getAsJsonObject().remove("tuijian");
			JsonObject review = new JsonObject();
			review.addProperty("partner_id", "2");
			review.addProperty("username", "老周");
			review.addProperty("fen", "");
			review.addProperty("conten", "还行");
			review.addProperty("time", "1760400000");
			db.getAsJsonArray("reviews").add(review);
		});
		Activity_Dinning_Detail plain = detail("2");
		// detail() returned on the title, so the picture of the shop without recommended dishes is
		// awaited on its own.
		waitFor("picture", () -> ((ImageView) plain.findViewById(R.id.Activity_Dinning_Detail_image)).getDrawable() != null);
		assertEquals("老周", text(plain, R.id.Activity_Dinning_Detail_username1));
		assertEquals(0f, ((RatingBar) plain.findViewById(R.id.Activity_Dinning_Detail_pingfen1)).getRating(), 0);
		click(plain, R.id.activity_dinning_detail_evaluation);
		Activity_Evaluation all = next(plain, Activity_Evaluation.class);
		ListView allReviews = (ListView) all.findViewById(R.id.evaluation_listview);
		waitFor("all reviews", () -> rows(allReviews) == 2);
		// The empty score reads as 0 on the list row too, not only on the detail page.
		assertEquals(0f, ((RatingBar) row(allReviews, 0).findViewById(R.id.evaluation_item_pingfen)).getRating(), 0);
	}

	@Test
	public void detailCallsMapsAndShares() {
		Activity_Dinning_Detail detail = detail("1");
		// The phone button starts ACTION_DIAL, which fills the dialler with the number instead of
		// calling, so no call permission is involved.
		click(detail, R.id.Activity_Dinning_Detail_daphone);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:03103001001", dial.getDataString());

		click(detail, R.id.Activity_Dinning_Detail_didiantu);
		// The map screen is centred within 0.001 degrees of shop 1's stored latitude and longitude
		// and carries exactly one marker.
		Activity_MerchantsCureentCity map = next(detail, Activity_MerchantsCureentCity.class);
		MapView mapView = (MapView) map.findViewById(R.id.Map_map);
		LatLng target = mapView.getMap().getCameraPosition().target;
		assertEquals(36.6201, target.latitude, 0.001);
		assertEquals(114.4950, target.longitude, 0.001);
		assertEquals(1, mapView.getMap().getMapScreenMarkers().size());

		// Sharing goes through UMSocialService.openShare, which wraps an ACTION_SEND in
		// Intent.createChooser. The text is the shop's introduction, a newline, then a shop link
		// ending in the partner id 1.
		click(detail, R.id.Activity_Dinning_Detail_fenxiang);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("手工水饺，现包现煮\nhttp://www.shop-service.example/shop/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void favouriteNeedsLoginThenTogglesAndIsKept() {
		Activity_Dinning_Detail loggedOut = detail("1");
		// Logged out, the favourite button shows "请先登录", opens the login screen and finishes the
		// detail screen.
		click(loggedOut, R.id.Activity_Dinning_Detail_shoucang);
		assertEquals("请先登录", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		next(loggedOut, Activity_UserLoading.class);
		assertTrue(loggedOut.isFinishing());

		login("1");
		Activity_Dinning_Detail detail = detail("1");
		// The icon check needs no wait: the favourite state is already in place once the title has
		// loaded.
		assertEquals(R.drawable.shoucangno, icon(detail));
		click(detail, R.id.Activity_Dinning_Detail_shoucang);
		waitForToast("已添加收藏");
		assertEquals(R.drawable.collection, icon(detail));

		// A new detail screen for the same shop shows it as kept, so the favourite outlives the
		// screen that set it; a second tap removes it.
		Activity_Dinning_Detail again = detail("1");
		assertEquals(R.drawable.collection, icon(again));
		click(again, R.id.Activity_Dinning_Detail_shoucang);
		waitForToast("已取消收藏");
		assertEquals(R.drawable.shoucangno, icon(again));
	}

	@Test
	public void mapMarksTheCitysRestaurantsAndItsWindowOpensTheDetail() {
		// 选了邯郸；一家店在别的城市，一家店没有经度
		new SharePreference(RuntimeEnvironment.getApplication()).setCityInfo("cityid", "2");
		// The first partner moves to city "1" and the seventh loses its longitude. Both must then
		// be left off the map of city "2", which is why five markers are expected.
		server.change(db -> {
			db.getAsJsonArray("partners").get(0).getAsJsonObject().addProperty("cityid", "1");
			db.getAsJsonArray("partners").get(6).getAsJsonObject().addProperty("lng", "");
		});
		Activity_Home home = start(Activity_Home.class);
		click(home, R.id.home_map);
		Activity_Map map = next(home, Activity_Map.class);
		MapView mapView = (MapView) map.findViewById(R.id.Map_map);
		// Markers arrive after the shops load; waiting for the first one is enough because the
		// count is taken after zooming out.
		waitFor("markers", () -> mapView.getMap().getMapScreenMarkers().size() > 0);
		// 缩小地图，看到这个城市有位置的全部商家
		mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(4));
		// getMapScreenMarkers counts only markers inside the visible area, so the zoom to level 4
		// is what lets all five be counted.
		assertEquals(5, mapView.getMap().getMapScreenMarkers().size());
		Marker marker = null;
		// Picks the 赵都火锅城 marker by its title; the info-window checks below depend on having that
		// marker.
		for (Marker m : mapView.getMap().getMapScreenMarkers()) {
			if ("赵都火锅城".equals(m.getTitle())) {
				marker = m;
			}
		}
		// 图片还没有缓存，要从网络取
		File[] cached = new File(FileManager.getSaveFilePath()).listFiles();
		// listFiles gives null when the folder does not exist, hence the null test in the loop
		// condition.
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}
		// getInfoWindow is called as the map would call it. The assertions follow without a wait,
		// so the window must come back with its title, address and fetched picture already set.
		View window = map.getInfoWindow(marker);
		assertEquals("赵都火锅城", ((android.widget.TextView) window.findViewById(R.id.marker_title)).getText().toString());
		assertEquals("地址：邯山区陵园路6号", ((android.widget.TextView) window.findViewById(R.id.marker_text)).getText().toString());
		// 气泡里是这个商家自己的图片
		assertEquals(ShopServer.colour("/images/p3.png"),
				((BitmapDrawable) ((ImageView) window.findViewById(R.id.marker_image)).getDrawable()).getBitmap().getPixel(24, 24));
		// Calling the click callback directly opens the detail screen for the marker's shop.
		map.onInfoWindowClick(marker);
		Activity_Dinning_Detail detail = next(map, Activity_Dinning_Detail.class);
		waitFor("detail", () -> text(detail, R.id.Activity_Dinning_Detail_title).equals("赵都火锅城"));
	}
}
