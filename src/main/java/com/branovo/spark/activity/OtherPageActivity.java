/*
 * Shows a user's profile page: a header with head image, counts, signature and follow controls,
 * above three tabs of posts, photos and videos, each a fragment fed by paged requests to
 * user/info/. loadData sends userid, type and page; its success handler parses the user only while
 * mUser is null, then hands the tab's list to parserThread, parserPhoto or parserVideo, which
 * record the page total and feed the fragment. Each tab keeps its own current page and total,
 * which load-more, header refresh and activity results advance or reset. A copy of the tab bar
 * (bottom_parent) appears once the scroll passes the in-page tab bar, and follow changes go to
 * user/followuser/ and are broadcast to other listeners.
 */
package com.branovo.spark.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.fragment.UserPhotoFragment;
import com.branovo.spark.fragment.UserPostFragment;
import com.branovo.spark.fragment.UserVideoFragment;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.model.User;
import com.branovo.spark.receiver.RefreshBroadcastReceiver;
import com.branovo.spark.receiver.RefreshCallBack;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;
import com.branovo.spark.view.XScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherPageActivity extends SparkBaseActivity implements View.OnClickListener,
        XScrollView.OnScrollListener1, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterLoadListener, RefreshCallBack,
        XScrollView.IXScrollViewListener {
    /**
     * Index of the tab whose fragment is shown: 0 posts, 1 photos, 2 videos. handleOnLoad,
     * changeLoadAnim and onHeaderRefresh branch on it, and onHeaderRefresh adds one to it to get
     * the request type.
     */
    private int mCurrentTabIndex = 0;
    /**
     * Fragments in tab order, so mFragments[i] belongs to tab i; selectFragment indexes it with
     * both tab fields.
     */
    private Fragment[] mFragments;
    /**
     * Tab chosen by the latest click; selectFragment compares it with mCurrentTabIndex and then
     * copies it over.
     */
    private int mIndex;
    /**
     * Profile owner's ID from the intent's "userid" extra, -1 when absent; sent with every request
     * and passed to the screens opened from this page.
     */
    private int mUserID = -1;
    /**
     * 1 when the profile belongs to the logged-in user, 2 otherwise; set from the ID in
     * initFindView and again from the server's ismy in updateView, and it drives viewControl,
     * onResume and the analytics event names.
     */
    private int mShowType = 1;
    private String mUserName;
    /**
     * Top of the in-page tab bar in pixels, read in onWindowFocusChanged; 0 means not yet
     * measured, and onScroll1 keeps the sticky bar hidden until then.
     */
    private int mStartShow = 0;
    /**
     * Follow state from the server: 0 not followed, 1 followed, 2 the case shown with the
     * each_other_attention label; changeAttentionState maps each to a button look.
     */
    private int mAttentionState = 0;
    /**
     * Profile from a user/info/ response; null means the next successful response is parsed into
     * it, which is how refreshes force the header to update.
     */
    private User mUser;
    /**
     * Post paging: a total of 0 means unknown, so parserThread computes it on the next response.
     * The current page starts at 1 and handleOnLoad may push it past the total.
     */
    private int mThreadPageTotal = 0;
    private int mThreadCurrentPage = 1;
    /**
     * Photo and video totals use -1 for not yet loaded, which also tells the tab click handlers to
     * fetch their first page.
     */
    private int mPhotoPageTotal = -1;
    private int mPhotoCurrentPage = 1;
    private int mVideoPageTotal = -1;
    private int mVideoCurrentPage = 1;
    private ImageLoader mImageLoader;
    private PullToRefreshView mPullRefreshView;
    private Resources mResources;
    private UserPostFragment mPostFragment;
    private UserPhotoFragment mPhotoFragment;
    private UserVideoFragment mVideoFragment;
    private XScrollView myScrollView;
    private FilterImageView mIvUserHead;
    private TextView mTvGrade;
    private RelativeLayout mLlAttention;
    private RelativeLayout mLlFans;
    private TextView mTvFocusCount;
    private TextView mTvFansCount;
    private Button mBtEditInfo;
    private TextView mTvUserSignature;
    private LinearLayout mLlButtton;
    private RelativeLayout mLlAddAttention;
    private ImageView mIvPlus;
    private TextView mTvAttention;
    private RelativeLayout mLlPrivateLetter;
    private RelativeLayout mPersonalInformation;
    private TextView mTvUserName;
    private TextView mTvTopicSum;
    private TextView mTvEssenceNum;
    private TextView mTvIncludedNum;
    private TextView mTvIncludedFocusNum;
    private RelativeLayout mRlEssential;
    private RelativeLayout mRlTopicsIncluded;
    private RelativeLayout mRlFocusIncluded;

    private RelativeLayout rl_user_topic;
    private RelativeLayout rl_user_pic;
    private RelativeLayout rl_user_video;

    private TextView tv_user_topic;
    private TextView tv_user_pic;
    private TextView tv_user_video;
    private RelativeLayout mRlOtherPage;

    private RelativeLayout bottom_post_line;
    private RelativeLayout bottom_photo_line;
    private RelativeLayout bottom_video_line;
    private TextView bottom_post_line_text;
    private TextView bottom_photo_line_text;
    private TextView bottom_video_line_text;

    private LinearLayout bottom_parent;
    private LinearLayout mLlBar;

    /**
     * Runs on the main thread; message 1 reveals the page body and closes the progress dialog. It
     * is handed to the post fragment in parserThread, the only place it leaves this class.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mRlOtherPage.setVisibility(View.VISIBLE);
                    hideProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * URL last loaded into the head image, compared before each load so the same image is not set
     * again.
     */
    private String mUserHeadUrl = "";

    protected void onResume() {
        super.onResume();
        // Only for the own profile: the logged-in user's image is resized to the default_210PX
        // size and compared with the shown URL, so a head image changed elsewhere appears on
        // return to this page.
        if (mShowType == 1) {
            String headUrl = SparkUtil.getFixedSizeUrl(SparkApplication.getInstance()
                    .getLoginUser(this).image, mResources
                    .getDimensionPixelSize(R.dimen.default_210PX), mResources
                    .getDimensionPixelSize(R.dimen.default_210PX));
            if (headUrl != null && mUserHeadUrl != null && !headUrl.equals(mUserHeadUrl)) {
                mUserHeadUrl = headUrl;
                // The stored profile's image URL is patched as well, so tapping the head opens the
                // new image in the viewer.
                if (mUser != null && mUser.image != null) {
                    mUser.image.url = SparkApplication.getInstance().getLoginUser(this).image.url;
                }
                mIvUserHead.setTag(mUserHeadUrl);
                mIvUserHead.setErrorImageResId(R.drawable.default_head);
                mIvUserHead.setDefaultImageResId(R.drawable.default_head);
                mIvUserHead.setImageUrl(mUserHeadUrl, mImageLoader);
                // The title follows the logged-in user's name whenever the head image changed.
                mAbTitleBar.setTitleText(SparkApplication.getInstance().getLoginUser(this).name);
            }
        }
    }

    /**
     * Looks up ll_bar in the activity's view tree after each focus change, when layout has run and
     * getTop gives a real position for onScroll1.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mLlBar = (LinearLayout) findViewById(R.id.ll_bar);
        mStartShow = mLlBar.getTop();
    }

    /**
     * The own profile shows the edit button and hides the signature and the follow and letter
     * buttons; another user's profile shows the reverse. Other values leave the views untouched.
     */
    private void viewControl() {
        switch (mShowType) {
            case 1:
                mBtEditInfo.setVisibility(View.VISIBLE);
                mTvUserSignature.setVisibility(View.GONE);
                mLlButtton.setVisibility(View.GONE);
                break;
            case 2:
                mBtEditInfo.setVisibility(View.GONE);
                mTvUserSignature.setVisibility(View.VISIBLE);
                mLlButtton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from mUser, which must be set; loadData calls it right after parsing the
     * user. The head image is reloaded only when its resized URL differs from the one shown.
     */
    private void updateView() {
        int imageWidth = mResources.getDimensionPixelSize(R.dimen.default_210PX);
        String imageUrl = SparkUtil.getFixedSizeUrl(mUser.image, imageWidth, imageWidth);
        if (imageUrl != null && mUserHeadUrl != null && !imageUrl.equals(mUserHeadUrl)) {
            mUserHeadUrl = imageUrl;
            mIvUserHead.setTag(mUserHeadUrl);
            mIvUserHead.setErrorImageResId(R.drawable.default_head);
            mIvUserHead.setDefaultImageResId(R.drawable.default_head);
            mIvUserHead.setImageUrl(mUserHeadUrl, mImageLoader);
        }
        mTvGrade.setText(mUser.grade + "");
        mTvFocusCount.setText(mUser.followcount + "");
        mTvFansCount.setText(mUser.fanscount);
        int isMy = mUser.ismy;
        // ismy overrides the intent-derived mShowType. For the own profile the name shows as "我"
        // and the follow state is not applied, since viewControl below hides those controls.
        if (isMy == 1) {
            mShowType = 1;
            mTvUserName.setText("我");
        } else {
            mAttentionState = mUser.isfollow;
            changeAttentionState();
            // A null or empty signature falls back to the no_sign_tips text.
            if (mUser.signature != null && !"".equals(mUser.signature)) {
                mTvUserSignature.setText(mUser.signature);
            } else {
                mTvUserSignature.setText(getResources().getString(R.string.no_sign_tips));
            }
            mTvUserName.setText(mUser.name);
            mShowType = 2;
        }
        mTvTopicSum.setText(mUser.threadcount + "");
        mTvEssenceNum.setText(mUser.essencethreadcount + "");
        mTvIncludedNum.setText(mUser.includedthreadcount + "");
        mTvIncludedFocusNum.setText(mUser.recommendthreadcount + "");
        // Counts of zero or less grey out and disable their rows, so those post lists can't be
        // opened from here.
        changeTextColor(mUser.essencethreadcount, mTvEssenceNum, mRlEssential);
        changeTextColor(mUser.includedthreadcount, mTvIncludedNum, mRlTopicsIncluded);
        changeTextColor(mUser.recommendthreadcount, mTvIncludedFocusNum, mRlFocusIncluded);

        // Both tab bars get the same labels, e.g. a threadcount of 12 gives "帖子(12)" on each.
        tv_user_topic.setText("帖子(" + mUser.threadcount + ")");
        tv_user_pic.setText("相册(" + mUser.photocount + ")");
        tv_user_video.setText("视频(" + mUser.videocount + ")");

        bottom_post_line_text.setText("帖子(" + mUser.threadcount + ")");
        bottom_photo_line_text.setText("相册(" + mUser.photocount + ")");
        bottom_video_line_text.setText("视频(" + mUser.videocount + ")");

        // Runs last so visibility follows mShowType as just set from ismy.
        viewControl();
    }

    /**
     * Greys the count and disables the row only when num is 0 or less; positive counts leave the
     * views as they are.
     */
    private void changeTextColor(int num, TextView textView, RelativeLayout relativeLayout) {
        if (num <= 0) {
            textView.setTextColor(mResources.getColor(R.color.clicktext));
            relativeLayout.setEnabled(false);
        }
    }

    /**
     * Maps mAttentionState onto the follow button's background, icon and label; values outside 0
     * to 2 leave the button as it was.
     */
    private void changeAttentionState() {
        switch (mAttentionState) {
            case 0:
                mLlAddAttention.setBackgroundResource(R.drawable.unfocus_button_selector);
                mIvPlus.setImageResource(R.drawable.plus);
                mTvAttention.setText(R.string.attention);
                break;
            case 1:
                mLlAddAttention.setBackgroundResource(R.drawable.cancel_focus_button);
                mIvPlus.setImageResource(R.drawable.follow_cancel_icon);
                mTvAttention.setText(R.string.cancel_attention);
                break;
            case 2:
                mLlAddAttention.setBackgroundResource(R.drawable.blue_button_selector);
                mIvPlus.setImageResource(R.drawable.follow_each_icon);
                mTvAttention.setText(R.string.each_other_attention);
                break;
            default:
                break;
        }
    }

    /**
     * Only the posts fragment is added at start; the photo and video fragments are added by
     * selectFragment the first time their tab is chosen.
     */
    private void initFragments() {
        mPostFragment = new UserPostFragment();
        mPhotoFragment = new UserPhotoFragment();
        mVideoFragment = new UserVideoFragment();
        mFragments = new Fragment[]{mPostFragment, mPhotoFragment, mVideoFragment};
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, mPostFragment).show(mPostFragment).commit();
    }

    @Override
    public void onClick(View v) {
        // Top tabs (rl_user_*) and the sticky copies (bottom_*) run the same steps, so both bars
        // stay in step.
        switch (v.getId()) {
            case R.id.iv_user_head:
                // The viewer receives a list of one image with a fixed 640 by 640 size and starts
                // at position 0. Before the user is read there is no image to show.
                if (mUser != null && mUser.image != null) {
                    Intent intent = new Intent(this, ShowBigImageActivity.class);
                    List<ImageModel> list = new ArrayList<ImageModel>();
                    ImageModel image = new ImageModel();
                    image.url = mUser.image.url;
                    image.height = 640;
                    image.width = 640;
                    image.mimetype = mUser.image.mimetype;
                    list.add(image);
                    String jsonList = JsonUtil.toJson(list);
                    intent.putExtra("list", jsonList);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
                break;
            // The follow list, fans list, private chat and information screens all receive
            // mUserID.
            case R.id.ll_attention:
                Intent intent = new Intent(this, UserAttentionActivity.class);
                intent.putExtra("userid", mUserID);
                startActivity(intent);
                break;
            case R.id.ll_fans:
                intent = new Intent(this, UserFansActivity.class);
                intent.putExtra("userid", mUserID);
                startActivity(intent);
                break;
            case R.id.bt_edit_info:
                intent = new Intent(this, UserEditInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_add_attention:
                // Followed (1) and mutual (2) both send 0 to unfollow; not followed sends 1. The
                // button is repainted only when the server returns the new state in
                // attentionHandle.
                int nState = 0;
                switch (mAttentionState) {
                    case 0:
                        nState = 1;
                        break;
                    case 1:
                        nState = 0;
                        break;
                    case 2:
                        nState = 0;
                        break;
                    default:
                        break;
                }
                attentionHandle(nState);
                break;
            case R.id.ll_private_letter:
                intent = new Intent(this, PrivateChatActivity.class);
                intent.putExtra("userid", mUserID);
                // Uses the loaded profile's name when present, else the name from the intent.
                intent.putExtra("name", mUser != null ? mUser.name : mUserName);
                startActivity(intent);
                break;
            case R.id.ll_personal_information:
                intent = new Intent(this, OtherInformation.class);
                intent.putExtra("userid", mUserID);
                startActivity(intent);
                break;
            // The three post-list rows open the same screen, told apart by type 2, 3 or 4.
            case R.id.rl_essential:
                intent = new Intent(this, OtherPagePostListActivity.class);
                intent.putExtra("userid", mUserID);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.rl_topics_included:
                intent = new Intent(this, OtherPagePostListActivity.class);
                intent.putExtra("userid", mUserID);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.rl_focus_included:
                intent = new Intent(this, OtherPagePostListActivity.class);
                intent.putExtra("userid", mUserID);
                intent.putExtra("type", 4);
                startActivity(intent);
                break;
            // Highlight, switch fragment, then changeLoadAnim, which reads mCurrentTabIndex and so
            // must run after selectFragment.
            case R.id.rl_user_topic:
                postLineSelected();
                mIndex = 0;
                selectFragment();
                changeLoadAnim();
                break;
            case R.id.rl_user_pic:
                photoLineSelected();
                mIndex = 1;
                selectFragment();
                changeLoadAnim();
                // Photos are fetched only on the first visit, while the total is still -1; e.g.
                // the first tap loads page 1 with refreshType 0, later taps just switch fragments.
                // The analytics event name depends on whose profile this is.
                if (mPhotoPageTotal == -1) {
                    loadData(0, 2, mPhotoCurrentPage);
                }
                if (mShowType == 1) {
                    MobclickAgent.onEvent(this, "Phtos-me");
                } else {
                    MobclickAgent.onEvent(this, "Phtos-other");
                }
                break;
            case R.id.rl_user_video:
                videoLineSelected();
                mIndex = 2;
                selectFragment();
                changeLoadAnim();
                // Videos follow the same first-visit rule, with request type 3.
                if (mVideoPageTotal == -1) {
                    loadData(0, 3, mVideoCurrentPage);
                }
                if (mShowType == 1) {
                    MobclickAgent.onEvent(this, "Vedios-me");
                } else {
                    MobclickAgent.onEvent(this, "Vedios-other");
                }
                break;

            // The sticky bar's tabs repeat the top bar's steps exactly.
            case R.id.bottom_post_line:
                postLineSelected();
                mIndex = 0;
                selectFragment();
                changeLoadAnim();
                break;
            case R.id.bottom_photo_line:
                photoLineSelected();
                mIndex = 1;
                selectFragment();
                changeLoadAnim();
                if (mPhotoPageTotal == -1) {
                    loadData(0, 2, mPhotoCurrentPage);
                }
                if (mShowType == 1) {
                    MobclickAgent.onEvent(this, "Phtos-me");
                } else {
                    MobclickAgent.onEvent(this, "Phtos-other");
                }
                break;
            case R.id.bottom_video_line:
                videoLineSelected();
                mIndex = 2;
                selectFragment();
                changeLoadAnim();
                if (mVideoPageTotal == -1) {
                    loadData(0, 3, mVideoCurrentPage);
                }
                if (mShowType == 1) {
                    MobclickAgent.onEvent(this, "Vedios-me");
                } else {
                    MobclickAgent.onEvent(this, "Vedios-other");
                }
                break;
            default:
                break;
        }
    }

    /**
     * When the tab is unchanged nothing is committed; otherwise one transaction hides the current
     * fragment, adds the target if it was never added, and shows it.
     */
    private void selectFragment() {
        if (mCurrentTabIndex != mIndex) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(mFragments[mCurrentTabIndex]);
            if (!mFragments[mIndex].isAdded()) {
                trx.add(R.id.fragment_container, mFragments[mIndex]);
            }
            trx.show(mFragments[mIndex]).commit();
        }
        mCurrentTabIndex = mIndex;
    }

    @Override
    public void onScroll1(int y) {
        // Shows the sticky copy once the scroll offset reaches mStartShow; with a bar top of 480,
        // y 500 shows it and y 300 hides it. While mStartShow is 0 it stays hidden.
        if (y >= mStartShow && mStartShow != 0) {
            bottom_parent.setVisibility(View.VISIBLE);
        } else {
            bottom_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the posts tab selected in both bars, with white text on it and the block colour on the
     * others; photoLineSelected and videoLineSelected do the same for their tabs.
     */
    private void postLineSelected() {
        rl_user_topic.setSelected(true);
        rl_user_pic.setSelected(false);
        rl_user_video.setSelected(false);
        tv_user_topic.setSelected(true);
        tv_user_pic.setSelected(false);
        tv_user_video.setSelected(false);

        tv_user_topic.setTextColor(getResources().getColor(R.color.white));
        tv_user_pic.setTextColor(getResources().getColor(R.color.block));
        tv_user_video.setTextColor(getResources().getColor(R.color.block));

        bottom_post_line.setSelected(true);
        bottom_photo_line.setSelected(false);
        bottom_video_line.setSelected(false);
        bottom_post_line_text.setSelected(true);
        bottom_photo_line_text.setSelected(false);
        bottom_video_line_text.setSelected(false);

        bottom_post_line_text.setTextColor(getResources().getColor(R.color.white));
        bottom_photo_line_text.setTextColor(getResources().getColor(R.color.block));
        bottom_video_line_text.setTextColor(getResources().getColor(R.color.block));
    }

    private void photoLineSelected() {
        rl_user_topic.setSelected(false);
        rl_user_pic.setSelected(true);
        rl_user_video.setSelected(false);
        tv_user_topic.setSelected(false);
        tv_user_pic.setSelected(true);
        tv_user_video.setSelected(false);

        tv_user_topic.setTextColor(getResources().getColor(R.color.block));
        tv_user_pic.setTextColor(getResources().getColor(R.color.white));
        tv_user_video.setTextColor(getResources().getColor(R.color.block));

        bottom_post_line.setSelected(false);
        bottom_photo_line.setSelected(true);
        bottom_video_line.setSelected(false);
        bottom_post_line_text.setSelected(false);
        bottom_photo_line_text.setSelected(true);
        bottom_video_line_text.setSelected(false);

        bottom_post_line_text.setTextColor(getResources().getColor(R.color.block));
        bottom_photo_line_text.setTextColor(getResources().getColor(R.color.white));
        bottom_video_line_text.setTextColor(getResources().getColor(R.color.block));
    }

    private void videoLineSelected() {
        rl_user_topic.setSelected(false);
        rl_user_pic.setSelected(false);
        rl_user_video.setSelected(true);
        tv_user_topic.setSelected(false);
        tv_user_pic.setSelected(false);
        tv_user_video.setSelected(true);

        tv_user_topic.setTextColor(getResources().getColor(R.color.block));
        tv_user_pic.setTextColor(getResources().getColor(R.color.block));
        tv_user_video.setTextColor(getResources().getColor(R.color.white));

        bottom_post_line.setSelected(false);
        bottom_photo_line.setSelected(false);
        bottom_video_line.setSelected(true);
        bottom_post_line_text.setSelected(false);
        bottom_photo_line_text.setSelected(false);
        bottom_video_line_text.setSelected(true);

        bottom_post_line_text.setTextColor(getResources().getColor(R.color.block));
        bottom_photo_line_text.setTextColor(getResources().getColor(R.color.block));
        bottom_video_line_text.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Advances the current tab's page and fetches it, or, past the total, just stops load-more.
     * The toast shows only on the first overrun: with a total of 3 the page becomes 4 and toasts,
     * a further pull makes 5 and only stops. The counter is not rolled back.
     */
    public void handleOnLoad() {
        if (mCurrentTabIndex == 0) {
            mThreadCurrentPage++;
            if (mThreadCurrentPage > mThreadPageTotal) {
                if (mThreadCurrentPage - mThreadPageTotal == 1) {
                    AbToastUtil.showToast(OtherPageActivity.this, R.string.no_more_data);
                }
                onLoad();
            } else {
                loadData(2, 1, mThreadCurrentPage);
            }
        } else if (mCurrentTabIndex == 1) {
            mPhotoCurrentPage++;
            if (mPhotoCurrentPage > mPhotoPageTotal) {
                if (mPhotoCurrentPage - mPhotoPageTotal == 1) {
                    AbToastUtil.showToast(OtherPageActivity.this, R.string.no_more_data);
                }
                onLoad();
            } else {
                loadData(2, 2, mPhotoCurrentPage);
            }
        } else if (mCurrentTabIndex == 2) {
            mVideoCurrentPage++;
            if (mVideoCurrentPage > mVideoPageTotal) {
                if (mVideoCurrentPage - mVideoPageTotal == 1) {
                    AbToastUtil.showToast(OtherPageActivity.this, R.string.no_more_data);
                }
                onLoad();
            } else {
                loadData(2, 3, mVideoCurrentPage);
            }
        }
    }

    /**
     * refreshType picks the gesture handleLoadFinish ends (0 initial or tab load, 1 header
     * refresh, 2 load more); nType is 1 posts, 2 photos or 3 videos and also picks the body key;
     * nPage starts at 1.
     */
    private void loadData(final int refreshType, int nType, int nPage) {
        // Asking for a first page hands the footer back to the scroll view's pull-load, undoing a
        // startLoadAnim left from an earlier last page.
        if (nPage == 1) {
            closeLoadAnim();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", mUserID);
        map.put("type", nType);
        if (nType == 2) {
            // 相册需要传递pagesize=21
            map.put("pagesize", 21);
        }
        map.put("page", nPage);
        SparkApplication.getInstance().httpRequest("user/info/", map,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    // Ends the matching gesture and closes the progress dialog; the parsers also
                    // call handleLoadFinish on success.
                    public void onFinish() {
                        handleLoadFinish(refreshType);
                        hideProgress();
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        AbToastUtil.showToast(OtherPageActivity.this, content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            // A null result from checkResponse is shown as the request_failure
                            // toast.
                            if (strResult != null) {
                                JSONObject jsonObject = new JSONObject(strResult);
                                int code = jsonObject.getInt("code");
                                // Any code other than 1 is passed to checkCode.
                                if (code == 1) {// 请求成功
                                    JSONObject bodyJson = jsonObject
                                            .getJSONObject("body");
                                    // The user block is parsed only while mUser is null: on the
                                    // first load or after a reset.
                                    if (mUser == null) {
                                        JSONObject userJson = bodyJson.getJSONObject("user");
                                        mUser = JsonUtil.fromJson(userJson.toString(), User.class);
                                        updateView();
                                    }
                                    // The list parsed is picked by the nType that was requested.
                                    if (nType == 1) {// 处理帖子列表
                                        JSONObject threadJson = bodyJson.getJSONObject("thread");
                                        parserThread(refreshType, threadJson);
                                    } else if (nType == 2) {// 处理相册列表
                                        JSONObject photoJson = bodyJson.getJSONObject("photo");
                                        parserPhoto(refreshType, photoJson);
                                    } else if (nType == 3) {// 处理视频列表
                                        JSONObject videoJson = bodyJson.getJSONObject("video");
                                        parserVideo(refreshType, videoJson);
                                    }
                                } else {
                                    SparkApplication.getInstance().checkCode(code);
                                }
                            } else {
                                AbToastUtil.showToast(OtherPageActivity.this,
                                        R.string.request_failure);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AbToastUtil.showToast(OtherPageActivity.this, R.string.request_failure);
                        }
                    }
                });
    }

    /**
     * 1 finishes the header refresh, 2 stops the scroll view's load-more, and any other value
     * hides the scroll view's footer.
     */
    private void handleLoadFinish(int refreshType) {
        switch (refreshType) {
            case 1:
                mPullRefreshView.onHeaderRefreshFinish();
                break;
            case 2:
                onLoad();
                break;
            default:
                myScrollView.footViewHide();
                break;
        }
    }

    /**
     * The total comes from count and size through getTotalPage only while unknown (0), so later
     * pages reuse it. Reaching the last page moves the footer to PullToRefreshView, and
     * refreshData is told whether this is page 1.
     */
    private void parserThread(final int refreshType, JSONObject threadJson) {
        try {
            if (mThreadPageTotal == 0) {
                int threadCount = threadJson.getInt("count");
                int threadEachPageSize = threadJson.getInt("size");
                mThreadPageTotal = SparkUtil.getTotalPage(threadCount, threadEachPageSize);
            }
            // With a total of 1 the first page is already the last, so pull-to-load is turned off
            // at once.
            if (mThreadCurrentPage == mThreadPageTotal) {
                startLoadAnim();
            }
            JSONArray listJson = threadJson.getJSONArray("list");
            mPostFragment.refreshData(mThreadCurrentPage == 1 ? true : false, handler, listJson,
                    mShowType);
            handleLoadFinish(refreshType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as parserThread, with -1 as the unknown-total marker and no handler passed to the
     * fragment.
     */
    private void parserPhoto(final int refreshType, JSONObject photoJson) {
        try {
            if (mPhotoPageTotal == -1) {
                int photoCount = photoJson.getInt("count");
                int photoEachPageSize = photoJson.getInt("size");
                mPhotoPageTotal = SparkUtil.getTotalPage(photoCount, photoEachPageSize);
            }
            if (mPhotoCurrentPage == mPhotoPageTotal) {
                startLoadAnim();
            }
            JSONArray listJson = photoJson.getJSONArray("list");
            mPhotoFragment.refreshData(mPhotoCurrentPage == 1 ? true : false, listJson, mShowType);
            handleLoadFinish(refreshType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as parserPhoto, for the video tab and its own page fields.
     */
    private void parserVideo(final int refreshType, JSONObject videoJson) {
        try {
            if (mVideoPageTotal == -1) {
                int videoCount = videoJson.getInt("count");
                int videoEachPageSize = videoJson.getInt("size");
                mVideoPageTotal = SparkUtil.getTotalPage(videoCount, videoEachPageSize);
            }
            if (mVideoCurrentPage == mVideoPageTotal) {
                startLoadAnim();
            }
            JSONArray listJson = videoJson.getJSONArray("list");
            mVideoFragment.refreshData(mVideoCurrentPage == 1 ? true : false, listJson, mShowType);
            handleLoadFinish(refreshType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the target and wanted state to user/followuser/. The new state is taken from the
     * server's isfollow, not nState, so a follow request that returns 2 shows the
     * each_other_attention label.
     */
    private void attentionHandle(final int nState) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", mUserID);
        map.put("type", nState);
        SparkApplication.getInstance().httpRequest("user/followuser/", map,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        AbToastUtil.showToast(OtherPageActivity.this, content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            String strResult = SparkUtil.checkResponse(content);
                            if (strResult != null) {
                                JSONObject jsonObject = new JSONObject(strResult);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {// 请求成功
                                    JSONObject bodyJson = jsonObject
                                            .getJSONObject("body");
                                    mAttentionState = bodyJson.getInt("isfollow");
                                    changeAttentionState();
                                    // A User holding only the ID and new isfollow is broadcast so
                                    // other screens showing this user can update its follow state.
                                    User user = new User();
                                    user.id = mUserID;
                                    user.isfollow = mAttentionState;
                                    SparkUtil.sendRefreshBroadCast(OtherPageActivity.this, user);
                                } else {
                                    SparkApplication.getInstance().checkCode(code);
                                }
                            } else {
                                AbToastUtil.showToast(OtherPageActivity.this,
                                        R.string.request_failure);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AbToastUtil.showToast(OtherPageActivity.this, R.string.request_failure);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Keeps rl_other_page for the handler to reveal and shows a progress dialog until that message
     * or a finished load closes it.
     */
    @Override
    public void setView() {
        setAbContentView(R.layout.other_page_activity);
        mRlOtherPage = (RelativeLayout) findViewById(R.id.rl_other_page);
        showProgress("", getString(R.string.trying_to_load));
    }

    /**
     * Views are bound before the first request because response handling writes into them; then
     * page 1 of posts is requested with refreshType 0 and this activity is registered as the
     * callback for REFRESH_BROADCAST.
     */
    @Override
    public void initView() {
        initFindView();
        loadData(0, 1, mThreadCurrentPage);
        refreshReceiver = new RefreshBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter("REFRESH_BROADCAST");
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Reads the intent, finds views in the inflated header and the activity layout, wires clicks
     * and the title bar, and ends with the posts tab selected and its fragment added.
     */
    private void initFindView() {
        Intent intent = getIntent();
        mResources = getResources();
        if (intent != null) {
            mUserID = intent.getIntExtra("userid", -1);
            mUserName = intent.getStringExtra("name");
            // Comparing with the logged-in user's ID gives the first mShowType, used before any
            // profile arrives.
            if (mUserID == SparkApplication.getInstance().getLoginUser(this).id) {
                mShowType = 1;
            } else {
                mShowType = 2;
            }
        }
        myScrollView = (XScrollView) findViewById(R.id.myScrollView);
        myScrollView.setOnScrollListener1(this);
        myScrollView.setPullRefreshEnable(false);
        myScrollView.setPullLoadEnable(true);
        myScrollView.setIXScrollViewListener(this);
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullRefreshView.setOnFooterLoadListener(this);
        mPullRefreshView.setOnHeaderRefreshListener(this);
        mPullRefreshView.setLoadMoreEnable(false);
        // Each layout pass re-checks the sticky bar against the current scroll, so it stays right
        // when sizes change without a scroll.
        mPullRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScroll1(myScrollView.getScrollY());
                    }
                });
        // The header is inflated separately and placed in the scroll view by setView below, so its
        // views are found through content, not the activity.
        View content = LayoutInflater.from(OtherPageActivity.this).inflate(
                R.layout.onther_page_content, null);
        if (content != null) {
            mIvUserHead = (FilterImageView) content.findViewById(R.id.iv_user_head);
            mIvUserHead.setOnClickListener(this);
            mTvGrade = (TextView) content.findViewById(R.id.tv_grade);
            mLlAttention = (RelativeLayout) content.findViewById(R.id.ll_attention);
            mLlFans = (RelativeLayout) content.findViewById(R.id.ll_fans);
            mTvFocusCount = (TextView) content.findViewById(R.id.text_focus_count);
            mTvFansCount = (TextView) content.findViewById(R.id.text_fans_count);
            mBtEditInfo = (Button) content.findViewById(R.id.bt_edit_info);
            mTvUserSignature = (TextView) content.findViewById(R.id.tv_user_signature);
            mLlButtton = (LinearLayout) content.findViewById(R.id.ll_button);
            mLlAddAttention = (RelativeLayout) content.findViewById(R.id.ll_add_attention);
            mIvPlus = (ImageView) content.findViewById(R.id.iv_plus);
            mTvAttention = (TextView) content.findViewById(R.id.tv_attention);
            mLlPrivateLetter = (RelativeLayout) content.findViewById(R.id.ll_private_letter);
            mPersonalInformation = (RelativeLayout) content.findViewById(R.id.ll_personal_information);
            mTvUserName = (TextView) content.findViewById(R.id.tv_user_name);
            mTvTopicSum = (TextView) content.findViewById(R.id.tv_topic_sum);
            mTvEssenceNum = (TextView) content.findViewById(R.id.tv_essence_num);
            mTvIncludedNum = (TextView) content.findViewById(R.id.tv_topics_included_count);
            mTvIncludedFocusNum = (TextView) content.findViewById(R.id.tv_focus_included_count);
            mRlEssential = (RelativeLayout) content.findViewById(R.id.rl_essential);
            mRlTopicsIncluded = (RelativeLayout) content.findViewById(R.id.rl_topics_included);
            mRlFocusIncluded = (RelativeLayout) content.findViewById(R.id.rl_focus_included);
            mRlEssential.setOnClickListener(this);
            mRlTopicsIncluded.setOnClickListener(this);
            mRlFocusIncluded.setOnClickListener(this);

            rl_user_topic = (RelativeLayout) content.findViewById(R.id.rl_user_topic);
            rl_user_pic = (RelativeLayout) content.findViewById(R.id.rl_user_pic);
            rl_user_video = (RelativeLayout) content.findViewById(R.id.rl_user_video);
            tv_user_topic = (TextView) content.findViewById(R.id.tv_user_topic);
            tv_user_pic = (TextView) content.findViewById(R.id.tv_user_pic);
            tv_user_video = (TextView) content.findViewById(R.id.tv_user_video);

        }

        bottom_post_line = (RelativeLayout) findViewById(R.id.bottom_post_line);
        bottom_photo_line = (RelativeLayout) findViewById(R.id.bottom_photo_line);
        bottom_video_line = (RelativeLayout) findViewById(R.id.bottom_video_line);
        bottom_post_line_text = (TextView) findViewById(R.id.bottom_post_line_text);
        bottom_photo_line_text = (TextView) findViewById(R.id.bottom_photo_line_text);
        bottom_video_line_text = (TextView) findViewById(R.id.bottom_video_line_text);


        // Every clickable header row and both tab bars route to onClick.
        mLlAttention.setOnClickListener(this);
        mLlFans.setOnClickListener(this);
        mBtEditInfo.setOnClickListener(this);
        mLlAddAttention.setOnClickListener(this);
        mLlPrivateLetter.setOnClickListener(this);
        mPersonalInformation.setOnClickListener(this);
        rl_user_topic.setOnClickListener(this);
        rl_user_pic.setOnClickListener(this);
        rl_user_video.setOnClickListener(this);
        bottom_post_line.setOnClickListener(this);
        bottom_photo_line.setOnClickListener(this);
        bottom_video_line.setOnClickListener(this);

        bottom_parent = (LinearLayout) findViewById(R.id.bottom_parent);

        initTitleBar(mUserName, null);
        // The report action is added only for other users and opens WebActivity at getReportUrl.
        if (mUserID != SparkApplication.getInstance().getLoginUser(OtherPageActivity.this).id) {
            initTitleBarRightBlueText(R.string.report, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherPageActivity.this, WebActivity.class);
                    intent.putExtra("url",
                            SparkUtil.getReportUrl(OtherPageActivity.this));
                    startActivity(intent);
                }
            });
        }

        mLlBar = (LinearLayout) content.findViewById(R.id.ll_bar);

        myScrollView.setView(content);
        mImageLoader = VolleyUtil.getInstance(OtherPageActivity.this).getImageLoader();
        // Sets first visibility from the intent-derived mShowType, before the profile arrives.
        viewControl();

        postLineSelected();
        initFragments();
    }

    /**
     * On RESULT_OK all paging is reset and mUser cleared, then page 1 of posts and the header
     * reload; photos and videos reload on their next tab visit since their totals are -1 again.
     * Other results are ignored.
     */
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        if (arg1 == Activity.RESULT_OK) {
            mThreadPageTotal = 0;
            mThreadCurrentPage = 1;
            mPhotoPageTotal = -1;
            mPhotoCurrentPage = 1;
            mVideoPageTotal = -1;
            mVideoCurrentPage = 1;
            mUser = null;
            showProgress("", getString(R.string.trying_to_load));
            loadData(0, 1, mThreadCurrentPage);
        }
    }

    @Override
    public void refresh(TopicListItem item) {
        mPostFragment.refreshItem(item);
    }

    @Override
    public void refresh(User user) {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Only the current tab's paging is reset, and mUser is cleared so the header refreshes
        // too; the tab index plus one is the type, e.g. the videos tab 2 requests type 3 page 1
        // with refreshType 1.
        switch (mCurrentTabIndex) {
            case 0:
                mThreadPageTotal = 0;
                mThreadCurrentPage = 1;
                break;
            case 1:
                mPhotoPageTotal = -1;
                mPhotoCurrentPage = 1;
                break;
            case 2:
                mVideoPageTotal = -1;
                mVideoCurrentPage = 1;
                break;
            default:
                break;
        }
        mUser = null;
        loadData(1, mCurrentTabIndex + 1, 1);
    }

    @Override
    public void refresh(Integer nType) {
    }

    /**
     * Pull refresh is off on the scroll view in initFindView; header refreshes come through
     * onHeaderRefresh.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * The scroll view's pull-load lands here and pages the current tab.
     */
    @Override
    public void onLoadMore() {
        handleOnLoad();
    }

    private void onLoad() {
        myScrollView.stopLoadMore();
    }

    /**
     * Picks the footer owner for the newly shown tab: a current page at or beyond the total gives
     * startLoadAnim. The photos tab before its first load has page 1 and total -1, so 1 >= -1
     * starts it, and loadData's page-1 call closes it again.
     */
    private void changeLoadAnim() {
        switch (mCurrentTabIndex) {
            case 0:
                if (mThreadCurrentPage >= mThreadPageTotal) {
                    startLoadAnim();
                } else {
                    closeLoadAnim();
                }
                break;
            case 1:
                if (mPhotoCurrentPage >= mPhotoPageTotal) {
                    startLoadAnim();
                } else {
                    closeLoadAnim();
                }
                break;
            case 2:
                if (mVideoCurrentPage >= mVideoPageTotal) {
                    startLoadAnim();
                } else {
                    closeLoadAnim();
                }
                break;
            default:
                break;
        }
    }

    /**
     * PullToRefreshView's footer off and the scroll view's pull-load on, so pulls reach onLoadMore
     * and fetch pages.
     */
    private void closeLoadAnim() {
        mPullRefreshView.setLoadMoreEnable(false);
        myScrollView.setPullLoadEnable(true);
    }

    /**
     * The reverse of closeLoadAnim: pulls reach onFooterLoad, which fetches nothing.
     */
    private void startLoadAnim() {
        mPullRefreshView.setLoadMoreEnable(true);
        myScrollView.setPullLoadEnable(false);
    }

    /**
     * Sends no request; it ends the footer gesture and shows the load_more_tips toast.
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        mPullRefreshView.onFooterLoadFinish();
        AbToastUtil.showToast(OtherPageActivity.this, R.string.load_more_tips);
    }
}
