/*
 * Renders a list of integer slot states as grid cells, one TextView per entry, choosing each
 * cell's label and background colour from its value. Following the class comment, 0 and 1 are
 * viewing states and -1 and -2 are editing states; anything else, including 2, is drawn as a blank
 * unset cell.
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
 * 一周的授课时间格子。格子的值：2未设置，0可预约，1已被预约；编辑时取反：-2未设置（可选），-1已被预约（不可改）
 */
public class GridViewLectureTimeAdapter extends BaseAdapter {

    private List<Integer> mCourses;

    private LayoutInflater mInflater;

    public GridViewLectureTimeAdapter(List<Integer> courses, LayoutInflater inflater) {
        mCourses = courses;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mCourses.size();
    }

    @Override
    public Object getItem(int position) {
        return mCourses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_lecture_time_item, parent, false);
        }
        // The item layout's root must itself be a TextView, because the inflated or recycled view
        // is cast directly.
        TextView cell = (TextView) convertView;
        // Entries must be non-null, since the switch unboxes each Integer.
        switch (mCourses.get(position)) {
            case 0:
                cell.setText("可约");
                cell.setBackgroundResource(R.color.lecture_open);
                break;
            case 1:
                cell.setText("已约");
                cell.setBackgroundResource(R.color.lecture_booked);
                break;
            case -1:
                cell.setText("已约");
                cell.setBackgroundResource(R.color.lecture_booked_locked);
                break;
            case -2:
                cell.setText("+");
                cell.setBackgroundResource(R.color.lecture_unset_edit);
                break;
            // Covers 2 (unset while viewing) and any unexpected value: blank text on the unset
            // colour.
            default:
                cell.setText("");
                cell.setBackgroundResource(R.color.lecture_unset);
                break;
        }
        return convertView;
    }
}
