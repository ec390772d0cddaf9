/*
 * Shows a user's videos in a two-column grid by reusing the photo layout and the photo grid
 * adapter. No click handler is set, so tapping a cell does nothing here. refreshData uses the same
 * replace-or-append and empty-text logic as the photo album. It calls the adapter without a null
 * check, so it must be called after onCreateView.
 */
package com.branovo.spark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.branovo.spark.R;
import com.branovo.spark.adapter.UserPhotoGridAdapter;
import com.branovo.spark.model.UserPhoto;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.view.SparkGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Title: UserVideoFragment.java
 * @Description: 个人主页视频数Fragment
 */
public class UserVideoFragment extends Fragment
{
    private TextView     nodata_tips;
    private SparkGridView mGridView; //展示GridView,
    private List<UserPhoto> mList;

    private UserPhotoGridAdapter mAdapter;

    public UserVideoFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root_View = inflater.inflate(R.layout.user_photo_fragment, null);
        initView(root_View);
        initData();
        return root_View;
    }

    //获取到控件
    private void initView(View root_view)
    {
        nodata_tips = (TextView) root_view.findViewById(R.id.nodata_tips);
        mGridView = (SparkGridView) root_view.findViewById(R.id.sg_user_photo);
        mGridView.setFocusable(false);
        // Videos use two columns, whereas the shared photo layout supplies the photo grid's own
        // column count.
        mGridView.setNumColumns(2);
    }

    private void initData()
    {
        mList = new ArrayList<UserPhoto>();
        // The extra false argument is the only difference from how the photo album builds this
        // adapter.
        mAdapter = new UserPhotoGridAdapter(getActivity(), mList, false);
        mGridView.setAdapter(mAdapter);
    }

    public void refreshData(boolean isClear, JSONArray jsonArray, int tips)
    {
        List<UserPhoto> tempList = JsonUtil.fromJson(jsonArray.toString(), new TypeToken<List<UserPhoto>>()
        {
        });
        if (isClear)
        {
            mList.clear();
        }
        mList.addAll(tempList);
        // The check runs after merging, so appending an empty page keeps existing videos visible
        // and the tips hidden.
        if (mList.size() <= 0)
        {
            nodata_tips.setVisibility(View.VISIBLE);
            if (tips == 1)
            {
                nodata_tips.setText("您没有上传过视频。");
            } else
            {
                nodata_tips.setText("TA没有上传过视频。");
            }
        } else
        {
            nodata_tips.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
