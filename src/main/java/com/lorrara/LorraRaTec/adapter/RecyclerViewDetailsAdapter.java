/*
 * Binds wallet transaction records to list rows, one record per row. Each row shows a type label
 * and sign chosen from change_type, plus the amount, the time and the balance after the change,
 * all taken as the record provides them. The list is held by reference, so a caller that changes
 * it must notify the adapter.
 */
package com.lorrara.LorraRaTec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.model.cachemodel.TradeRecorderResult;

import java.util.List;

public class RecyclerViewDetailsAdapter extends
		RecyclerView.Adapter {

	private List<TradeRecorderResult> mDatas;

	/**
	 * The list must not be null, because getItemCount calls size() on it.
	 */
	public RecyclerViewDetailsAdapter(List<TradeRecorderResult> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.my_wallet_activity_recyclerview_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(
			RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
		ViewHolder viewHolder = (ViewHolder) holder;
		TradeRecorderResult data = mDatas.get(position);
		// Only change_type "1" (top-up, "+") and "2" (withdrawal, "-") are mapped to a label and
		// sign; any other clears both, so a recycled row keeps none of its last record.
		if ("1".equals(data.getChange_type())) {
			viewHolder.getTextviewType().setText("充值");
			viewHolder.getTextviewTypeSymbol().setText("+");
		} else if ("2".equals(data.getChange_type())) {
			viewHolder.getTextviewType().setText("提现");
			viewHolder.getTextviewTypeSymbol().setText("-");
		} else {
			viewHolder.getTextviewType().setText("");
			viewHolder.getTextviewTypeSymbol().setText("");
		}
		// Amount, time and balance are set on every bind, so a recycled row never keeps the
		// previous record's values.
		viewHolder.getTextviewAccount().setText(data.getMoney());
		viewHolder.getTextviewTime().setText(data.getChange_time());
		viewHolder.getTextviewAfterAccount().setText(data.getTotal_money());
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class ViewHolder extends
			RecyclerView.ViewHolder {

		private View root;
		// 消费类型
		private TextView textviewType;
		// 消费类型符号
		private TextView textviewTypeSymbol;
		// 账单金额
		private TextView textviewAccount;
		// 申请时间
		private TextView textviewTime;
		// 变化后的余额
		private TextView textviewAfterAccount;

		public ViewHolder(View root) {
			super(root);
			// Each row's views are looked up once, when the holder is created, and reused on every
			// bind.
			textviewType = (TextView) root
					.findViewById(R.id.my_wallet_activity_textview_type);
			textviewTypeSymbol = (TextView) root
					.findViewById(R.id.my_wallet_activity_textview_type_symbol);
			textviewAccount = (TextView) root
					.findViewById(R.id.my_wallet_activity_edittext_money);
			textviewTime = (TextView) root
					.findViewById(R.id.my_wallet_activity_textview_time);
			textviewAfterAccount = (TextView) root
					.findViewById(R.id.my_wallet_activity_textview_overage_num);
		}

		public TextView getTextviewType() {
			return textviewType;
		}

		public TextView getTextviewTypeSymbol() {
			return textviewTypeSymbol;
		}

		public TextView getTextviewAccount() {
			return textviewAccount;
		}

		public TextView getTextviewTime() {
			return textviewTime;
		}

		public TextView getTextviewAfterAccount() {
			return textviewAfterAccount;
		}
	}
}
