package cn.solvetia.diandian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestCase {

	@Test
	public void launcherOpensHomeWithItsBarsAndList() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(Activity_Home.class.getName(), info.activityInfo.name);

		Activity_Home home = start(Activity_Home.class);
		assertEquals("选择城市", text(home, R.id.home_title_maploc));
		assertEquals("全部地区", text(home, R.id.home_class_business));
		assertEquals("默认排序", text(home, R.id.home_class_default));
		ListView list = (ListView) home.findViewById(R.id.home_list);
		waitFor("first page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5);
		assertEquals("老邯郸饺子馆", rowText(list, 0, R.id.home_list_item_text1));
		assertTrue(list.getFooterViewsCount() == 1);
	}
}
