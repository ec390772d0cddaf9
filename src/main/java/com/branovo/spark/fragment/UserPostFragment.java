/*
 * Lists a user's posts and opens a post's detail screen for a result when a row is tapped.
 * initView looks up the views and then calls initData, which wires the shared mList into the
 * adapter and sets the click handler. refreshData parses a page of JSON, replaces or appends it,
 * toggles the empty-state text, recalculates the list height and then signals the caller's
 * Handler. refreshItem lets the host push one updated post back into the same list and adapter.
 */
package com.branovo.spark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.adapter.TopicListAdapter;
import com.branovo.spark.model.TopicListItem;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.util.SparkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserPostFragment extends Fragment
{
    private TextView     nodata_tips;
    private ListView     mListView; //展示ListView

    /**
     * Request code passed with startActivityForResult when a post is opened, so the returning
     * result can be matched to this screen.
     */
    public static final int RESULTREFRESH = 100; //返回刷新此条帖子
    private TopicListAdapter mAdapter;
    private List<TopicListItem> mList;

    public UserPostFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root_View = inflater.inflate(R.layout.user_post_fragment, null);
        initView(root_View);
        return root_View;
    }

    // 获取到控件
    private void initView(View root_view)
    {
        nodata_tips = (TextView) root_view.findViewById(R.id.nodata_tips);
        mListView = (ListView) root_view.findViewById(R.id.lv_topic);
        mListView.setFocusable(false);
        // Called only after both views are found, because it sets the adapter and listener on
        // mListView.
        initData();
    }

    private void initData()
    {
        mList = new ArrayList<TopicListItem>();
        mAdapter = new TopicListAdapter(getActivity(), false, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                Intent intent = new Intent(getActivity(), FinalPagePostActivity.class);
                // arg2 indexes mList directly, which matches the row order because the adapter
                // wraps this same list.
                intent.putExtra("threadid", mList.get(arg2).id);
                startActivityForResult(intent, RESULTREFRESH);
            }
        });
    }

    public void refreshData(boolean isClear, Handler handler, JSONArray jsonArray, int tips)
    {
        List<TopicListItem> tempList = JsonUtil.fromJson(jsonArray.toString(), new TypeToken<List<TopicListItem>>()
        {
        });
        if (isClear)
        {
            mList.clear();
        }
        mList.addAll(tempList);
        // The emptiness test uses the merged list, so tips show only when nothing at all is
        // listed.
        if (mList.size() <= 0)
        {

            nodata_tips.setVisibility(View.VISIBLE);
            if (tips == 1)
            {
                nodata_tips.setText("您目前没有发布过帖子。");
            } else
            {
                nodata_tips.setText("TA没有发布过帖子。");
            }
        } else
        {
            nodata_tips.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
        // 重新计算listview的高度
        SparkUtil.getListViewHeight(mListView);
        // Message 1 is sent last, so the handler reacts only after the list content and height are
        // updated; handler must not be null.
        handler.sendEmptyMessage(1);
    }

    public void refreshItem(TopicListItem item)
    {
        // SparkUtil receives both the list and the adapter so it can update the matching post and
        // redraw.
        SparkUtil.refreshPostItem(mList, item, mAdapter);
    }
}
