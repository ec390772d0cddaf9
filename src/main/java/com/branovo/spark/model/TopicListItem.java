/*
 * Serializable data holder for one thread in a list: its text, counters, int flags, author, images
 * and the resources it contains. The *_KEY constants are string keys, several of which match field
 * names; the cilckcount spelling is the same in key and field. toString joins only the title,
 * description and three counters, with no separator between entries. Resource entries are
 * PostResources objects, the inner class below.
 */
package com.branovo.spark.model;

import java.io.Serializable;
import java.util.List;

public class TopicListItem implements Serializable {
	public static final String USER_KEY = "user";
	public static final String TITLE_KEY = "title";
	public static final String CREATETIME_KEY = "createtime";
	public static final String CILCKCOUNT_KEY = "cilckcount";
	public static final String COMMENTCOUNT_KEY = "commentcount";
	public static final String PRAISECOUNT_KEY = "praisecount";
	public static final String ID_KEY = "id";
	public static final String COVERIMAGE_KEY = "coverimage";
	public static final String DESCRIPTION_KEY = "description";
	public int ismy;
	public int ispraise;
	public String description = "";
	public int id;
	public PostClassify interest;
	public int isrecommend;
	public int isessence;
	public int commentcount;
	public ImageModel editimage;
	public User user;
	public String title = "";
	public int isfavorite;
	public int cilckcount;
	public int praisecount;
	public String time = "";
	public int source;
	public ImageModel image;
	/**
	 * Each entry is an inner-class object, so it holds a reference to its enclosing item, which
	 * Java serialization then writes out along with it.
	 */
	public List<PostResources> list;
	public UniversalModel<MediaItem> media;
	public UniversalModel<OutsideVideo> outsidevideo;

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("title:" + title);
		stringBuffer.append("description:" + description);
		stringBuffer.append("cilckcount:" + cilckcount);
		stringBuffer.append("commentcount:" + commentcount);
		stringBuffer.append("praisecount:" + praisecount);
		return stringBuffer.toString();
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing TopicListItem instance.
	 */
	public class PostResources implements Serializable {

		public String title = "";
		public String description = "";
		public ImageModel image;
		public VideoUrl videourl;
		public String url;
		public int type;
		public int id;
		public UniversalModel<User> praisePeople;
		public UniversalModel<CommentItem> adminComment;
		public List<OperationRecord> adminOpera;
	}
}
