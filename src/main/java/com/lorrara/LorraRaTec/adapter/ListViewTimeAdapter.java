/*
 * Adapts a list of start-time strings to a ListView, one text row per entry, reusing convertView
 * when the list recycles rows.
 */
package com.lorrara.LorraRaTec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;

import java.util.List;

/**
 * 课程管理左侧的时间列表，每行一个开始时间
 */
public class ListViewTimeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<String> mTimes;

    public ListViewTimeAdapter(LayoutInflater inflater, List<String> times) {
        mInflater = inflater;
        mTimes = times;
    }

    @Override
    public int getCount() {
        return mTimes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The parent is passed with attachToRoot false, so the row gets the parent's layout
            // params without being added to it here.
            convertView = mInflater.inflate(R.layout.listview_time_item, parent, false);
        }
        ((TextView) convertView).setText(mTimes.get(position));
        return convertView;
    }
}
