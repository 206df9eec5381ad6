/*
 * Shows RewardResult entries in a RecyclerView, one row per entry with its title and a picture
 * requested over HTTP by the entry's image name. onCreateViewHolder inflates a row and hands its
 * ViewHolder whatever listener is set at that moment, so setOnItemClickListener must be called
 * before rows are created. onBindViewHolder fills the held views for a position. The row's delete
 * and modify icons report taps through RewardItemClickListener with the tapped view and the row
 * position.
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
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.RewardResult;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;

import java.util.List;

/**
 * reward  RecyclerView 的 adapter
 *
 */
public class RecyclerViewRewardAdapter extends RecyclerView.Adapter{
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly, so edits to it show only once the adapter is notified.
     */
    private List<RewardResult> mDatas;
    private Activity mActivity;
    private RewardItemClickListener mItemClickListener;

    /**
     * Delete and modify share this one method, so the receiver tells the actions apart by the id
     * of the view it is given.
     */
    public interface RewardItemClickListener {
        public void onItemClick(View view , int postion);
    }

    /**
     * 设置Item点击监听
     * @param listener
     */
    public void setOnItemClickListener(RewardItemClickListener listener){
        // Only holders built after this call see the new listener, because each ViewHolder copies
        // the field in its constructor.
        this.mItemClickListener = listener;
    }
    public RecyclerViewRewardAdapter(List<RewardResult> mDatas, Activity activity) {
        this.mDatas = mDatas;
        this.mActivity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving attachment to it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_reward_activity_recyclerview_item, parent, false);
        ViewHolder vh = new ViewHolder(view , mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        RewardResult data = mDatas.get(position);
        viewHolder.getTextviewDescription().setText(data.getTitle());
        // The URL is a fixed prefix plus the entry's image name, and person_photo is passed for
        // both fallback image arguments.
        HttpUtils.addImageRequest(LorraRaTecApplication.getContext(),"http://img-srv.example/"+data.getImg_name(),viewHolder.getImageviewPic(), R.mipmap.person_photo, R.mipmap.person_photo);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private View root;
        private RewardItemClickListener mListener;
        private ImageView imageviewPic;
        private TextView textviewDescription;
        private ImageView imageviewDelete;
        private ImageView imageviewModify;
        public ViewHolder(View root , RewardItemClickListener listener) {
            super(root);
            this.root = root;
            this.mListener = listener;
            this.imageviewPic = (ImageView) root.findViewById(R.id.change_reward_activity_recyclerview_item_imageview);
            this.imageviewDelete = (ImageView) root.findViewById(R.id.change_reward_activity_recyclerview_item_imageview_delete);
            this.imageviewModify = (ImageView) root.findViewById(R.id.change_reward_activity_recyclerview_item_imageview_modify);
            this.textviewDescription = (TextView) root.findViewById(R.id.change_reward_activity_recyclerview_item_textview_descr);
            // Only the two icons are click targets, so tapping elsewhere on the row fires nothing.
            this.imageviewDelete.setOnClickListener(this);
            this.imageviewModify.setOnClickListener(this);
        }


        public ImageView getImageviewPic() {
            return imageviewPic;
        }
        public TextView getTextviewDescription() {
            return textviewDescription;
        }

        @Override
        public void onClick(View v) {
            // Both cases send the same callback with the current position and show a debug toast
            // of it.
            switch (v.getId())
            {
                case R.id.change_reward_activity_recyclerview_item_imageview_delete:
                    mListener.onItemClick(v , getPosition());
                    ToastUtils.debugToast("点击了事件" + getPosition());
                    break;
                case R.id.change_reward_activity_recyclerview_item_imageview_modify:
                    mListener.onItemClick(v , getPosition());
                    ToastUtils.debugToast("点击了事件" + getPosition());
                    break;
            }
        }
    }
}
