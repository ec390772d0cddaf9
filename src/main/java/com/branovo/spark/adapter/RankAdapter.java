/*
 * Drives an ExpandableListView of rankings. Each group is a RankItem whose title heads the section
 * and whose type picks how its children are read, and that group's children sit at the same index
 * in mChildList. Type 1 children are PostRankItem, type 2 UserRankItem and type 3
 * InterestRankItem. Every child row inflates one layout holding four alternative sections, and for
 * types 1 to 3 getChildView shows one of them. The first three children get a large card marked
 * with the num_1 to num_3 drawables, and later ones get a compact line whose rank icon comes from
 * the caller's drawable list. Tapping a post image or user avatar opens that post or user page.
 */
package com.branovo.spark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.branovo.spark.R;
import com.branovo.spark.activity.FinalPagePostActivity;
import com.branovo.spark.activity.OtherPageActivity;
import com.branovo.spark.model.InterestRankItem;
import com.branovo.spark.model.PostRankItem;
import com.branovo.spark.model.RankItem;
import com.branovo.spark.model.UserRankItem;
import com.branovo.spark.util.SparkUtil;
import com.branovo.spark.util.VolleyUtil;
import com.branovo.spark.view.FilterImageView;

import java.util.ArrayList;
import java.util.List;

public class RankAdapter extends BaseExpandableListAdapter{
	/**
	 * Group headers. The four-argument constructor replaces this with the caller's list, held by
	 * reference.
	 */
	private List<RankItem> mGroupList = new ArrayList<>();
	/**
	 * Raw lists of children, indexed in parallel with mGroupList: entry g holds the children of
	 * group g. Their element class must match that group's type, or the casts in getChildView
	 * throw ClassCastException.
	 */
	private List<List> mChildList = new ArrayList<>();
	private ImageLoader mImageLoader;
	/**
	 * Rank icons for compact rows, indexed directly by child position. It therefore needs an entry
	 * at every position from 3 up to the largest child count, and entries 0 to 2 are never read.
	 */
	private List<Drawable> rankIconList = new ArrayList<>();
	private Context mContext;
	
	/**
	 * Builds an adapter over the empty lists from the field initializers, with context and image
	 * loader left unset.
	 */
	public RankAdapter() {
		
	}
	
	/**
	 * Keeps references to all three lists and takes the shared Volley image loader from VolleyUtil
	 * for this context.
	 */
	public RankAdapter(Context con, List<RankItem> groupList,List<List> childList,List<Drawable> iconList) {
		mContext = con;
		mGroupList = groupList;
		mChildList = childList;
		rankIconList = iconList;
		mImageLoader = VolleyUtil.getInstance(mContext).getImageLoader();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within their group, so the same id repeats across groups;
		// hasStableIds reports false to match.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// An empty outer list stands for no data yet and yields zero without indexing. Once it has
		// entries, it must hold one per group.
		return mChildList.size() == 0 ? 0 : mChildList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ranklist_group_item, null);
			holder.top_divider = convertView.findViewById(R.id.top_divider);
			holder.titleline = (RelativeLayout) convertView.findViewById(R.id.titleline);
			holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
			holder.divider = convertView.findViewById(R.id.divider1);
			convertView.setTag(holder);
		}else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Group 0 hides both dividers and later groups show them. Both branches set visibility
		// because a recycled header may come from either kind of position.
		if (groupPosition == 0) {
			holder.top_divider.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}else {
			holder.top_divider.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		final RankItem item = mGroupList.get(groupPosition);
		if (item != null) {
			holder.title_text.setText(item.title);
		}
		return convertView;
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ranklist_child_item, null);
			holder = new ChildViewHolder();
			holder.divider123 = convertView.findViewById(R.id.divider123);
			holder.hot_line = (RelativeLayout) convertView.findViewById(R.id.hot_line);
			holder.hot_rank_num = (ImageView) convertView.findViewById(R.id.hot_rank_num);
			holder.image1 = (FilterImageView) convertView.findViewById(R.id.image1);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
			holder.tv_click_tips = (TextView) convertView.findViewById(R.id.tv_click_tips);
			holder.tv_click_num = (TextView) convertView.findViewById(R.id.tv_click_num);
			holder.interest_line = (RelativeLayout) convertView.findViewById(R.id.interest_line);
			holder.interest_rank_num = (ImageView) convertView.findViewById(R.id.interest_rank_num);
			holder.interest_title1 = (TextView) convertView.findViewById(R.id.interest_title1);
			holder.interest_text1 = (TextView) convertView.findViewById(R.id.interest_text1);
			holder.fans_line = (RelativeLayout) convertView.findViewById(R.id.fans_line);
			holder.fans_rank_num = (ImageView) convertView.findViewById(R.id.fans_rank_num);
			holder.fans_image1 = (FilterImageView) convertView.findViewById(R.id.fans_image1);
			holder.fans_name1 = (TextView) convertView.findViewById(R.id.fans_name1);
			holder.fans_num1 = (TextView) convertView.findViewById(R.id.fans_num1);
			holder.level1 = (TextView) convertView.findViewById(R.id.level1);
			holder.fans_sex1 = (ImageView) convertView.findViewById(R.id.fans_sex1);
			holder.child_line = (RelativeLayout) convertView.findViewById(R.id.child_line);
			holder.iv_child_num = (ImageView) convertView.findViewById(R.id.iv_child_num);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.sex_img = (ImageView) convertView.findViewById(R.id.sex_img);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			holder.tv_tips_num = (TextView) convertView.findViewById(R.id.tv_tips_num);
			holder.bottomdivider = convertView.findViewById(R.id.bottomdivider);
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The group's type decides which model class the child is cast to and which layout section
		// is shown.
		RankItem item = mGroupList.get(groupPosition);
		if (item.type==1) {
			final PostRankItem childItem = (PostRankItem) mChildList.get(groupPosition).get(childPosition);
			if (childItem != null) {
				// Children 0 to 2 get the large post card. Each branch sets the visibility of all
				// four sections and the divider, since the recycled row may last have shown
				// another group type or position.
				if (childPosition == 0 || childPosition == 1 || childPosition == 2) {
					holder.hot_line.setVisibility(View.VISIBLE);
					holder.interest_line.setVisibility(View.GONE);
					holder.fans_line.setVisibility(View.GONE);
					holder.child_line.setVisibility(View.GONE);
					//--------------赋值(child_item：0,1,2)
					if (childPosition == 0) {
						// The medal drawable follows the position: 0 shows num_1, 1 shows num_2
						// and 2 shows num_3.
						holder.hot_rank_num.setImageResource(R.drawable.num_1);
					}else if (childPosition == 1) {
						holder.hot_rank_num.setImageResource(R.drawable.num_2);
					}else if (childPosition == 2) {
						holder.hot_rank_num.setImageResource(R.drawable.num_3);
					}
					// The post thumbnail URL is sized to the default_142PX width and default_100PX
					// height dimensions, resolved on each bind of this branch.
					String imageUrl = SparkUtil.getFixedSizeUrl(childItem.image, mContext.getResources().getDimensionPixelSize(R.dimen.default_142PX), mContext.getResources().getDimensionPixelSize(R.dimen.default_100PX));
					holder.image1.setTag(imageUrl);
					holder.image1.setErrorImageResId(R.drawable.default_post_32);
					holder.image1.setDefaultImageResId(R.drawable.default_post_32);
					
					holder.image1.setImageUrl(imageUrl, mImageLoader);
					// Set again on each bind so the captured childItem is the post this row now
					// shows.
					holder.image1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,FinalPagePostActivity.class);
							intent.putExtra("threadid", childItem.id);
							mContext.startActivity(intent);
						}
					});
					
					holder.tv_title.setText(childItem.title);
					holder.tv_user_name.setText(childItem.user.name);
					// In the card, label and count sit in separate views, with the label ending in
					// a full-width colon.
					holder.tv_click_tips.setText(childItem.rankcountname+"：");
					holder.tv_click_num.setText(childItem.rankcount);
					
					holder.divider123.setVisibility(View.VISIBLE);
				}else {
					// Children from position 3 on use the compact line, and sex_img is hidden for
					// post rows. The number icon is taken from rankIconList at the same position,
					// e.g. child 5 shows rankIconList.get(5).
					holder.divider123.setVisibility(View.GONE);
					holder.hot_line.setVisibility(View.GONE);
					holder.interest_line.setVisibility(View.GONE);
					holder.fans_line.setVisibility(View.GONE);
					holder.child_line.setVisibility(View.VISIBLE);
					
					holder.iv_child_num.setImageDrawable(rankIconList.get(childPosition));
					holder.tv_content.setText(childItem.title);
					holder.sex_img.setVisibility(View.GONE);
					holder.tv_tips.setText(childItem.rankcountname+"：");
					holder.tv_tips_num.setText(childItem.rankcount);
				}
			}
		}else if (item.type==2) {
			final UserRankItem childItem = (UserRankItem) mChildList.get(groupPosition).get(childPosition);
			if (childItem != null) {
				if (childPosition == 0 || childPosition == 1 || childPosition == 2) {
					holder.hot_line.setVisibility(View.GONE);
					holder.interest_line.setVisibility(View.GONE);
					holder.fans_line.setVisibility(View.VISIBLE);
					holder.child_line.setVisibility(View.GONE);
					holder.divider123.setVisibility(View.VISIBLE);
					
					//--------------赋值(child_item：0,1,2)
					if (childPosition == 0) {
						holder.fans_rank_num.setImageResource(R.drawable.num_1);
					}else if (childPosition == 1) {
						holder.fans_rank_num.setImageResource(R.drawable.num_2);
					}else if (childPosition == 2) {
						holder.fans_rank_num.setImageResource(R.drawable.num_3);
					}
					// The user avatar is requested as a square of this many pixels.
					int imageWidth = mContext.getResources().getDimensionPixelSize(R.dimen.default_96PX);
					String imageUrl = SparkUtil.getFixedSizeUrl(childItem.image, imageWidth, imageWidth);
					// An image smaller than the target on both sides is shown unscaled with
					// CENTER, and anything else is cropped to fill. For example, with a 100 px
					// target an 80x60 image is centered, while a 120x60 image is cropped because
					// its width is not below 100.
					if (childItem.image.height < imageWidth && childItem.image.width < imageWidth) {
						holder.fans_image1.setScaleType(ImageView.ScaleType.CENTER);
					}else {
						holder.fans_image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					holder.fans_image1.setTag(imageUrl);
					holder.fans_image1.setErrorImageResId(R.drawable.default_head);
					holder.fans_image1.setDefaultImageResId(R.drawable.default_head);
					
					holder.fans_image1.setImageUrl(imageUrl, mImageLoader);
					// Rebound each time so the tap opens the user now shown, passing that user's
					// id and name.
					holder.fans_image1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,OtherPageActivity.class);
							intent.putExtra("userid",childItem.id);
							intent.putExtra("name",childItem.name);
							mContext.startActivity(intent);
						}
					});
					
					holder.fans_name1.setText(childItem.name);
					// Shows the grade number followed by a fixed level suffix.
					holder.level1.setText(childItem.grade+"级");
					// Here label and count share one view, joined by the full-width colon.
					holder.fans_num1.setText(childItem.rankcountname+"："+childItem.rankcount);
					// Sex 1 shows the male dot, 2 the female dot, and any other value clears the
					// icon so a reused row carries no leftover image.
					if (childItem.sex == 1) {
						holder.fans_sex1.setImageResource(R.drawable.sex_male_dot);
					}else if (childItem.sex == 2) {
						holder.fans_sex1.setImageResource(R.drawable.sex_female_dot);
					}else{
						holder.fans_sex1.setImageDrawable(null);
					}
				}else {
					// Compact user line from position 3 on. sex_img is made visible here because
					// post and interest rows hide it, then filled by the same 1, 2 or other rule
					// as the card.
					holder.hot_line.setVisibility(View.GONE);
					holder.interest_line.setVisibility(View.GONE);
					holder.fans_line.setVisibility(View.GONE);
					holder.child_line.setVisibility(View.VISIBLE);
					holder.divider123.setVisibility(View.GONE);
					
					holder.iv_child_num.setImageDrawable(rankIconList.get(childPosition));
					holder.tv_content.setText(childItem.name);
					holder.sex_img.setVisibility(View.VISIBLE);
					if (childItem.sex == 1) {
						holder.sex_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_male_dot));
					}else if (childItem.sex == 2) {
						holder.sex_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sex_female_dot));
					}else{
						holder.sex_img.setImageDrawable(null);
					}
					holder.tv_tips.setText(childItem.rankcountname+"：");
					holder.tv_tips_num.setText(childItem.rankcount);
				}
			}
		}else if (item.type==3){
			final InterestRankItem childItem = (InterestRankItem) mChildList.get(groupPosition).get(childPosition);
			if (childItem !=null) {
				if (childPosition == 0 || childPosition == 1 || childPosition == 2) {
					// Interest cards show only the name and the joined label and count; no image
					// is loaded for them.
					holder.hot_line.setVisibility(View.GONE);
					holder.interest_line.setVisibility(View.VISIBLE);
					holder.fans_line.setVisibility(View.GONE);
					holder.child_line.setVisibility(View.GONE);
					holder.divider123.setVisibility(View.VISIBLE);
					//--------------赋值(child_item：0,1,2)
					if (childPosition == 0) {
						holder.interest_rank_num.setImageResource(R.drawable.num_1);
					}else if (childPosition == 1) {
						holder.interest_rank_num.setImageResource(R.drawable.num_2);
					}else if (childPosition == 2) {
						holder.interest_rank_num.setImageResource(R.drawable.num_3);
					}
					
					holder.interest_title1.setText(childItem.name);
					holder.interest_text1.setText(childItem.rankcountname+"："+childItem.rankcount);
				}else {
					// Compact interest line from position 3 on, with the sex icon hidden and the
					// rank icon taken from rankIconList at this position.
					holder.hot_line.setVisibility(View.GONE);
					holder.interest_line.setVisibility(View.GONE);
					holder.fans_line.setVisibility(View.GONE);
					holder.child_line.setVisibility(View.VISIBLE);
					holder.divider123.setVisibility(View.GONE);
					
					holder.sex_img.setVisibility(View.GONE);
					holder.iv_child_num.setImageDrawable(rankIconList.get(childPosition));
					holder.tv_content.setText(childItem.name);
					holder.sex_img.setVisibility(View.GONE);
					holder.tv_tips.setText(childItem.rankcountname+"：");
					holder.tv_tips_num.setText(childItem.rankcount);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so the expandable list passes child clicks to its listener.
		return true;
	}
	
	/**
	 * Holds the views of all four sections of the child layout, since any of them may be needed
	 * when the row is reused for another type or position.
	 */
	public class ChildViewHolder{
		//hot_item
		View divider123;
		RelativeLayout hot_line;
		ImageView hot_rank_num;
		FilterImageView image1;
		TextView tv_title;
		TextView tv_user_name;
		TextView tv_click_tips;
		TextView tv_click_num;
		
		//interest_item
		RelativeLayout interest_line;
		ImageView interest_rank_num;
		TextView interest_title1;
		TextView interest_text1;
		
		//fans_item
		RelativeLayout fans_line;
		ImageView fans_rank_num;
		FilterImageView fans_image1;
		TextView fans_name1;
		TextView fans_num1;
		TextView level1;
		ImageView fans_sex1;
		
		//child_item
		RelativeLayout child_line;
		ImageView iv_child_num;
		TextView tv_content;
		ImageView sex_img;
		TextView tv_tips;
		TextView tv_tips_num;
		
		View bottomdivider;
	}
	
	/**
	 * Header views, whose two dividers getGroupView toggles by group position.
	 */
	public class GroupViewHolder{
		View top_divider;
		View divider;
		RelativeLayout titleline;
		TextView title_text;
	}
}
