/*
 * Models one block of the post editor, either text or media, keeping the editor's display flags
 * beside the fields of the upload result. Each constructor derives its flags from its input. Text
 * blocks count as edited only when non-empty, while media blocks always count as edited and show a
 * description only when one was given.
 */
package com.branovo.spark.model;

/**
 * 发帖编辑的内容块(1文字 2图片 3视频 4媒体文件已丢失)
 */
public class PostEdit {
	public int type;
	/** 文字内容 */
	public String content = "";
	/** 图片/视频描述 */
	public String description = "";
	/** 本地文件路径 */
	public String srcUrl;
	/** 是否显示描述 */
	public boolean showDescribe;
	/** 是否有内容 */
	public boolean isEdit;
	/** 是否处于编辑状态 */
	public boolean isRequestFocus = false;
	/** 是否显示拖动、删除图标 */
	public boolean showIcon = true;
	/** 是否为占位的隐藏文字块 */
	public boolean isRemove = false;
	/** 本地视频宽高 */
	public int localVideoWidth;
	public int localVideoHight;
	/** 上传批次 */
	public String tag;
	/** 排序(从1开始) */
	public int sort;
	/** 七牛返回的文件信息 */
	public String url;
	public String size;
	public String hash;
	public String mime;
	public String width;
	public String height;
	/** 视频时长(毫秒) */
	public int time;

	public PostEdit() {
	}

	/** 文字块 */
	public PostEdit(int type, String content) {
		this.type = type;
		// Null becomes "" so the length check needs no null test. Example: content "hi" gives
		// isEdit true, and null gives false.
		this.content = content == null ? "" : content;
		this.isEdit = this.content.length() > 0;
	}

	/** 图片块 */
	public PostEdit(int type, String description, String srcUrl) {
		this.type = type;
		this.description = description == null ? "" : description;
		this.showDescribe = this.description.length() > 0;
		this.srcUrl = srcUrl;
		this.isEdit = true;
	}

	/** 视频块 */
	public PostEdit(int type, String description, String srcUrl, int width, int height) {
		// Reuses the media constructor for the description, path and flags, then adds the local
		// video size.
		this(type, description, srcUrl);
		this.localVideoWidth = width;
		this.localVideoHight = height;
	}
}
