/*
 * A plain ListView subclass whose two-argument constructor lets layout XML inflate it.
 */
package cn.solvetia.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可以写在布局里的listview
 */
public class CustomListView extends ListView {

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
