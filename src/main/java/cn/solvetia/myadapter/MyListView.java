/*
 * A ListView subclass whose only constructor passes the Context through.
 */
package cn.solvetia.myadapter;

import android.content.Context;
import android.widget.ListView;

/**
 * 自定义listview
 *
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

}
