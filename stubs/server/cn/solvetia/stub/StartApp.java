// 启动：应用在这里以 Robolectric 为宿主运行。先启动 stubs 里的替代服务器，再按清单打开启动界面
// Activity_Home，等它加载完后打印屏幕上看得到的文字和列表各行。
// 运行：mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package cn.solvetia.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		ShopServer server = ShopServer.start();
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<?> cls = Class.forName(launcher.getComponent().getClassName());
			android.app.Activity activity = Robolectric.buildActivity(cls.asSubclass(android.app.Activity.class), launcher)
					.setup().get();
			// 等网络请求和图片回来
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				SystemClock.sleep(30);
			}
			View root = activity.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 1600);
			System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
			print(root, "");
		} finally {
			server.stop();
		}
	}

	/** 打印看得到的文字；列表的每一行打印成一行 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (!text.isEmpty()) {
				System.out.println(indent + text);
			}
		} else if (view instanceof AdapterView) {
			ViewGroup list = (ViewGroup) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				collect(list.getChildAt(i), row);
				if (row.length() > 0) {
					System.out.println(indent + "| " + row.toString().trim());
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	private static void collect(View view, StringBuilder row) {
		if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView) {
			row.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), row);
			}
		}
	}
}
