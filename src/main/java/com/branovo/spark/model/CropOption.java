package com.branovo.spark.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * @Description: 获取头像项Model(从本地或拍照)
 */
public class CropOption {
	/**
	 * @Field: title
	 * @Description:标题
	 */
    public CharSequence title;
    /**
     * @Field: icon
     * @Description:Drawable
     */
    public Drawable icon;
    /**
     * @Field: appIntent
     * @Description:跳转的Intent
     */
    public Intent appIntent;
}
