/*
 * Binds a shared list of saved drafts to swipeable list rows, showing each draft's title,
 * description, date and a status badge chosen from show_type. Pending and failed rows have a
 * delete button; after the user confirms, it removes the draft from SparkDB and from the backing
 * list. Failed rows also offer a resend action that, after confirmation, runs checkDrafts.
 * checkDrafts parses the draft's stored post JSON and stops with a toast when an edited image or
 * video entry is unusable. Otherwise it starts SparkUploadService with the draft id and switches
 * the row to the uploading state.
 */
package com.branovo.spark.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.spark.fragment.AbAlertDialogFragment;
import com.spark.util.AbDialogUtil;
import com.spark.util.AbToastUtil;
import com.branovo.spark.R;
import com.branovo.spark.db.SparkDB;
import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.PostEdit;
import com.branovo.spark.service.SparkUploadService;
import com.branovo.spark.util.FileUtils;
import com.branovo.spark.util.JsonUtil;
import com.branovo.spark.view.SwipeListView;

import java.util.List;

public class DraftsAdapter extends BaseAdapter {

	private Context mContext;
	private List<DraftsModel> mList;
	private SwipeListView mSwipeListView;
	private SparkDB mSparkDB;
	
	/**
	 * The list is kept by reference, so every removal made here also changes the caller's list;
	 * aSwipeListView may be null and is checked before each use.
	 */
	public DraftsAdapter(Context mContext, List<DraftsModel> mList,SparkDB aSparkDB,SwipeListView aSwipeListView) {
		this.mContext = mContext;
		this.mList = mList;
		mSwipeListView = aSwipeListView;
		mSparkDB = aSparkDB;
	}

	/**
	 * An index at or beyond the size is ignored without refreshing, but a negative index still
	 * reaches List.remove and throws.
	 */
	public void remove(int position) {
		if (position < mList.size()) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the first element equal to item by equals and refreshes only when contains found a
	 * match.
	 */
	public void remove(String item) {
		if (mList.contains(item)) {
			mList.remove(item);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The model is read before inflation so the click listeners below can capture it as a
		// final local.
		final DraftsModel draftsModel =  mList.get(position);
		// Only new rows are inflated and have their child views cached in a ViewHolder on the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.drafts_list_item, null);
			holder = new ViewHolder();
			holder.deleteBtn = (Button) convertView
					.findViewById(R.id.recent_del_btn);
			holder.tv_drafts_title = (TextView) convertView
					.findViewById(R.id.tv_drafts_title);
			holder.tv_description = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_again_send = (TextView) convertView.findViewById(R.id.tv_again_send);
			holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
			holder.rl_parent = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_drafts_title.setText("标题:"+draftsModel.title);
		String content = draftsModel.description;
		// The empty case still sets text so a recycled row cannot keep the previous draft's
		// description; a null description would throw here.
		if (content.length()>0) {
			holder.tv_description.setText(content);
		} else {
			holder.tv_description.setText("");
		}
		
		// 0 and 2 render as pending, 1 as uploading with no arrow or delete button, and 3 as
		// failed with a resend action; any other value leaves the badge and visibilities as the
		// recycled row had them.
		switch (draftsModel.show_type) {
		case 0:// 待发布
		case 2:
			holder.tv_type.setBackgroundResource(R.drawable.wait);
			holder.tv_type.setText("待发布");
			// Resend must be hidden explicitly because a recycled row that last showed a failed
			// draft would otherwise keep it visible.
			holder.tv_again_send.setVisibility(View.GONE);
			holder.iv_arrow.setVisibility(View.VISIBLE);
			holder.deleteBtn.setVisibility(View.VISIBLE);
			break;

		case 1://上传中
			holder.tv_type.setBackgroundResource(R.drawable.loading);
			holder.tv_type.setText("上传中");
			holder.tv_again_send.setVisibility(View.GONE);
			holder.iv_arrow.setVisibility(View.GONE);
			holder.deleteBtn.setVisibility(View.GONE);
			break;
		case 3://上传失败
			holder.tv_type.setBackgroundResource(R.drawable.fail);
			holder.tv_type.setText("上传失败");
			holder.tv_again_send.setVisibility(View.VISIBLE);
			holder.iv_arrow.setVisibility(View.VISIBLE);
			holder.deleteBtn.setVisibility(View.VISIBLE);
			holder.tv_again_send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(mContext)
					.setMessage("您确定要发布这篇草稿吗?")
					.setPositiveButton("是", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							checkDrafts(draftsModel);
						}
						
					}).setNegativeButton("否", new DialogInterface.OnClickListener(){
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
				}
			});
			break;
		default:
			break;
		}
		
		holder.tv_time.setText(draftsModel.date);
		// Rebound on every getView so the listener captures this row's model and position rather
		// than the recycled row's.
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.showAlertDialog(mContext, "","您确定删除吗?", new AbAlertDialogFragment.AbDialogOnClickListener(){

					@Override
					public void onPositiveClick() {
						// The database row goes first, then the list entry at the captured
						// position; both confirm and cancel close any swiped-open row.
						mSparkDB.delDrafts(draftsModel.drafts_id);
						mList.remove(position);
						notifyDataSetChanged();
						if(mSwipeListView!=null){
							mSwipeListView.closeOpenedItems();
						}
					}

					@Override
					public void onNegativeClick() {
						if(mSwipeListView!=null){
							mSwipeListView.closeOpenedItems();
						}
					}
		            
		        });
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tv_drafts_title;
		public TextView tv_time;
		public TextView tv_type;
		public Button deleteBtn;
		public TextView tv_description;
		public TextView tv_again_send;
		public ImageView iv_arrow;
		public RelativeLayout rl_parent;
	}
	
	/**
	 * Only a non-empty postJson can be published; an empty one goes straight to the error toast.
	 */
	private void checkDrafts(DraftsModel aDraftsModel){
		if(aDraftsModel.postJson.length()>0){
			List<PostEdit> postEdits = JsonUtil.fromJson(aDraftsModel.postJson, new TypeToken<List<PostEdit>>(){});
			// The loop stops at the first bad entry: for entries [text, edited image whose file is
			// gone], the second sets type 4, shows the toast and returns, so no upload starts.
			for(int i=0;i<postEdits.size();i++){
				PostEdit pe = postEdits.get(i);
				// Entries without isEdit are never checked, whatever their type.
				if(pe.isEdit){
					// type 4: the image or video has already been replaced by text
					if(pe.type == 4){
						AbToastUtil.showToastLong(mContext, "帖子中存在图片或视频无法获取，\n请确认是否已在本地删除");
						return;
					}else{
						// type 2/3: image or video whose local file must still exist
						if((pe.type==2 || pe.type==3)&&!FileUtils.isFileExists(pe.srcUrl)){
							pe.type = 4;
							AbToastUtil.showToastLong(mContext, "帖子中存在图片或视频无法获取，\n请确认是否已在本地删除");
							return;
						}
					}
				}
			}

			// Only the draft id is passed to the service.
			Intent intent =  new Intent(mContext,SparkUploadService.class);                                
			intent.putExtra("drafts_id", aDraftsModel.drafts_id);
			mContext.startService(intent);
			// Setting show_type to 1 in memory makes the row redraw at once as uploading, with the
			// delete button and arrow hidden.
			aDraftsModel.show_type = 1;
			notifyDataSetChanged();
		}else{
			AbToastUtil.showToastLong(mContext, "帖子中存在图片或视频无法获取，\n请确认是否已在本地删除");
		}
		
	}

}
