/*
 * Shows TecHistoryResult work-experience entries as rows with a description, a year range, and
 * delete and modify icons. Each ViewHolder copies the click listener when it is created, so
 * setOnItemClickListener must be called before rows exist for icon taps to reach it. A tap on
 * either icon goes to WorkHistoryItemClickListener with the tapped view and the row position. The
 * receiver tells delete from modify by the view's id.
 */
package com.lorrara.LorraRaTec.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.model.cachemodel.TecHistoryResult;
import com.lorrara.LorraRaTec.utils.ToastUtils;

import java.util.List;

/**
 * work experience  RecyclerView 的 adapter
 *
 */
public class RecyclerViewWorkExpAdapter extends RecyclerView.Adapter{
    /**
     * Held by reference: getItemCount and onBindViewHolder read the caller's list directly, so
     * edits need an adapter notification to show.
     */
    private List<TecHistoryResult> mDatas;
    private Activity mActivity;
    private WorkHistoryItemClickListener mItemClickListener;

    /**
     * One method serves both icons, and the view argument tells the receiver which one was tapped.
     */
    public interface WorkHistoryItemClickListener {
        public void onItemClick(View view , int postion);
    }

    /**
     * 设置Item点击监听
     * @param listener
     */
    public void setOnItemClickListener(WorkHistoryItemClickListener listener){
        // Holders created before this call keep the listener they were given, which may be null.
        this.mItemClickListener = listener;
    }
    public RecyclerViewWorkExpAdapter(List<TecHistoryResult> mDatas, Activity activity) {
        this.mDatas = mDatas;
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row RecyclerView layout params
        // without attaching it yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_work_exp_activity_recyclerview_item , parent, false);
        ViewHolder vh = new ViewHolder(view , mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TecHistoryResult data = mDatas.get(position);
        viewHolder.getTextviewDescription().setText(data.getExperience());
        // A null start or end year shows up as the literal text null, because string concatenation
        // converts it.
        viewHolder.getTextviewTime().setText(data.getStarttime() + " 年至" + data.getEndtime() + "年");
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private View root;
        private WorkHistoryItemClickListener mListener;
        private TextView textviewTime;
        private TextView textviewDescription;
        private ImageView imageviewDelete;
        private ImageView imageviewModify;
        public ViewHolder(View root , WorkHistoryItemClickListener listener) {
            super(root);
            this.root = root;
            this.mListener = listener;
            this.textviewTime = (TextView) root.findViewById(R.id.change_work_exp_activity_recyclerview_item_textview_time);
            this.textviewDescription = (TextView) root.findViewById(R.id.change_work_exp_activity_recyclerview_item_textview_content);
            this.imageviewDelete = (ImageView) root.findViewById(R.id.change_work_exp_activity_recyclerview_item_imageview_delete);
            this.imageviewModify = (ImageView) root.findViewById(R.id.change_work_exp_activity_recyclerview_item_imageview_modify);
            // Only the two icons get click listeners, and tapping the rest of the row fires
            // nothing.
            this.imageviewDelete.setOnClickListener(this);
            this.imageviewModify.setOnClickListener(this);
        }
        public TextView getTextviewTime() {
            return textviewTime;
        }
        public TextView getTextviewDescription() {
            return textviewDescription;
        }
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                // Both icons fire the same callback and position.
                case R.id.change_work_exp_activity_recyclerview_item_imageview_delete:
                    mListener.onItemClick(v , getPosition());
                    ToastUtils.debugToast("点击了事件" + getPosition());
                    break;
                case R.id.change_work_exp_activity_recyclerview_item_imageview_modify:
                    mListener.onItemClick(v , getPosition());
                    ToastUtils.debugToast("点击了事件" + getPosition());
                    break;
            }
        }
    }
}
