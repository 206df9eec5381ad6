/*
 * Shows the wallet screen: balances read from a cache, a paged list of account-flow records with a
 * load-more footer, and the bound bank card with a change or add entry. Each time the screen
 * resumes, it shows the refresh spinner, fills the balances from CacheObject.MONEY_INSTANCE, and
 * requests page 1 of records and the bound card. Pull-to-refresh repeats the two requests when the
 * network is up. Paging shares mDatas, count and isLoading: a full page of 20 or more rows
 * advances count and keeps isLoading true. The scroll listener then asks loadMoreTradeRecorder for
 * page count, until a short page sets isLoading false. The checkbox masks or unmasks the three
 * balance texts.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.easydone.swiperefreshendless.EndlessRecyclerOnScrollListener;
import cn.easydone.swiperefreshendless.HeaderViewRecyclerAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.adapter.RecyclerViewDetailsAdapter;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.BindBankResult;
import com.lorrara.LorraRaTec.model.cachemodel.ErrorResult;
import com.lorrara.LorraRaTec.model.cachemodel.TradeRecorderResult;
import com.lorrara.LorraRaTec.utils.CacheObject;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.NetWorkUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.ComHttpApi;
import com.lorrara.net.method.TecHttpApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包体现
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,CompoundButton.OnCheckedChangeListener{

    /**
     * Log tag, also used in onClick as the intent extra key under which the shown bank label is
     * passed to ChangeBankActivity.
     */
    private static final String TAG = "bank";

    /**
     * CHANGE and ADD are only switch keys for setChageOrAdd; their values are compared nowhere
     * else.
     */
    private static final int CHANGE = 0x6601;

    private static final int ADD = 0x6602;
    private TextView mTextViewMoney;
    private TextView mTextViewTotalMoney;
    private TextView mTextViewFrozenMoney;
    private View mView;
    private TextView mTextViewNoMore;
    private LinearLayout mLinearlayoutChange;
    private LinearLayout mLinearlayoutAdd;
    private TextView mTextViewWithDraw;
    private ImageButton mImageButtonBack;
    private TextView mTextViewBankName;
    private RecyclerView mRecyclerViewDetails;
    private RecyclerViewDetailsAdapter mAdapter;
    private LinearLayout mLinearLayoutLoading;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CheckBox mCheckBox;

    /**
     * Both are assigned only in onCreate, so every later request in this activity reuses the
     * values read there; getBindBank sends both, getAccountFlow only the token.
     */
    private String mUid = "";//uid
    private String mToken = "";//token

    /**
     * Backing list of the records adapter: updateTradeRecord replaces it with a fresh page 1,
     * loadMoreTradeRecorder appends to it.
     */
    private List<TradeRecorderResult> mDatas = new ArrayList<>();
    private HeaderViewRecyclerAdapter headerAdapter;
    /**
     * Next page for load-more to request; updateTradeRecord resets it to 1, and each full page
     * received adds one.
     */
    private int count = 1 ;

    /**
     * Guards every onLoadMore call; it starts true and turns false once a page has fewer than 20
     * rows.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        LorraRaTecApplication.getInstatnce().addActivity(this);

        //初始化数据
        getUidAndToken();
        //初始化布局
        setupView();
        //适配
        setupAdapter();
        //绑定监听
        setupListener();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout so the spinner is set and the requests start from the UI thread
        // after the current pass. Because this runs on every resume, returning from
        // AddBankActivity or ChangeBankActivity reloads the card panel.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                //更新余额数据
                initMoneyData();
                //更新交易记录
                updateTradeRecord(1);
                //更新绑定银行卡
                updateBindBank();
            }
        });
    }

    //初始化id与Token
    private void getUidAndToken() {
        mUid = DataUtils.getUid();
        mToken = DataUtils.getAssessToken();
    }

    private void setupView() {
        //初始化余额
        mTextViewMoney = (TextView) findViewById(R.id.my_wallet_activity_edittext_money);
        mTextViewTotalMoney = (TextView) findViewById(R.id.my_wallet_activity_textview_total_money);
        mTextViewFrozenMoney = (TextView) findViewById(R.id.my_wallet_activity_textview_frezon_money);
        mTextViewWithDraw = (TextView) findViewById(R.id.my_wallet_activity_textview_withdraw);
        mImageButtonBack = (ImageButton) findViewById(R.id.my_wallet_activity_imagebutton_back);
        mTextViewBankName = (TextView) findViewById(R.id.my_wallet_activity_textview_bank_name);
        //更换按钮初始化
        mLinearlayoutChange = (LinearLayout)findViewById(R.id.my_wallet_activity_linearlayout_bank_change);
        mLinearlayoutAdd = (LinearLayout)findViewById(R.id.my_wallet_activity_linearlayout_bank_add);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.my_wallet_activity_swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_color_1, R.color.swipe_color_2, R.color.swipe_color_3, R.color.swipe_color_4);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        mSwipeRefreshLayout.setProgressBackgroundColor(R.color.white);

        mCheckBox = (CheckBox) findViewById(R.id.my_wallet_activity_checkbox_show);

    }

    //适配器
    private void setupAdapter() {

        // Same setup that updateTradeRecord rebuilds on each successful refresh; the first real
        // data arrives there, since mDatas is still empty here.
        mRecyclerViewDetails = (RecyclerView) findViewById(R.id.my_wallet_activity_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewDetails.setHasFixedSize(true);
        mRecyclerViewDetails.setLayoutManager(linearLayoutManager);

        mAdapter = new RecyclerViewDetailsAdapter(mDatas);

        headerAdapter = new HeaderViewRecyclerAdapter(mAdapter);
        mRecyclerViewDetails.setAdapter(headerAdapter);

        createLoadMoreView();

        // The library's currentPage is ignored; the request uses count, which this class keeps in
        // step with the pages actually received.
        mRecyclerViewDetails.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (isLoading){
                    loadMoreTradeRecorder(count);
                }
            }
        });

    }

    /**
     * Each call inflates a new footer, adds it to whatever headerAdapter currently is, and
     * repoints mTextViewNoMore and mLinearLayoutLoading to it, so it must run after headerAdapter
     * is assigned.
     */
    private void createLoadMoreView() {

        mView = LayoutInflater.from(this).inflate(R.layout.view_load_more, mRecyclerViewDetails, false);
        mTextViewNoMore = (TextView) mView.findViewById(R.id.view_load_more_textview_noting);
        mLinearLayoutLoading = (LinearLayout) mView.findViewById(R.id.view_load_more_linearlayout_loadingng);
        headerAdapter.addFooterView(mView);
    }


    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
        mLinearlayoutAdd.setOnClickListener(this);
        mLinearlayoutChange.setOnClickListener(this);
        mTextViewWithDraw.setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mCheckBox.setOnCheckedChangeListener(this);
    }


    /**
     * Reads only the cache and makes no request; a null cache or an empty value leaves the
     * matching text as it was.
     */
    private void initMoneyData() {
        if (CacheObject.MONEY_INSTANCE != null){

            if (!TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getMoney())){
                mTextViewMoney.setText(CacheObject.MONEY_INSTANCE.getMoney());
            }

            if (!TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getTotal_money())){
                mTextViewTotalMoney.setText(CacheObject.MONEY_INSTANCE.getTotal_money());
            }

            if (!TextUtils.isEmpty(CacheObject.MONEY_INSTANCE.getFrozen_money())){
                mTextViewFrozenMoney.setText(CacheObject.MONEY_INSTANCE.getFrozen_money());
            }
        }
    }

    /**
     * 获取绑定银行卡
     */
    private void updateBindBank() {
        // Success with no error fields caches the card in CacheObject.BIND_BANK_INFO, which the
        // withdraw button checks, and switches the panel to change; error code 70003 switches it
        // to add.
        TecHttpApi.getBindBank(getApplicationContext(), mUid, mToken, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnected, String message) {
                // The spinner is turned off here only when there is no connection; otherwise the
                // success or failure callback turns it off.
                if (!isConnected){
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                    mSwipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onSuccessConnection(String message) {
                ToastUtils.debugToast("获取绑定银行卡成功：" + message);
                LogUtils.debugLog(TAG, "获取绑定银行卡成功：" + message);

                mSwipeRefreshLayout.setRefreshing(false);

                BindBankResult result = null;
                try {
                    result = ResultUtils.parseObject(message,BindBankResult.class);
                } catch (JSONException e) {
                    // A body that fails to parse becomes a result carrying the request failure, so
                    // it does not replace the cached bound card.
                    result = new BindBankResult();
                    result.setError(getString(R.string.net_request_failed_error));
                }

                // Both error fields null counts as success; any other error code than 70003 leaves
                // the add and change panels as they were.
                if (result.getError_code() == null && result.getError() == null){
                    CacheObject.BIND_BANK_INFO = result;
                    LogUtils.debugLog(TAG, "       BindId:" + CacheObject.BIND_BANK_INFO.getId());

                    // With no card number the label and panels stay unchanged, though the result
                    // is still cached.
                    if (result.getCard() != null){
                        String bankName = result.getBank_name();
                        String card = result.getCard();
                        // Keeps the last four characters, e.g. card "1234567890123456" becomes
                        // "3456", giving a label such as "name(3456)".
                        card = card.substring(card.length() - 4, card.length());
                        mTextViewBankName.setText(bankName + "(" + card + ")");
                        setChageOrAdd(CHANGE);
                    }

                }else {
                    //当账号没有绑定银行卡的时候
                    if ("70003".equals(result.getError_code())){
                        setChageOrAdd(ADD);
                    }

                }


            }

            @Override
            public void onFailConnection(String message, int code) {
                ToastUtils.debugToast("获取绑定银行卡失败：" + message);
                LogUtils.debugLog(TAG, "获取绑定银行卡失败：" + message);

                mSwipeRefreshLayout.setRefreshing(false);
            }
        });


    }


    //判断是要显示更改还是添加
    private void setChageOrAdd(int type) {
        // Any value other than CHANGE or ADD changes nothing.
        switch (type) {
            case CHANGE:
                mLinearlayoutAdd.setVisibility(View.GONE);
                mLinearlayoutChange.setVisibility(View.VISIBLE);
                break;
            case ADD:
                mLinearlayoutAdd.setVisibility(View.VISIBLE);
                mLinearlayoutChange.setVisibility(View.GONE);
                break;
        }
    }

    //获取交易流水
    private void updateTradeRecord(int page) {
        // Logs count before it is reset, so it shows the page a load-more would have asked for
        // next.
        LogUtils.debugLog(TAG,"打印的页数：" + count);
        // A refresh always restarts paging; the page sent is the parameter, 1 from both callers,
        // not count.
        count = 1;
        ComHttpApi.getAccountFlow(getApplicationContext(), mToken, page, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnected, String message) {
                // Unlike updateBindBank, the spinner goes off here whether or not there is a
                // connection.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccessConnection(String message) {
                ToastUtils.debugToast("获取交易记录成功：：" + message);
                LogUtils.debugLog(TAG, "获取交易记录成功：" + message);

                mSwipeRefreshLayout.setRefreshing(false);

                List<TradeRecorderResult> list ;
                try {
                    list = JSON.parseArray(message,TradeRecorderResult.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    LogUtils.debugLog(TAG,"下拉刷新数据的个数："+list.size());
                    // mDatas now points at a new list, so the old adapter, which holds the
                    // previous list, would no longer show what load-more appends.
                    mDatas = list;

                    // The layout manager, adapter pair and footer are built again around the new
                    // mDatas, so headerAdapter and the footer fields refer to the views now shown
                    // when loadMoreTradeRecorder later uses them.
                    mRecyclerViewDetails = (RecyclerView)findViewById(R.id.my_wallet_activity_recyclerview);
                    LinearLayoutManager linearLayoutManager  = new LinearLayoutManager(MyWalletActivity.this);
                    mRecyclerViewDetails.setHasFixedSize(true);
                    mRecyclerViewDetails.setLayoutManager(linearLayoutManager);
                    mAdapter = new RecyclerViewDetailsAdapter(mDatas);
                    headerAdapter = new HeaderViewRecyclerAdapter(mAdapter);
                    headerAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();

                    mRecyclerViewDetails.setAdapter(headerAdapter);

                    // Must follow the new headerAdapter, because the footer is added to the
                    // current headerAdapter.
                    createLoadMoreView();
                    // The listener of the replaced layout manager goes, so one listener asks.
                    mRecyclerViewDetails.clearOnScrollListeners();
                    mRecyclerViewDetails.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore(int currentPage) {
                            if (isLoading){
                                loadMoreTradeRecorder(count);
                            }
                        }
                    });

                    // 20 rows counts as a full page. E.g. page 1 with 20 rows: count becomes 2 and
                    // the footer shows loading. A load-more of page 2 returning 7 rows gives 27
                    // rows and the "no more" text. Page 1 with 5 rows stops paging at once.
                    if (mDatas.size() >= 20){
                        count ++;
                        isLoading = true;
                        //加载更多的时候让下面一直显示数据加载中
                        mTextViewNoMore.setVisibility(View.GONE);
                        mLinearLayoutLoading.setVisibility(View.VISIBLE);
                    }else {
                        isLoading = false;
                        mTextViewNoMore.setVisibility(View.VISIBLE);
                        mLinearLayoutLoading.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A body that is not a record array is read as an error object and its message
                    // toasted; if that also fails to parse, nothing is shown and the old list
                    // stays.
                    try {

                        ErrorResult result = JSON.parseObject(message,ErrorResult.class);
                        ToastUtils.showToastShort(result.getError());
                    } catch (JSONException ex) {

                    }


                }


            }

            @Override
            public void onFailConnection(String message, int code) {
                ToastUtils.debugToast("获取交易记录失败：" + message);
                LogUtils.debugLog(TAG, "获取交易记录失败：" + message);

                mSwipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    //刷新完了的时候加载更多数据
    private void loadMoreTradeRecorder(int page){
        LogUtils.debugLog(TAG,"打印的页数：" + count);
        ComHttpApi.getAccountFlow(getApplicationContext(), mToken, page, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnected, String message) {

            }

            @Override
            public void onSuccessConnection(String message) {
                ToastUtils.debugToast("获取交易记录成功：：" + message);
                LogUtils.debugLog(TAG, "获取交易记录成功：" + message);

                List<TradeRecorderResult> list = new ArrayList<>();

                try {
                    list = JSON.parseArray(message,TradeRecorderResult.class);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    LogUtils.debugLog(TAG,"上拉加载数据的个数：" + list.size());

                    // A short or null page ends paging: its rows are appended and isLoading turns
                    // false, so the scroll listeners guarded by it stop requesting.
                    if (list == null || list.size() < 20){
                        isLoading = false;
                        mDatas.addAll(list);
                        headerAdapter.notifyDataSetChanged();
                        mTextViewNoMore.setVisibility(View.VISIBLE);
                        mLinearLayoutLoading.setVisibility(View.GONE);
                    }else {
                        // Only a full page advances count. The rows are appended to mDatas, which
                        // the adapter shows; the list keeps its layout manager, footer and scroll
                        // listener, so it stays where it was scrolled.
                        count ++;
                        isLoading = true;
                        mDatas.addAll(list);
                        headerAdapter.notifyDataSetChanged();

                        //加载更多的时候让下面一直显示数据加载中
                        mTextViewNoMore.setVisibility(View.GONE);
                        mLinearLayoutLoading.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    // Same error fallback as in updateTradeRecord; count and isLoading stay as
                    // they were, so a later onLoadMore asks for the same page again.
                    try {

                        ErrorResult result = JSON.parseObject(message,ErrorResult.class);
                        ToastUtils.showToastShort(result.getError());
                    } catch (JSONException ex) {

                    }

                }

            }

            @Override
            public void onFailConnection(String message, int code) {
                ToastUtils.debugToast("获取交易记录失败：" + message);
                LogUtils.debugLog(TAG, "获取交易记录失败：" + message);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.my_wallet_activity_imagebutton_back:
                finish();
                break;
            case R.id.my_wallet_activity_textview_withdraw:

                // Withdrawal needs a card cached by a successful updateBindBank; a null cache and
                // an empty card number give the same toast.
                if (CacheObject.BIND_BANK_INFO != null){
                    if (!TextUtils.isEmpty(CacheObject.BIND_BANK_INFO.getCard())){
                        Intent intentWithDraw = new Intent(this,WithDrawActivity.class);
                        startActivity(intentWithDraw);
                    }else {
                        ToastUtils.showToastLong("请绑定银行卡！");
                    }

                }else {
                    ToastUtils.showToastLong("请绑定银行卡！");
                }
                break;
            case R.id.my_wallet_activity_linearlayout_bank_change:
                Intent intentChange = new Intent(this,ChangeBankActivity.class);
                // Passes the label as displayed, e.g. "name(3456)", not the full card number.
                intentChange.putExtra(TAG,mTextViewBankName.getText().toString());
                startActivity(intentChange);
                break;
            case R.id.my_wallet_activity_linearlayout_bank_add:
                Intent intentAdd = new Intent(this,AddBankActivity.class);
                startActivity(intentAdd);
                break;
        }

    }

    @Override
    public void onRefresh() {
        if (NetWorkUtils.isConnection()){
            updateTradeRecord(1);
            updateBindBank();
        }else {
            ToastUtils.showToastShort("网络未连接");
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            case  R.id.my_wallet_activity_checkbox_show:
                // Checked hides all three balances behind password masking; unchecked clears the
                // transformation so the plain values show again.
                if (isChecked){
                    mTextViewMoney.setTransformationMethod(new PasswordTransformationMethod());
                    mTextViewFrozenMoney.setTransformationMethod(new PasswordTransformationMethod());
                    mTextViewTotalMoney.setTransformationMethod(new PasswordTransformationMethod());
                }else {
                    mTextViewMoney.setTransformationMethod(null);
                    mTextViewFrozenMoney.setTransformationMethod(null);
                    mTextViewTotalMoney.setTransformationMethod(null);
                }
                break;
        }

    }
}
