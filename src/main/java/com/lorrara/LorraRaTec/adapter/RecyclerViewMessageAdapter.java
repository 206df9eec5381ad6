/*
 * Lists messages with their date, time and text. Each message stays collapsed to one line until
 * its look link is tapped, and an unread message is marked read on the server the first time it is
 * expanded. Expansion state lives in the adapter's isShows array, indexed by position, so each
 * bind restores a row's state even when its holder is recycled. Read state is the record's status
 * string: "0" shows the unread marker and "1" hides it. The token is read once in the constructor.
 */
package com.lorrara.LorraRaTec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.MessageResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.DateUtil;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;

import java.util.List;

public class RecyclerViewMessageAdapter extends
		RecyclerView.Adapter {

	private List<MessageResult> mDatas;
	private String token;
	private String uid;
	// 各条消息是否已展开
	private boolean[] isShows;
	
	
	private static final String TAG = "message";

	public RecyclerViewMessageAdapter(List<MessageResult> mDatas) {
		this.mDatas = mDatas;
		// One flag per message, all false (collapsed) at the start; the length is fixed at the
		// list size at construction.
		isShows=new boolean[mDatas.size()];
		
		getTokenAndUid();
	}
	
	/**
	 * 获取Token和Uid
	 */
	private void getTokenAndUid() {
		token = DataUtils.getAssessToken();
		uid = DataUtils.getUid();
	}
	
	/**
	 * 更改消息状态
	 * @param position
	 * @param imageView
	 */
	private void updateMessageStatus(final int position, final ImageView imageView) {
		// The message is identified by its id and the token read at construction.
		ComHttpApi.updateMessageStatus(LorraRaTecApplication.getContext(), token, mDatas.get(position).getId(), new HttpUtils.OnConnectionListerner() {
			
			@Override
			public void onSuccessConnection(String result) {
				ToastUtils.debugToast("更改消息状态成功："+result);
				LogUtils.debugLog(TAG, "更改消息状态成功："+result);
				// On success the marker is hidden and the record is set to "1", so later binds of
				// this position keep the marker hidden.
				imageView.setVisibility(View.GONE);
				mDatas.get(position).setStatus("1");
			}
			
			@Override
			public void onFailConnection(String fail, int code) {
				ToastUtils.debugToast("更改消息状态失败："+fail);
				LogUtils.debugLog(TAG, "更改消息状态失败："+fail);
			}
			
			@Override
			public void isConnection(boolean isConnection, String text) {
				if (!isConnection) {
					ToastUtils.showToastLong(LorraRaTecApplication.getContext()
							.getString(
									R.string.net_connect_failed_error));
				}
			}
		});
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.my_messages_activity_recyclerview_item, parent, false);
		ViewHolder vh = new ViewHolder(view);
		return vh;
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		MessageResult data = mDatas.get(position);
		// created_at is parsed twice: as a date-time for the "HH:mm" time, and as a date for the
		// long date line.
		viewHolder.getTextViewTime().setText(DateUtil.formatDate(DateUtil.parseDateTime(data.getCreated_at()), "HH:mm"));
		viewHolder.getTextviewDate().setText(DateUtil.formatDate(DateUtil.parseDate(data.getCreated_at()), "yyyy年MM月dd日"));
		viewHolder.getTextViewMsg().setText(data.getMessage());
		// The message stays single-line unless this position's flag says it is expanded.
		viewHolder.getTextViewMsg().setSingleLine(!isShows[position]);
		viewHolder.getTextViewLook().setText(isShows[position] ? "收起" : "查看");
		// Any status other than "0" or "1" leaves the marker exactly as the recycled row had it.
		switch (data.getStatus()) {
		case "0":
			viewHolder.imageView.setVisibility(View.VISIBLE);
			break;
		case "1":
			viewHolder.imageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class ViewHolder extends
			RecyclerView.ViewHolder {

		private View root;
		/**
		 * A copy of the adapter's flag, read at tap time; the flag in isShows stays the source of
		 * truth.
		 */
		private boolean isShow=false;
		// 消息的日期
		private TextView textviewDate;
		// 消息的类型
		private TextView textviewMsgType;
		private TextView textViewTime;
		private TextView textViewMsg;
		private TextView textViewLook;
		// 提示是否已读
		private ImageView imageView;
		public ViewHolder(View root) {
			super(root);
			this.root = root;
			textviewDate = (TextView) root
					.findViewById(R.id.my_messages_activity_recyclerview_date);
			textviewMsgType = (TextView) root
					.findViewById(R.id.my_messages_activity_recyclerview_item_msg_type);
			textViewTime = (TextView) root
					.findViewById(R.id.my_messages_activity_recyclerview_time);
			textViewMsg = (TextView) root
					.findViewById(R.id.my_messages_activity_recyclerview_msg);
			textViewLook = (TextView) root
					.findViewById(R.id.my_messages_activity_recyclerview_look);
			imageView = (ImageView) root
					.findViewById(R.id.my_messages_activity_imageview_note);
			textViewLook.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap toggles between the full message and a single line, based on the
					// adapter's flag for the current position.
					isShow=isShows[getPosition()];
					if (isShow==false) {
						textViewMsg.setSingleLine(false);
						isShows[getPosition()]=true;
						textViewLook.setText("收起");
						// 更改消息的状态
						// 判断是否为未读状态
						switch (mDatas.get(getPosition()).getStatus()) {
						case "0":
							imageView.setVisibility(View.VISIBLE);
							// 更新消息状态
							updateMessageStatus(getPosition(), imageView);
							break;
						case "1":
							imageView.setVisibility(View.GONE);
							break;
						default:
							break;
						}
					}else if(isShow==true){
						// setSingleLine() with no argument is the same as setSingleLine(true),
						// which collapses the text back to one line.
						textViewMsg.setSingleLine();
						isShows[getPosition()]=false;
						textViewLook.setText("查看");
					}
				}
			});
		}

		public TextView getTextviewDate() {
			return textviewDate;
		}

		public TextView getTextviewMsgType() {
			return textviewMsgType;
		}

		public TextView getTextViewTime() {
			return textViewTime;
		}

		public TextView getTextViewMsg() {
			return textViewMsg;
		}

		public TextView getTextViewLook() {
			return textViewLook;
		}
	}
}
