/*
 * Shows a user's photo album as a grid and opens a full-screen viewer when a cell is tapped.
 * onCreateView inflates the layout, then initView binds the views and the click handler, and
 * initData creates the empty list and its adapter. The same mList object is shared by the adapter
 * and the click handler, so refreshData changes it in place rather than replacing it. The host
 * pushes server JSON through refreshData, which must run after onCreateView because nodata_tips
 * and mList are set there.
 */
package com.branovo.spark.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.branovo.spark.R;
import com.branovo.spark.activity.ShowBigImageActivity;
import com.branovo.spark.adapter.UserPhotoGridAdapter;
import com.branovo.spark.model.ImageModel;
import com.branovo.spark.model.UserPhoto;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.view.SparkGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * @Title: UserPhotoFragment.java
 * @Description: 个人主页相册Fragment
 */
public class UserPhotoFragment extends Fragment
{
    private TextView     nodata_tips;
    private SparkGridView mGridView; //展示GridView,
    private List<UserPhoto> mList;

    private UserPhotoGridAdapter mAdapter;

    public UserPhotoFragment()
    {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No parent is passed, so the inflated root is not attached here; the returned view is
        // attached by the fragment manager.
        View root_View = inflater.inflate(R.layout.user_photo_fragment, null);
        initView(root_View);
        // Must follow initView because it sets the adapter on the grid that initView looked up.
        initData();
        return root_View;
    }

    //获取到控件
    private void initView(View root_view)
    {
        nodata_tips = (TextView) root_view.findViewById(R.id.nodata_tips);
        mGridView = (SparkGridView) root_view.findViewById(R.id.sg_user_photo);
        // The grid stays unfocusable until refreshData receives data and enables focus.
        mGridView.setFocusable(false);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                Intent intent = new Intent(getActivity(), ShowBigImageActivity.class);
                List<ImageModel> list_Image = new ArrayList<ImageModel>();
                // Every photo is sent, not just the tapped one, so the viewer can page; arg2
                // indexes this list in mList order, e.g. the third cell sends position 2.
                for (UserPhoto userPhoto : mList)
                {
                    list_Image.add(userPhoto.image);
                }
                String listJson = JsonUtil.toJson(list_Image);
                intent.putExtra("list", listJson);
                intent.putExtra("position", arg2);
                startActivity(intent);
            }
        });
    }

    private void initData()
    {
        mList = new ArrayList<UserPhoto>();
        mAdapter = new UserPhotoGridAdapter(getActivity(), mList);
        mGridView.setAdapter(mAdapter);
    }

    public void refreshData(boolean isClear, JSONArray jsonArray, int tips)
    {
        // The anonymous TypeToken subclass keeps the List<UserPhoto> generic type so the JSON
        // array parses into UserPhoto objects.
        List<UserPhoto> tempList = JsonUtil.fromJson(jsonArray.toString(), new TypeToken<List<UserPhoto>>()
        {
        });
        // Passing true replaces the content and false appends to it; e.g. 10 shown plus 5 parsed
        // with false gives 15.
        if (isClear)
        {
            mList.clear();
        }
        mList.addAll(tempList);
        // The check runs after merging, so appending an empty page to a non-empty list keeps the
        // tips hidden.
        if (mList.size() <= 0)
        {
            nodata_tips.setVisibility(View.VISIBLE);
            // A value of 1 selects the first-person text; any other value shows the text for
            // another user.
            if (tips == 1)
            {
                nodata_tips.setText("您的相册还是空的。");
            } else
            {
                nodata_tips.setText("TA的相册是空的。");
            }
        } else
        {
            nodata_tips.setVisibility(View.GONE);
        }
        if (mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        }
        mGridView.setFocusable(true);
    }
}
