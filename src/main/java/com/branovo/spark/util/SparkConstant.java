package com.branovo.spark.util;

import android.os.Environment;

import com.branovo.spark.model.LoginUser;
import com.branovo.spark.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量与共享状态
 */
public class SparkConstant {
	/** 接口地址(以"/"结尾)，可由系统属性 spark.api.host 指定 */
	public static String API_HOST = System.getProperty("spark.api.host", "https://api.forum.example/");
	/** 七牛上传地址"host:port"，为null时使用七牛SDK自带地址 */
	public static String UPLOAD_HOST = System.getProperty("spark.upload.host");
	/** 当前登录用户，未登录为null */
	public static LoginUser userInfo;
	/** 图片缓存目录(以"/"结尾) */
	public static final String IMAGE_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/spark/image/";
	/** 已选择的本地图片路径 */
	public static List<String> ImagePath = new ArrayList<String>();
	/** 已选择的本地视频 */
	public static List<MediaModel> VideoPath = new ArrayList<MediaModel>();
}
