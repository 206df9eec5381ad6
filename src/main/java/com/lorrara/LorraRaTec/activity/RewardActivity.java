/*
 * Shows the teacher's certificates and awards fetched from the server in a RecyclerView, with an
 * empty-state note when there are none. Each onResume and each swipe refresh calls updateReward,
 * which replaces the contents of mDatas and switches between the list and the note. Tapping an
 * item's delete icon sends a delete request and fetches the list again once the server answers;
 * the edit icon and the add button open other screens. All requests share the Listener base class,
 * which stops the spinner on failure.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RecyclerViewRewardAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.RewardResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.FontManager;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书/获奖信息管理
 */
public class RewardActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		RecyclerViewRewardAdapter.RewardItemClickListener {
	/**
	 * Read once in onCreate and reused by every request here, so a token changed elsewhere is not
	 * picked up until the activity is recreated.
	 */
	private String mUid;
	private String mToken;
	// views
	private ImageButton mImageButtonBack;
	private TextView mTextViewAdd;
	private TextView mTextViewNote;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private RecyclerView mRecyclerViewReward;
	private RecyclerViewRewardAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter and is only cleared and refilled, never
	 * reassigned.
	 */
	private List<RewardResult> mDatas = new ArrayList<RewardResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);
		LorraRaTecApplication.getInstatnce().addActivity(this);
		mUid = DataUtils.getUid();
		mToken = DataUtils.getAssessToken();

		mImageButtonBack = (ImageButton) findViewById(R.id.reward_activity_imagebutton_back);
		mTextViewAdd = (TextView) findViewById(R.id.reward_activity_textview_add);
		mTextViewAdd.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/Lorrara.ttf"));
		mTextViewNote = (TextView) findViewById(R.id.reward_activity_textview_note);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.reward_activity_swiperefreshlayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		mRecyclerViewReward = (RecyclerView) findViewById(R.id.reward_activity_recyclerview);
		mRecyclerViewReward.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new RecyclerViewRewardAdapter(mDatas, this);
		// 先设置监听，再创建条目
		mAdapter.setOnItemClickListener(this);
		mRecyclerViewReward.setAdapter(mAdapter);

		mImageButtonBack.setOnClickListener(this);
		mTextViewAdd.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this is the first load as well.
		super.onResume();
		// 每次回到本页（添加、修改之后）都重新获取
		reload();
	}

	private void reload() {
		// Posting defers the spinner and the request until the layout has been attached and laid
		// out.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				updateReward();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reward_activity_imagebutton_back:
			finish();
			break;
		case R.id.reward_activity_textview_add:
			startActivity(new Intent(this, AddRewardActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// The swipe gesture has already shown the spinner, so only the request is started.
		updateReward();
	}

	/**
	 * 获取证书/获奖列表
	 */
	private void updateReward() {
		TecHttpApi.getTeacherPrizeList(getApplicationContext(), mUid, mToken, new Listener() {
			@Override
			public void onSuccessConnection(String result) {
				// The spinner is stopped before parsing, so a body that is not a list still ends
				// the refresh.
				mSwipeRefreshLayout.setRefreshing(false);
				try {
					List<RewardResult> list = JSON.parseArray(result, RewardResult.class);
					if (list != null) {
						mDatas.clear();
						mDatas.addAll(list);
						mAdapter.notifyDataSetChanged();
						// Zero items hide the list and show the note; three items do the reverse.
						mRecyclerViewReward.setVisibility(mDatas.size() != 0 ? View.VISIBLE : View.GONE);
						mTextViewNote.setVisibility(mDatas.size() != 0 ? View.GONE : View.VISIBLE);
					}
				} catch (JSONException e) {
					// A body that is not a JSON array, such as an error object, lands here and is
					// shown by showError.
					showError(result);
				}
			}
		});
	}

	@Override
	public void onItemClick(View view, int postion) {
		// The position indexes mDatas directly, and the id of the clicked child view chooses
		// between delete and edit.
		RewardResult reward = mDatas.get(postion);
		switch (view.getId()) {
		case R.id.change_reward_activity_recyclerview_item_imageview_delete:
			// 删除成功后再重新获取
			TecHttpApi.deleteTeacherPrize(getApplicationContext(), reward.getId(), mToken, new Listener() {
				@Override
				public void onSuccessConnection(String result) {
					// Shows a toast only if the response carries error or error_code; the list is
					// fetched again either way.
					showError(result);
					reload();
				}
			});
			break;
		case R.id.change_reward_activity_recyclerview_item_imageview_modify:
			Intent intentChange = new Intent(this, ChangeRewardActivity.class);
			intentChange.putExtra("name", reward.getImg_name());
			intentChange.putExtra("id", reward.getId());
			intentChange.putExtra("title", reward.getTitle());
			startActivity(intentChange);
			break;
		default:
			break;
		}
	}

	/**
	 * 服务器返回错误时提示
	 */
	private void showError(String result) {
		try {
			// A toast appears when error or error_code is set; a body that does not parse as an
			// ErrorResult shows nothing.
			ErrorResult error = ResultUtils.parseObject(result, ErrorResult.class);
			if (error.getError() != null || error.getError_code() != null) {
				ToastUtils.showToastShort(error.getError());
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 无网络时提示并停止刷新，请求失败时停止刷新
	 */
	private abstract class Listener implements HttpUtils.OnConnectionListerner {
		/**
		 * Subclasses supply only onSuccessConnection; a failed request just ends the spinner,
		 * while a missing connection also shows a toast.
		 */
		@Override
		public void onFailConnection(String fail, int code) {
			mSwipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void isConnection(boolean isConnection, String text) {
			if (!isConnection) {
				ToastUtils.showToastShort(LorraRaTecApplication.getContext()
						.getString(R.string.net_connect_failed_error));
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}
	}
}
