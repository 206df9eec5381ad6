/*
 * Shows the signed-in user's work-experience records in a pull-to-refresh list and lets the user
 * add, edit or delete them. onCreate reads the uid and token once, then wires up the views and
 * listeners. The list is loaded by updateWorkHistory, which runs on each onResume, on each
 * pull-to-refresh and after each delete the server answers. It parses the JSON array into mDatas
 * and swaps in a fresh adapter. Row taps come back through onItemClick with a position that
 * indexes mDatas, so mDatas must stay the same list the current adapter shows.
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
import com.lorrara.LorraRaTec.adapter.RecyclerViewWorkExpAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.TecHistoryResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.FontManager;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作经历信息管理
 */
public class WorkHistoryActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		RecyclerViewWorkExpAdapter.WorkHistoryItemClickListener {
	/**
	 * Read once in onCreate by getUidAndToken and reused for every list and delete request made by
	 * this activity.
	 */
	private String mUid;
	private String mToken;
	/**
	 * Shown in place of the list when the server returns an empty array.
	 */
	private TextView mTextViewNote;

	private static final String TAG = "info";
	// views
	private ImageButton mImageButtonBack;
	private TextView mTextViewAdd;
	private RecyclerView mRecyclerViewWorkExp;
	private RecyclerViewWorkExpAdapter mAdapter;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Backing list for the adapter; each successful load replaces it with a new list, so
	 * onItemClick and deleteWorkHistory index the latest server result.
	 */
	private List<TecHistoryResult> mDatas = new ArrayList<TecHistoryResult>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupView looks up any view by id.
		setContentView(R.layout.activity_work_history);
		// 加入自定义Activity栈
		LorraRaTecApplication.getInstatnce().addActivity(this);
		// 获取UID和TOKEN
		getUidAndToken();
		// 初始控件
		setupView();
		// 设置监听
		setupListener();
	}

	/**
	 * 获取UID和TOKEN
	 */
	private void getUidAndToken() {
		mUid = DataUtils.getUid();
		mToken = DataUtils.getAssessToken();
	}

	/**
	 * 初始化控件
	 */
	private void setupView() {
		mImageButtonBack = (ImageButton) findViewById(R.id.work_history_activity_imagebutton_back);
		mTextViewAdd = (TextView) findViewById(R.id.work_history_activity_textiew_add);
		// Loads a custom typeface from the assets path through FontManager for the add button's
		// text.
		mTextViewAdd.setTypeface(FontManager.getTypeface(
				getApplicationContext(), "fonts/Lorrara.ttf"));
		mTextViewNote=(TextView) findViewById(R.id.work_history_activity_textview_note);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.work_history_activity_swiperefreshlayout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1,
				R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
		mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);
		mRecyclerViewWorkExp = (RecyclerView) findViewById(R.id.work_history_activity_recyclerview);
		mRecyclerViewWorkExp.setLayoutManager(new LinearLayoutManager(this));
		// The adapter starts over the empty list; the first successful load replaces both list and
		// adapter.
		mAdapter = new RecyclerViewWorkExpAdapter(mDatas, this);
		mRecyclerViewWorkExp.setAdapter(mAdapter);
	}

	/**
	 * 设置监听
	 */
	private void setupListener() {
		mImageButtonBack.setOnClickListener(this);
		mTextViewAdd.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mAdapter.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Posting to the layout defers setRefreshing(true) until the view is attached, so the
		// spinner shows. Reloading on every resume also makes changes from the add and edit
		// screens appear on return.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
				// 获取工作经历信息
				updateWorkHistory();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_history_activity_imagebutton_back:
			// 点击返回按钮退出这个Activity
			finish();
			break;
		case R.id.work_history_activity_textiew_add:
			// Opens the add screen; the new record shows up through the onResume reload when the
			// user comes back.
			Intent intentAdd=new Intent(this, AddWorkExpActivity.class);
			startActivity(intentAdd);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取工作经历信息
	 */
	private void updateWorkHistory() {
		// The spinner is stopped on success, on failure, or when isConnection reports no network.
		TecHttpApi.getWorkHistory(getApplicationContext(), mUid,
				mToken, new HttpUtils.OnConnectionListerner() {
					@Override
					public void onSuccessConnection(String result) {
						ToastUtils.debugToast("获取用户工作经历成功：" + result);
						LogUtils.debugLog(TAG, "获取用户工作经历成功：" + result);
						// 停止刷新
						mSwipeRefreshLayout.setRefreshing(false);
						try {
							// A JSON array replaces mDatas; a body that is not an array throws
							// JSONException and goes to the catch, which tries it as an
							// ErrorResult.
							mDatas = JSON.parseArray(result,
									TecHistoryResult.class);
							// If parsing yields null, the views and the current adapter are left
							// as they were.
							if(mDatas!=null){
								if (mDatas.size() != 0) {
									mRecyclerViewWorkExp.setVisibility(View.VISIBLE);
									mTextViewNote.setVisibility(View.GONE);
								} else {
									mRecyclerViewWorkExp.setVisibility(View.GONE);
									mTextViewNote.setVisibility(View.VISIBLE);
								}
								// A new adapter is built over the new list object, and the item
								// listener is set again because it belongs to each adapter
								// instance.
								mAdapter = new RecyclerViewWorkExpAdapter(mDatas, WorkHistoryActivity.this);
								mRecyclerViewWorkExp.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								// 设置监听
								mAdapter.setOnItemClickListener(WorkHistoryActivity.this);
							}
						} catch (JSONException e) {
							try {
								// If the body cannot be read as an ErrorResult either, the second
								// exception is dropped and no message is shown.
								ErrorResult error = JSON.parseObject(result,
										ErrorResult.class);
								ToastUtils.showToastShort(error.getError());
							} catch (JSONException e1) {
							}
						}
					}

					@Override
					public void onFailConnection(String fail, int code) {
						ToastUtils.debugToast("获取用户工作经历失败：" + fail);
						LogUtils.debugLog(TAG, "获取用户工作经历失败：" + fail);
						// 停止刷新
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void isConnection(boolean isConnection, String text) {
						// Only a lost connection is handled here; when connected, the success or
						// failure callback stops the spinner.
						if (!isConnection) {
							ToastUtils.showToastShort(LorraRaTecApplication.getContext()
									.getString(
											R.string.net_connect_failed_error));
							// 停止刷新
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}

	/**
	 * The pull gesture already shows the spinner, so unlike onResume no setRefreshing(true) is
	 * needed here.
	 */
	@Override
	public void onRefresh() {
		// 获取工作经历信息
		updateWorkHistory();
	}

	// Item的点击事件
	@Override
	public void onItemClick(View view, int postion) {
		// The adapter reports which icon inside the row was tapped, along with the row's position.
		switch (view.getId()) {
		case R.id.change_work_exp_activity_recyclerview_item_imageview_delete:
			// 删除某一条记录
			deleteWorkHistory(postion);
			break;
		case R.id.change_work_exp_activity_recyclerview_item_imageview_modify:
			// 修改某一条记录
			Intent intentChange=new Intent(this, ChangeWorkHistoryActivity.class);
			// The record's fields go to the edit screen as extras under the keys "experience",
			// "starttime", "endtime" and "id".
			intentChange.putExtra("experience", mDatas.get(postion).getExperience());
			intentChange.putExtra("starttime", mDatas.get(postion).getStarttime());
			intentChange.putExtra("endtime", mDatas.get(postion).getEndtime());
			intentChange.putExtra("id", mDatas.get(postion).getId());
			startActivity(intentChange);
			break;
		default:
			break;
		}
	}

	/**
	 * 删除工作经历记录
	 */
	private void deleteWorkHistory(int postion) {
		// The record is identified by its id, and the request sends the token but not the uid.
		TecHttpApi.deleteWorkHistory(getApplicationContext(),
				mDatas.get(postion).getId(), mToken,
				new HttpUtils.OnConnectionListerner() {
					@Override
					public void onSuccessConnection(String result) {
						ToastUtils.debugToast("删除工作经历获取成功：" + result);
						LogUtils.debugLog(TAG, "删除工作经历获取成功：" + result);
						ErrorResult error = null;
						try {
							error = ResultUtils.parseObject(result, ErrorResult.class);
						} catch (JSONException e) {
							// A body that cannot be parsed falls back to an empty
							// TecHistoryResult, which the compiler accepts as an ErrorResult, so
							// the check below always has an object to read.
							error=new TecHistoryResult();
						}
						// A toast is shown when either error or error_code is set; the list is
						// reloaded in both cases.
						if (error.getError()!=null||error.getError_code()!=null) {
							ToastUtils.showToastShort(error.getError());
						}
						// The reload is posted the same way as in onResume so the spinner shows while
						// the list is fetched again, once the server has answered the delete.
						mSwipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(true);
								// 获取工作经历信息
								updateWorkHistory();
							}
						});
					}

					@Override
					public void onFailConnection(String fail, int code) {
						ToastUtils.debugToast("删除工作经历获取失败：" + fail);
						LogUtils.debugLog(TAG, "删除工作经历获取失败：" + fail);
					}

					@Override
					public void isConnection(boolean isConnection, String text) {
						if (!isConnection) {
							ToastUtils.showToastShort(LorraRaTecApplication.getContext()
									.getString(
											R.string.net_connect_failed_error));
						}
					}
				});
	}
}
