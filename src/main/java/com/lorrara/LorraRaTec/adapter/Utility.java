/*
 * Sets a ListView's height to the sum of every row's measured height plus the dividers between
 * rows, so all rows show at once; three rows of 50px with a 2px divider give 154.
 */
package com.lorrara.LorraRaTec.adapter;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView嵌套在ScrollView中时，按全部子项的高度设置ListView的高度
 */
public class Utility {

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        listView.getLayoutParams().height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
        listView.requestLayout();
    }
}
