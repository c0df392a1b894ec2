/*
 * Base class for the app's Robolectric tests. startServer gives each test a new ShopServer and
 * stopServer stops it; a test may replace the field with a restarted server. The app's network
 * calls run on real background threads while Robolectric runs the main looper on the test thread,
 * so waitFor repeatedly drains the main looper and polls a condition. The other helpers start
 * activities, follow started intents, fill and click views, lay lists out so their rows exist, and
 * check which picture a row shows.
 */
package cn.solvetia.diandian;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.solvetia.stub.ShopServer;

/** 每个测试都用新数据启动替代服务器；应用的网络请求在真线程上跑，等它们回来再处理主线程消息 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
	}

	@After
	public void stopServer() {
		// Null when ShopServer.start threw, so teardown adds no second error.
		if (server != null) {
			server.stop();
		}
	}

	/** 处理主线程消息，直到条件成立 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Gives up after 15 seconds and sleeps 20 ms between polls so the background threads can
		// progress.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Runs posted main-thread work, such as results handed back from network threads,
			// before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// fail throws, so this method never returns normally once the deadline has passed.
		fail("timed out waiting for " + what);
	}

	protected static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup drives the new activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** 应用启动的下一个界面，按它的 Intent 打开 */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the most recent started intent off the shadow's queue, so each started activity
		// can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + " instead of " + cls.getName());
		}
		// Builds the next activity from the intent the app actually sent, so its extras arrive.
		return start(cls, intent);
	}

	protected static void login(String userid) {
		// Fills the userInfo preferences with a logged-in user, so screens can start without going
		// through login.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("userid", userid).putString("username", "diandian").putString("name", "diandian")
				.putString("password", "123456").putString("mobile", "13800138000").putString("money", "120.00").commit();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	protected static void click(Activity activity, int id) {
		// performClick calls the view's click handling directly, with no touch events involved.
		activity.findViewById(id).performClick();
	}

	/** 列表中可见的一行（不算头部和底部） */
	protected static View row(ListView list, int position) {
		// An unmeasured list has no children, so the list is measured and laid out at 480 by 4000
		// px to create its rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Turns a data position into a child index: with one header and first visible position 0,
		// data row 2 is child 3.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	protected static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	protected static void tapRow(ListView list, int position) {
		View row = row(list, position);
		// performItemClick takes the adapter position, headers included, while the data position
		// is passed as the id.
		list.performItemClick(row, position + list.getHeaderViewsCount(), position);
	}

	/** 手指在 view 上从 (x0,y0) 移到 (x1,y1) 再抬起 */
	protected static void drag(View view, float x0, float y0, float x1, float y1) {
		// The gesture lasts 150 ms with a midpoint move, so the view sees two move steps; a tiny
		// movement acts as a tap.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** 列表的数据行数（不算头部和底部） */
	protected static int rows(ListView list) {
		// With one header and one footer, an adapter count of 5 gives 3 data rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** 这一行显示的是 url 那张图片（替代服务器的图片颜色按路径各不相同） */
	protected static boolean showsPicture(ListView list, int position, int imageId, String url) {
		Drawable picture = ((ImageView) row(list, position).findViewById(imageId)).getDrawable();
		// Samples one pixel at (24, 24) and compares it with the stub server's colour for the
		// URL's path only, so the image must be at least 25 px in each direction.
		return picture instanceof BitmapDrawable
				&& ((BitmapDrawable) picture).getBitmap().getPixel(24, 24) == ShopServer.colour(URI.create(url).getPath());
	}

	/** 有图片的行显示的都是自己的图片（url 给出每行的图片）；每行都有图片时为真 */
	protected static boolean ownPictures(ListView list, int imageId, IntFunction<String> url) {
		// Rows still without a picture only make the result false, so a caller can keep polling
		// until every row has one.
		boolean all = true;
		for (int i = 0; i < rows(list); i++) {
			if (hasPicture(list, i, imageId)) {
				// A row showing the wrong picture fails immediately rather than being retried.
				assertTrue("row " + i + " shows another picture", showsPicture(list, i, imageId, url.apply(i)));
			} else {
				all = false;
			}
		}
		return all;
	}

	/** 列表的第 position 行数据（不算头部） */
	protected static Object item(ListView list, int position) {
		return list.getItemAtPosition(position + list.getHeaderViewsCount());
	}

	/** 这一行的图片已经下载显示 */
	protected static boolean hasPicture(ListView list, int position, int imageId) {
		Drawable picture = ((ImageView) row(list, position).findViewById(imageId)).getDrawable();
		// setImageBitmap(null) 留下一个没有图的 BitmapDrawable
		return picture != null && !(picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap() == null);
	}
}
