/*
 * Shows server rankings as an expandable list: each group is one ranking and its children are
 * post, user or interest entries. getData posts the current range to "home/rank/" and parses the
 * reply into the type and range options and into parallel group and child lists, which RankAdapter
 * reads along with the rank badges. Tapping screen_line opens RankRightActivity with those
 * options; its result sets type and range and triggers a new fetch. Pulling the header down
 * fetches again, while footer loading is turned off.
 */
package com.branovo.spark.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.spark.http.AbStringHttpResponseListener;
import com.spark.util.AbToastUtil;
import com.spark.util.StringUtil;
import com.spark.view.pullview.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;
import com.branovo.spark.R;
import com.branovo.spark.SparkApplication;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.InterestListActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.activity.RankRightActivity;
import com.branovo.spark.adapter.RankAdapter;
import com.branovo.spark.model.InterestRankItem;
import com.branovo.spark.model.PostRankItem;
import com.branovo.spark.model.RankItem;
import com.branovo.spark.model.RankRangeItem;
import com.branovo.spark.model.RankTypeItem;
import com.branovo.spark.model.UserRankItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankListFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener {
	/**
	 * One RankItem per ranking, in response order; index i matches index i of cList.
	 */
	private List<RankItem> gList = new ArrayList<RankItem>();
	/**
	 * Child list per group, kept as raw List because the element class depends on the group
	 * (InterestRankItem, PostRankItem or UserRankItem).
	 */
	private List<List> cList = new ArrayList<List>();
	/**
	 * Ten rank-number badges, num_1 to num_10, filled once in initData and handed to the adapter.
	 */
	private List<Drawable> dList = new ArrayList<Drawable>();
	/**
	 * Picker options from the last reply; they are replaced only when the server sends a non-empty
	 * list, otherwise the earlier options stay.
	 */
	private List<RankTypeItem> mRankTypeList = new ArrayList<RankTypeItem>();
	private List<RankRangeItem> mRankRangeList = new ArrayList<RankRangeItem>();
	private RankAdapter adapter;
	/**
	 * Sent as the "range" request parameter; starts at 1 and is updated from the picker result.
	 */
	private int range = 1;
	/**
	 * Only used to scroll to group index type after a load; the request itself carries range only.
	 */
	private int type = 0;
	private ExpandableListView mExpandableListView;
	/**
	 * Reused for every request; only "range" is written, so each call overwrites the previous
	 * value.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private ProgressDialog mProgressDialog;
	private PullToRefreshView mPullToRefreshView;
	private ProgressBar progress;
	/**
	 * Extra keys used both for the intent sent to the picker and for reading its result.
	 */
	public static final String RANK_TYPELIST_KEY = "RANKTYPELIST_KEY";
	public static final String RANK_RANGELIST_KEY = "RANK_RANGELIST_KEY";
	public static final String RANGE_KEY = "RANGE_KEY";
	public static final String TYPE_KEY = "TYPE_KEY";
	private RelativeLayout screen_line;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranklist_fragment, null);
		mExpandableListView = (ExpandableListView) view.findViewById(R.id.el_ranklist);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		screen_line = (RelativeLayout) view.findViewById(R.id.screen_line);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.mPullToRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setLoadMoreEnable(false); // 保持底部不可见
		screen_line.setOnClickListener(this);
		// Spinner for the first load; onFinish hides it.
		progress.setVisibility(View.VISIBLE);
		// initData runs first so the badges and click listeners exist before the adapter is built.
		initData();
		getData();
		return view;
	}

	private void getData() {
		map.put("range", range);
		// Skips the request when the fragment is not attached, since the callbacks use getActivity
		// and views.
		if (isAdded())
			SparkApplication.getInstance().httpRequest("home/rank/", map, new AbStringHttpResponseListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {
					// Runs after success and failure alike, clearing the first-load bar, the
					// picker's query dialog and the pull-down indicator together.
					progress.setVisibility(View.GONE);
					hideProgress();
					mPullToRefreshView.onHeaderRefreshFinish();
				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					AbToastUtil.showToast(getActivity(), content);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					try {
						String strResult = SparkUtil.checkResponse(content);
						// A null checked response skips all parsing without a message.
						if (strResult != null) {
							JSONObject jsonResult = new JSONObject(strResult);
							int code = jsonResult.getInt("code");
							// Code 1 means success; any other code goes to checkCode.
							if (code == 1) {
								JSONObject jsonBody = jsonResult.getJSONObject("body");
								JSONObject jsonRank = jsonBody.getJSONObject("rank");
								JSONObject jsonType = jsonBody.getJSONObject("type");
								JSONArray jsonTypeList = jsonType.getJSONArray("list");
								List<RankTypeItem> rtlist = JsonUtil.fromJson(jsonTypeList.toString(),
										new TypeToken<List<RankTypeItem>>() {
										});
								if (rtlist != null && rtlist.size() > 0) {
									mRankTypeList.clear();
									mRankTypeList.addAll(rtlist);
								}
								JSONObject jsonRange = jsonBody.getJSONObject("range");
								JSONArray jsonRangeList = jsonRange.getJSONArray("list");
								List<RankRangeItem> rList = JsonUtil.fromJson(jsonRangeList.toString(),
										new TypeToken<List<RankRangeItem>>() {
										});
								if (rList != null && rList.size() > 0) {
									mRankRangeList.clear();
									mRankRangeList.addAll(rList);
								}

								JSONArray jsonList = jsonRank.getJSONArray("list");
								// An empty rank list leaves the groups already on screen
								// unchanged.
								if (jsonList != null && jsonList.length() > 0) {
									cList.clear();
									gList.clear();
									for (int i = 0; i < jsonList.length(); i++) {
										JSONObject jsonRankItem = jsonList.getJSONObject(i);
										JSONArray interestArray = jsonRankItem.getJSONArray("interest");
										JSONArray threadArray = jsonRankItem.getJSONArray("thread");
										JSONArray userArray = jsonRankItem.getJSONArray("user");
										// Of the three arrays, the first non-empty one in the
										// order interest, thread, user sets the child type; for
										// example interest [] and thread with 3 items gives a
										// PostRankItem list.
										if (interestArray.length() > 0) {
											List<InterestRankItem> list = JsonUtil.fromJson(interestArray.toString(),
													new TypeToken<List<InterestRankItem>>() {
													});
											cList.add(list);
										} else if (threadArray.length() > 0) {
											List<PostRankItem> list = JsonUtil.fromJson(threadArray.toString(),
													new TypeToken<List<PostRankItem>>() {
													});
											cList.add(list);
										} else if (userArray.length() > 0) {
											List<UserRankItem> list = JsonUtil.fromJson(userArray.toString(),
													new TypeToken<List<UserRankItem>>() {
													});
											cList.add(list);
										} else {
											// With all three arrays empty the empty user array is
											// parsed, so each group still adds exactly one cList
											// entry and the two lists stay aligned.
											List<UserRankItem> list = JsonUtil.fromJson(userArray.toString(),
													new TypeToken<List<UserRankItem>>() {
													});
											cList.add(list);
										}

										RankItem rankItem = new RankItem();
										rankItem.id = jsonRankItem.getInt("id");
										rankItem.title = jsonRankItem.getString("name");
										// Group type picks the child click target: 1 post, 2 user,
										// 3 interest.
										rankItem.type = jsonRankItem.getInt("type");
										gList.add(rankItem);
									}

									// The adapter is built once over these same list objects;
									// later loads change them in place and then notify it.
									if (adapter == null) {
										adapter = new RankAdapter(getActivity(), gList, cList, dList);
									}
									mExpandableListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									// Every group is opened, and because group clicks are consumed
									// they stay open.
									for (int i = 0; i < gList.size(); i++) {
										mExpandableListView.expandGroup(i);
									}
								}
								// Scrolls to the group at index type; for example a picked type of
								// 2 selects the third group.
								if (gList != null && gList.size() > 0)
									mExpandableListView.setSelectedGroup(type);

							} else
								SparkApplication.getInstance().checkCode(code);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing key or a wrong value type in the reply ends here with a toast.
						AbToastUtil.showToast(getActivity(), "获取数据失败，请稍后重试");
					}
				}
			});
	}

	private void initData() {
		dList.add(getResources().getDrawable(R.drawable.num_1));
		dList.add(getResources().getDrawable(R.drawable.num_2));
		dList.add(getResources().getDrawable(R.drawable.num_3));
		dList.add(getResources().getDrawable(R.drawable.num_4));
		dList.add(getResources().getDrawable(R.drawable.num_5));
		dList.add(getResources().getDrawable(R.drawable.num_6));
		dList.add(getResources().getDrawable(R.drawable.num_7));
		dList.add(getResources().getDrawable(R.drawable.num_8));
		dList.add(getResources().getDrawable(R.drawable.num_9));
		dList.add(getResources().getDrawable(R.drawable.num_10));

		// Returning true consumes the click, so groups cannot be collapsed.
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// 一级目录不可点击
				return true;
			}
		});

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// The cast of each child relies on the group type matching the child list built
				// for it in getData.
				RankItem item = (RankItem) adapter.getGroup(groupPosition);
				if (item != null) {
					if (item.type == 1) {// 帖子排行榜
						PostRankItem childItem = (PostRankItem) adapter.getChild(groupPosition, childPosition);
						if (childItem != null) {
							Intent intent = new Intent(getActivity(), FinalPagePostActivity.class);
							intent.putExtra("threadid", childItem.id);
							startActivity(intent);
						}
					} else if (item.type == 2) {// 用户排行榜
						UserRankItem childItem = (UserRankItem) adapter.getChild(groupPosition, childPosition);
						if (childItem != null) {
							Intent intent = new Intent(getActivity(), OtherPageActivity.class);
							intent.putExtra("userid", childItem.id);
							intent.putExtra("name", childItem.name);
							startActivity(intent);
						}
					} else if (item.type == 3) {// 兴趣排行榜
						InterestRankItem childItem = (InterestRankItem) adapter.getChild(groupPosition, childPosition);
						Intent intent = new Intent(getActivity(), InterestListActivity.class);
						intent.putExtra("interestid", childItem.id);
						intent.putExtra("INTEREST_NAME", childItem.name);
						startActivity(intent);
					}
				}

				// Returning false leaves the child click unconsumed after starting the activity.
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.screen_line:
			// The picker only opens once a successful load has supplied type options.
			if (mRankTypeList.size() == 0) {
				return;
			}
			Intent intent = new Intent(getActivity(), RankRightActivity.class);
			intent.putExtra(RANK_TYPELIST_KEY, (Serializable) mRankTypeList);
			intent.putExtra(RANK_RANGELIST_KEY, (Serializable) mRankRangeList);
			intent.putExtra(RANGE_KEY, range);
			intent.putExtra(TYPE_KEY, type);
			// Request code 111 is matched in onActivityResult; disabling screen_line blocks a
			// second launch until a result arrives.
			startActivityForResult(intent, 111);
			screen_line.setClickable(false);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if (data != null) {
				// Defaults match the fields' starting values when the extras are absent.
				type = data.getIntExtra(TYPE_KEY, 0);
				range = data.getIntExtra(RANGE_KEY, 1);
				showProgress("", "努力查询中...", 0);
				getData();
			}
		}
		// Re-enabled for every result, including a cancel with no data.
		screen_line.setClickable(true);
	}

	/**
	 * One dialog is created and reused; theme above 0 selects a style, and an empty title keeps
	 * the previous title.
	 */
	public ProgressDialog showProgress(String title, String message, int theme) {
		if (mProgressDialog == null) {
			if (theme > 0) {
				mProgressDialog = new ProgressDialog(getActivity(), theme);
			} else {
				mProgressDialog = new ProgressDialog(getActivity());
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			// The window feature is requested before the first show.
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// 设置ProgressDialog 的进度条是否不明确
			mProgressDialog.setIndeterminate(true);

		}

		if (!StringUtil.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();

		return mProgressDialog;
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Refetches only after a first load has built the adapter.
	 */
	public void refreshData() {
		if (adapter != null) {
			getData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start for analytics, paired with the page end in onPause.
		MobclickAgent.onPageStart("RankPage"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RankPage");
	}

	@Override
	public void onFooterLoad(PullToRefreshView view) {
		// Ends the footer load at once; there is no paging.
		mPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Fetches the same range again; onFinish stops the refresh indicator.
		getData();
	}
}
