/*
 * Lists a student's course entries as rows that show the start time split into a date (yyyy-MM-dd)
 * and a time of day (HH:mm). getItemCount and onBindViewHolder read the list given to the
 * constructor directly, and the rows have no click handling.
 */
package com.lorrara.LorraRaTec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.model.cachemodel.StudentCourseResult;
import com.lorrara.LorraRaTec.utils.DateUtil;
import com.lorrara.LorraRaTec.utils.LogUtils;

import java.util.List;

/**
 * 学生未上课时 RecyclerView 的 adapter
 *
 */
public class RecyclerViewUnUsedPeriod extends RecyclerView.Adapter{
    private List<StudentCourseResult> mDatas;
    /**
     * The list is kept by reference, so later edits to it appear only after the adapter is
     * notified.
     */
    public RecyclerViewUnUsedPeriod(List<StudentCourseResult> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row's layout params while leaving
        // attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_student_detail_unused_period, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        StudentCourseResult data = mDatas.get(position);
        LogUtils.debugLog("student" , "获取学生的课程信息   ：" + data.getStart_time());
        // The same start-time string is parsed once for each pattern, so the date text and the
        // time text describe the same instant.
        String time1 = DateUtil.formatDate(DateUtil.parseDateTime(data.getStart_time()) , "yyyy-MM-dd");
        String time2 = DateUtil.formatDate(DateUtil.parseDateTime(data.getStart_time()) , "HH:mm");
        LogUtils.debugLog("student" , "获取学生的课程信息   ：" + time1);
        viewHolder.getTextviewTime1().setText(time1);
        viewHolder.getTextviewTime2().setText(time2);
    }

    @Override
    public int getItemCount() {
        // Logs the course count on each call, which happens often during layout.
        LogUtils.debugLog("student" , "获取学生的课程信息     课程数：" + mDatas.size());
        return mDatas.size();
    }

    /**
     * Looks up the two time views once at creation, so binding only sets their text.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private TextView textviewTime1;
        private TextView textviewTime2;
        public ViewHolder(View root) {
            super(root);
            this.root = root;
            this.textviewTime1 = (TextView) root.findViewById(R.id.recyclerview_student_detail_unused_time1);
            this.textviewTime2 = (TextView) root.findViewById(R.id.recyclerview_student_detail_unused_time2);
        }
        public TextView getTextviewTime1() {
            return textviewTime1;
        }
        public TextView getTextviewTime2() {
            return textviewTime2;
        }
    }
}
