/*
 * Binds device records to list rows that show the wifi name, connection time and connection
 * status, and passes taps on a whole row to a DeviceItemClickListener along with the row position.
 * Each ViewHolder copies the listener when it is created. The listener must therefore be set
 * before the rows are built, and holders that already exist keep the one they were given.
 */
package com.lorrara.LorraRaTec.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.model.cachemodel.DeviceResult;

import java.util.List;

/**
 * 设备列表的adapter
 */
public class RecyclerViewDeviceAdapter extends
		RecyclerView.Adapter {

	private List<DeviceResult> mDatas;
	private DeviceItemClickListener mItemClickListener;

	public RecyclerViewDeviceAdapter(List<DeviceResult> mDatas) {
		this.mDatas = mDatas;
	}

	/**
	 * Only holders created after this call see the new listener; holders that already exist keep
	 * the one they copied.
	 */
	public void setOnItemClickListener(DeviceItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.recyclerview_my_device_item, parent, false);
		ViewHolder vh = new ViewHolder(view, mItemClickListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		DeviceResult data = mDatas.get(position);
		viewHolder.getTextviewName().setText(data.getWifi_name());
		// An empty or null login time still shows the label with nothing after it, replacing the
		// recycled row's old time.
		if (!TextUtils.isEmpty(data.getLogin_time())) {
			viewHolder.getTextviewTime().setText("连接时间:" + data.getLogin_time());
		} else {
			viewHolder.getTextviewTime().setText("连接时间:");
		}
		// Only status 0 and 1 set any text; any other value leaves whatever text the recycled row
		// last showed.
		if (data.getLogin_status() == 0) {
			viewHolder.getTextviewStatus().setText("未连接");
		} else if (data.getLogin_status() == 1) {
			viewHolder.getTextviewStatus().setText("已连接");
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class ViewHolder extends
			RecyclerView.ViewHolder implements
			View.OnClickListener {

		private View root;
		private DeviceItemClickListener mListener;
		// 设备名称
		private TextView textviewName;
		// 状态
		private TextView textviewStatus;
		// 连接时间
		private TextView textviewTime;

		public ViewHolder(View root, DeviceItemClickListener listener) {
			super(root);
			this.root = root;
			this.mListener = listener;
			textviewName = (TextView) root
					.findViewById(R.id.recyclerview_my_device_wifi_name);
			textviewStatus = (TextView) root
					.findViewById(R.id.recyclerview_my_device_isconnect_status);
			textviewTime = (TextView) root
					.findViewById(R.id.recyclerview_my_device_connect_time);
			// The whole row is clickable, and the view passed to the listener is the row's root.
			this.root.setOnClickListener(this);
		}

		public TextView getTextviewName() {
			return textviewName;
		}

		public TextView getTextviewStatus() {
			return textviewStatus;
		}

		public TextView getTextviewTime() {
			return textviewTime;
		}

		@Override
		public void onClick(View v) {
			if (this.mListener != null) {
				// getPosition gives where this holder sits at the time of the tap, so the index
				// refers to the list as last bound.
				this.mListener.onItemClick(v, this.getPosition());
			}
		}

	}

	/**
	 * Item的点击事件
	 */
	public interface DeviceItemClickListener {
		/** 点击事件 */
		void onItemClick(View view, int postion);
	}
}
