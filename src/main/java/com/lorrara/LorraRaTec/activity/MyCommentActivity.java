/*
 * Shows the user's own rating scores. On each resume it requests the comment detail with the
 * cached uid and access token, then fills four round progress bars, their number labels, the
 * composite score and the ranking line from the parsed CommentResult. onCreate must read the
 * credentials and bind the views before onResume sends the request, because the callback writes
 * straight into those view fields. A lost connection, a failed request and a response that carries
 * an error each end in a short toast, and the views are left as they were.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.model.cachemodel.CommentResult;
import com.lorrara.LorraRaTec.utils.DataUtils;
import com.lorrara.LorraRaTec.utils.LogUtils;
import com.lorrara.LorraRaTec.utils.ResultUtils;
import com.lorrara.LorraRaTec.utils.ToastUtils;
import com.lorrara.LorraRaTec.view.widget.RoundProgressBar;
import com.lorrara.net.HttpUtils;
import com.lorrara.net.method.TecHttpApi;

/**
 * 我的评价Activity
 */

public class MyCommentActivity extends BaseActivity implements View.OnClickListener {
    //类的标志
    private static final String TAG = "comment";
    //返回按钮
    private ImageButton mImageButtonBack;
    //样式
    private TextView mTextViewComposite;//综合评分
    private TextView mTextViewCompare;//对比
    //控件
    private RoundProgressBar mProgressBarOnTime;//准时上课
    private RoundProgressBar mProgressBarProfession;//专业强
    private RoundProgressBar mProgressBarTeaching;//教学好
    private RoundProgressBar mProgressBarClassroom;//课堂优
    private TextView mTextViewOnTime;//准时上课
    private TextView mTextViewProfession;//专业强
    private TextView mTextViewTeaching;//教学好
    private TextView mTextViewClassroom;//课堂优

    //数据
    private String uid = "";
    /**
     * Both start empty and are read once in onCreate, so onResume reuses whatever values were
     * cached when the screen was created.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        LorraRaTecApplication.getInstatnce().addActivity(this);
        // The order matters: credentials are read and views are bound here, before onResume calls
        // getComment, whose callback needs both.
        getUidAndToken();
        setupView();
        setupListener();
    }

    private void getUidAndToken() {
        uid = DataUtils.getUid();
        token = DataUtils.getAssessToken();
    }

    private void setupView() {
        mImageButtonBack = (ImageButton) findViewById(R.id.my_comment_activity_imagebutton_back);
        mProgressBarOnTime = (RoundProgressBar) findViewById(R.id.my_comment_activity_progressbar_ontime);
        mProgressBarProfession = (RoundProgressBar) findViewById(R.id.my_comment_activity_progressbar_profession);
        mProgressBarTeaching = (RoundProgressBar) findViewById(R.id.my_comment_activity_progressbar_teaching);
        mProgressBarClassroom = (RoundProgressBar) findViewById(R.id.my_comment_activity_progressbar_classroom);
        mTextViewComposite = (TextView) findViewById(R.id.my_comment_activity_textview_composite);
        mTextViewCompare = (TextView) findViewById(R.id.my_comment_activity_textview_compare);
        mTextViewOnTime = (TextView) findViewById(R.id.my_comment_activity_textview_ontime);
        mTextViewProfession = (TextView) findViewById(R.id.my_comment_activity_textview_profession);
        mTextViewTeaching = (TextView) findViewById(R.id.my_comment_activity_textview_teaching);
        mTextViewClassroom = (TextView) findViewById(R.id.my_comment_activity_textview_classroom);
    }

    private void setupListener() {
        mImageButtonBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sending the request from onResume reloads the scores every time the screen comes back to
        // the foreground, not only when it is first created.
        getComment();
    }

    private void getComment() {
        TecHttpApi.getCommentDetail(getApplicationContext(), uid, token, new HttpUtils.OnConnectionListerner() {
            @Override
            public void isConnection(boolean isConnection, String mResult) {
                // Only the false case acts here; when the connection is live, reporting is left to
                // onSuccessConnection or onFailConnection.
                if (!isConnection) {
                    ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_connect_failed_error));
                }
            }

            @Override
            public void onSuccessConnection(String mResult) {
                ToastUtils.debugToast("获取评价成功：" + mResult);
                LogUtils.debugLog(TAG, "获取评价成功：" + mResult);
                CommentResult commentResult;
                // A body that fails to parse, or an empty one, is replaced by a CommentResult
                // carrying the request-failed error, so the toast branch below shows it.
                try {
                    commentResult = ResultUtils.parseObject(mResult, CommentResult.class);
                } catch (JSONException e) {
                    commentResult = new CommentResult();
                    commentResult.setError(getString(R.string.net_request_failed_error));
                }
                // Scores are shown only when both error and error_code are null; if either is set,
                // the else branch toasts the error text.
                if (commentResult.getError() == null && commentResult.getError_code() == null) {
                    // A zero first or second score leaves its bar and label untouched. The third
                    // and fourth scores are written even when they are zero. Example: arg1=0 and
                    // arg3=0 leave the on-time bar as it was, while the teaching label reads "0".
                    if (commentResult.getArg1() != 0) {
                        mProgressBarOnTime.setCurrentProgress(commentResult.getArg1());
                        // Appending "" turns the int score into text, because setText given a bare
                        // int would treat it as a string resource id.
                        mTextViewOnTime.setText(commentResult.getArg1() + "");
                    }
                    if (commentResult.getArg2() != 0) {
                        mProgressBarProfession.setCurrentProgress(commentResult.getArg2());
                        mTextViewProfession.setText(commentResult.getArg2() + "");
                    }
                    mProgressBarTeaching.setCurrentProgress(commentResult.getArg3());
                    mProgressBarClassroom.setCurrentProgress(commentResult.getArg4());

                    mTextViewTeaching.setText(commentResult.getArg3() + "");
                    mTextViewClassroom.setText(commentResult.getArg4() + "");
                    mTextViewComposite.setText(commentResult.getComprehensive());
                    // The ranking value is appended as returned after the fixed "高于同行业" prefix,
                    // with no formatting of its own.
                    mTextViewCompare.setText("高于同行业" + commentResult.getRanking());
                } else {
                    ToastUtils.showToastShort(commentResult.getError());
                }
            }

            @Override
            public void onFailConnection(String mError, int errorCode) {
                ToastUtils.debugToast("获取评价失败：" + mError);
                LogUtils.debugLog(TAG, "获取评失败：" + mError);
                // Every request failure shows the same generic request-failed text; mError and
                // errorCode go only to debug output.
                ToastUtils.showToastShort(LorraRaTecApplication.getContext().getString(R.string.net_request_failed_error));

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, so the default branch does nothing.
        switch (v.getId()) {
            case R.id.my_comment_activity_imagebutton_back:
                finish();
                break;
            default:
                break;
        }
    }
}
