/*
 * Shows StudentResult entries as rows with a display name and a round avatar whose URL is built
 * from the student's UID. The constructor prepares image-loader display options.
 * onCreateViewHolder passes the listener set at that moment into each new holder, so
 * setOnItemClickListener should come before rows are created. onBindViewHolder chooses the name
 * text and requests the avatar. A tap anywhere on a row reports its position through
 * StudnetItemClickListener when a listener is present.
 */
package com.lorrara.LorraRaTec.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.StudentResult;
import com.lorrara.LorraRaTec.utils.ImageLoaderUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.view.widget.CircleImageView;
import com.lorrara.net.HttpUtils;

import java.util.List;

/**
 * student  RecyclerView 的 adapter
 *
 */
public class RecyclerViewStudentAdapter extends RecyclerView.Adapter{

    private static final String TAG = "student";
    /**
     * Held by reference: getItemCount and onBindViewHolder read the caller's list directly, so
     * edits to it need an adapter notification to show.
     */
    private List<StudentResult> mDatas;
    private StudnetItemClickListener mItemClickListener;
    /**
     * Built once in the constructor, with person_photo in all three image slots.
     */
    private DisplayImageOptions options;

    public interface StudnetItemClickListener {
        public void onItemClick(View view , int postion);
    }

    /**
     * 设置Item点击监听
     * @param listener
     */
    public void setOnItemClickListener(StudnetItemClickListener listener){
        this.mItemClickListener = listener;
    }
    /**
     * The list is stored as given, so a null list makes the first getItemCount call throw.
     */
    public RecyclerViewStudentAdapter(List<StudentResult> mDatas) {
        this.mDatas = mDatas;
        options = ImageLoaderUtils.setDisplayImageOptions(R.mipmap.person_photo , R.mipmap.person_photo , R.mipmap.person_photo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without attaching it yet.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_my_student_item, parent, false);
        ViewHolder vh = new ViewHolder(view , mItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        StudentResult data = mDatas.get(position);
        LogUtils.debugLog(TAG, "获取学生信息    获取到UID" + data.getUid());
        // The real name wins. Otherwise the mobile is masked to its first 3 and last 4 characters,
        // e.g. 12345678901 becomes 123****8901. The mobile needs at least 4 characters or
        // substring throws. With neither field set, the name text is cleared.
        if(!TextUtils.isEmpty(data.getRealname())){
            viewHolder.getTextviewName().setText(data.getRealname());
        }else if(!TextUtils.isEmpty(data.getMobile())){
            viewHolder.getTextviewName().setText(data.getMobile().substring(0,3)+"****"+data.getMobile().substring(data.getMobile().length()-4,data.getMobile().length()));
        }else{
            viewHolder.getTextviewName().setText("");
        }
        // ImageLoaderUtils.clearCache runs on every bind while a connection is reported, before
        // the avatar request below.
        if(NetWorkUtils.isConnection()){
            ImageLoaderUtils.clearCache();
        }
        // The avatar URL is the fixed prefix, then "Icon-", the UID and ".jpg", so a UID of 42
        // gives a path ending in Icon-42.jpg.
        HttpUtils.addImageRequest(LorraRaTecApplication.getContext(),"http://img-srv.example/Icon-" + mDatas.get(position).getUid() + ".jpg",viewHolder.getImageView(), R.mipmap.person_photo, R.mipmap.person_photo);

    }

    @Override
    public int getItemCount() {
        // Logs on each call, and RecyclerView calls this many times during layout and scrolling.
        LogUtils.debugLog(TAG, "获取学生信息    数据大小" + mDatas.size());
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private View root;
        private StudnetItemClickListener mListener;
        private TextView textviewName;
        private CircleImageView imageView;
        public ViewHolder(View root , StudnetItemClickListener listener) {
            super(root);
            this.root = root;
            this.mListener = listener;
            this.textviewName = (TextView) root.findViewById(R.id.recyclerview_my_student_textview_name);
            this.imageView = (CircleImageView) root.findViewById(R.id.recyclerview_my_student_student_imageview);
            // The whole row view is the click target here, unlike the icon-only clicks in the
            // reward and work-experience adapters.
            this.root.setOnClickListener(this);
        }
        public TextView getTextviewName() {
            return textviewName;
        }

        public CircleImageView getImageView() {
            return imageView;
        }
        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored instead of throwing.
            if (mListener != null){
                mListener.onItemClick(v , getPosition());
            }
        }
    }
}
