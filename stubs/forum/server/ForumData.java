/*
 * 替身：代替 App 的后台服务器与七牛的上传服务（本文件：内存数据、种子数据、JSON 与分页小工具）。
 * Stands in for the app's backend server and Qiniu's upload service (this file: in-memory data, seed data,
 * JSON and paging helpers).
 */
package forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** 替身服务器的内存数据 */
class ForumData {
	/** 图片：七牛 key 与尺寸 */
	static class Img {
		String mKey;
		int mWidth, mHeight, mMime;

		Img(String key, int width, int height, int mime) {
			mKey = key;
			mWidth = width;
			mHeight = height;
			mMime = mime;
		}
	}

	/** 用户账号 */
	static class Acc {
		int mId, mSex = 1, mPrivacy, mAdmin, mSystem, mPraise, mReceived, mComment, mFins;
		String mPhone = "", mPassword, mToken = UUID.randomUUID().toString().replace("-", ""), mName, mTime;
		String mSignature = "", mBirthday = "", mProvince = "", mCity = "", mRegistrationId = "";
		Img mImage = NO_IMAGE;
		JsonObject mPush = o("commentpush", 2, "replypush", 2, "followpush", 1, "adminbehaviorpush", 1, "praisepush", 2);
	}

	/** 帖子的内容块：1 文字，2 图片，3 视频，4 外链（也用作帖子的外链视频） */
	static class Block {
		int mId, mPost, mType;
		String mText = "", mVideoKey = "", mTitle = "", mUrl = "";
		Img mImage = NO_IMAGE;
	}

	/** 帖子 */
	static class Post {
		int mId, mUser, mSource, mClick, mFloor;
		boolean mEssence, mRecommend;
		String mTitle, mText = "";
		long mTime;
		List<Integer> mInterests = new ArrayList<>();
		List<Block> mBlocks = new ArrayList<>(), mOutside = new ArrayList<>();
		LinkedHashMap<Integer, Long> mPraise = new LinkedHashMap<>();
	}

	/** 评论或回复 */
	static class Comment {
		int mId, mPost, mUser, mParent, mLevel;
		String mContent;
		long mTime;
		Set<Integer> mTops = new HashSet<>();
	}

	/** 私信 */
	static class Letter {
		int mId, mFrom, mTo;
		String mContent;
		long mTime;
	}

	/** 系统通知，mUser 为 0 时发给所有人；mType 1 为管理员消息，2 到 6 关于帖子（mFields 是 thread 等字段） */
	static class Notice {
		int mId, mUser, mSender, mType = 1;
		String mTitle, mContent;
		long mTime;
		JsonObject mFields;
	}

	/** 兴趣、兴趣分类、话题、焦点图 */
	static class Interest {
		int mId, mCate;
		String mName;
		Img mImage;
	}

	static class Cate {
		int mId;
		String mName;
	}

	static class Topic {
		int mId;
		String mName;
		Img mImage;
		List<Integer> mPosts = new ArrayList<>();
	}

	static class Slide {
		int mType, mId;
		String mUrl;
		Img mImage;
	}

	static final int SIZE = 20;
	static final Img NO_IMAGE = new Img("", 0, 0, 0);
	private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	final Map<Integer, Acc> mUsers = new LinkedHashMap<>();
	final Map<Integer, Post> mPosts = new LinkedHashMap<>();
	final Map<Integer, Comment> mComments = new LinkedHashMap<>();
	final List<Letter> mLetters = new ArrayList<>();
	final List<Notice> mNotices = new ArrayList<>();
	final List<Cate> mCates = new ArrayList<>();
	final Map<Integer, Interest> mInterests = new LinkedHashMap<>();
	final Map<Integer, Topic> mTopics = new LinkedHashMap<>();
	final List<Slide> mSlides = new ArrayList<>();
	/** 关注关系：用户 -> (被关注者 -> 关注时间) */
	final Map<Integer, LinkedHashMap<Integer, Long>> mFollows = new HashMap<>();
	final Map<Integer, Set<Integer>> mInterestFollows = new HashMap<>();
	final Map<Integer, LinkedHashMap<Integer, Long>> mFavorites = new HashMap<>();
	final Map<String, String> mCodes = new HashMap<>();
	final List<JsonObject> mFeedback = new ArrayList<>();
	/** 七牛空间里的文件：key -> 内容 / 类型 */
	final Map<String, byte[]> mFiles = new HashMap<>();
	final Map<String, String> mFileTypes = new HashMap<>();
	int mNextId;
	/** 当前请求的调用者与 Host */
	Acc mMe;
	String mHost;
	private long mLastTime;

	ForumData() {
		Acc admin = new Acc();
		admin.mId = ++mNextId;
		admin.mName = "Spark小助手";
		admin.mAdmin = 1;
		admin.mTime = day(now());
		admin.mImage = png("seed-admin.png", 120, 120, 0x3F8FD2);
		mUsers.put(admin.mId, admin);
		String[][] cates = {{"运动", "篮球", "足球", "跑步"}, {"生活", "美食", "旅行", "摄影"}, {"娱乐", "电影", "音乐", "游戏"}};
		for (String[] names : cates) {
			Cate cate = new Cate();
			cate.mId = ++mNextId;
			cate.mName = names[0];
			mCates.add(cate);
			for (int i = 1; i < names.length; i++) {
				Interest interest = new Interest();
				interest.mId = ++mNextId;
				interest.mCate = cate.mId;
				interest.mName = names[i];
				interest.mImage = png("seed-interest-" + interest.mId + ".png", 640, 240, 0x4CAF50 + i * 0x202020);
				mInterests.put(interest.mId, interest);
			}
		}
		for (String name : new String[] {"周末去哪儿", "我的拿手菜", "晒晒你的宠物"}) {
			Topic topic = new Topic();
			topic.mId = ++mNextId;
			topic.mName = name;
			topic.mImage = png("seed-topic-" + topic.mId + ".png", 640, 240, 0xFF9800);
			mTopics.put(topic.mId, topic);
		}
		Topic topic = mTopics.values().iterator().next();
		Interest interest = mInterests.values().iterator().next();
		addSlide(1, topic.mId, "");
		addSlide(2, interest.mId, "");
		addSlide(4, 0, "http://www.example.com/");
		String[][] notices = {{"欢迎来到Spark", "欢迎加入Spark社区！关注你感兴趣的人和兴趣，发布你的第一篇帖子吧。"},
				{"社区公约", "请友善交流，不发布广告和违法内容。详情见 http://www.example.com/rules"},
				{"发帖小技巧", "帖子可以同时包含文字、图片和视频，选择兴趣能让更多人看到。"}};
		for (String[] text : notices) {
			Notice notice = addNotice(0, 1);
			notice.mTitle = text[0];
			notice.mContent = text[1];
		}
		// 管理员的帖子：文字、外链块和一个外链视频（只有后台能发）
		Post post = new Post();
		post.mId = ++mNextId;
		post.mUser = admin.mId;
		post.mTitle = "Spark使用指南";
		post.mText = "新手入门的图文介绍见下方链接。";
		post.mTime = now();
		Img thumb = png("seed-link.png", 170, 170, 0x607D8B);
		post.mBlocks.add(block(post, 1, "", post.mText, "", NO_IMAGE));
		post.mBlocks.add(block(post, 4, "Spark使用指南全文", "", "http://www.example.com/guide", thumb));
		post.mOutside.add(block(post, 4, "Spark宣传片", "一分钟了解Spark", "http://www.example.com/video", thumb));
		mPosts.put(post.mId, post);
	}

	Block block(Post post, int type, String title, String text, String url, Img image) {
		Block block = new Block();
		block.mId = ++mNextId;
		block.mPost = post.mId;
		block.mType = type;
		block.mTitle = title;
		block.mText = text;
		block.mUrl = url;
		block.mImage = image;
		return block;
	}

	/** 管理员发给 user（0 为所有人）的一条 type 类系统通知，存进通知表 */
	Notice addNotice(int user, int type) {
		Notice notice = new Notice();
		notice.mId = ++mNextId;
		notice.mUser = user;
		notice.mSender = admin().mId;
		notice.mType = type;
		notice.mTime = now();
		mNotices.add(notice);
		return notice;
	}

	Acc admin() {
		return mUsers.values().stream().filter(a -> a.mAdmin == 1).findFirst().orElseThrow();
	}

	void addSlide(int type, int id, String url) {
		Slide slide = new Slide();
		slide.mType = type;
		slide.mId = id;
		slide.mUrl = url;
		slide.mImage = png("seed-slide-" + (mSlides.size() + 1) + ".png", 640, 300, 0x9C27B0 + mSlides.size() * 0x301000);
		mSlides.add(slide);
	}

	/** 生成一张纯色 PNG 存进文件表 */
	Img png(String key, int width, int height, int rgb) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(rgb & 0xFFFFFF));
		graphics.fillRect(0, 0, width, height);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		mFiles.put(key, out.toByteArray());
		mFileTypes.put(key, "image/png");
		return new Img(key, width, height, 1);
	}

	/** 严格递增的当前毫秒数，用于排序 */
	long now() {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return mLastTime;
	}

	static String time(long millis) {
		return TIME.format(new Date(millis));
	}

	static String day(long millis) {
		return time(millis).substring(0, 10);
	}

	/** 由键值对构成 JSON 对象 */
	static JsonObject o(Object... pairs) {
		JsonObject json = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object value = pairs[i + 1];
			json.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement element ? element
					: value instanceof Number number ? new JsonPrimitive(number)
					: value instanceof Boolean flag ? new JsonPrimitive(flag ? 1 : 0) : new JsonPrimitive(value.toString()));
		}
		return json;
	}

	static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> mapper) {
		JsonArray array = new JsonArray();
		for (T item : items) {
			array.add(mapper.apply(item));
		}
		return array;
	}

	/** 分页：{count,size,pagecount,list}，页码从 1 开始 */
	static <T> JsonObject page(List<T> all, int page, int size, Function<T, JsonElement> mapper) {
		int from = Math.min(all.size(), (Math.max(page, 1) - 1) * size);
		return o("count", all.size(), "size", size, "pagecount", (all.size() + size - 1) / size,
				"list", arr(all.subList(from, Math.min(all.size(), from + size)), mapper));
	}

	/** 倒序副本（最新在前） */
	static <T> List<T> newest(Collection<T> items) {
		List<T> list = new ArrayList<>(items);
		Collections.reverse(list);
		return list;
	}

	static int num(JsonObject json, String key) {
		try {
			return json.get(key).getAsInt();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String str(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	// ---- JSON 形状（相对调用者） ----

	JsonObject img(Img image) {
		return o("url", image.mKey.isEmpty() ? "" : url(image.mKey), "width", image.mWidth, "height", image.mHeight, "mimetype", image.mMime);
	}

	String url(String key) {
		return "http://" + mHost + "/file/" + key;
	}

	JsonObject login(Acc a) {
		return o("token", a.mToken, "id", a.mId, "name", a.mName, "sex", a.mSex, "image", img(a.mImage), "push", a.mPush,
				"signature", a.mSignature, "moblie", a.mPhone, "password", a.mPassword);
	}

	JsonObject user(Acc a) {
		List<Post> posts = postsBy(a.mId);
		long included = posts.stream().filter(p -> !topicsOf(p).isEmpty()).count();
		long recommend = posts.stream().filter(p -> p.mRecommend).count(), essence = posts.stream().filter(p -> p.mEssence).count();
		long ordinary = posts.stream().filter(p -> !p.mRecommend && !p.mEssence && topicsOf(p).isEmpty()).count();
		boolean self = a == mMe;
		return o("id", a.mId, "name", a.mName, "nickname", a.mName, "sex", a.mSex, "image", img(a.mImage), "signature", a.mSignature,
				"birthday", a.mBirthday, "isbirthdayprivacy", a.mPrivacy, "province", a.mProvince, "city", a.mCity,
				"grade", 1 + posts.size() / 10, "time", a.mTime, "isadministrator", a.mAdmin, "isfollow", relation(a), "ismy", self,
				"followcount", "" + follows(a.mId).size(), "fanscount", "" + mFollows.values().stream().filter(f -> f.containsKey(a.mId)).count(),
				"threadcount", "" + posts.size(), "includedthreadcount", included, "recommendthreadcount", recommend,
				"essencethreadcount", essence, "ordinarythreadcount", ordinary, "photocount", media(a.mId, 2).size(),
				"videocount", media(a.mId, 3).size(), "push", a.mPush, "remind", o("system", self ? a.mSystem : 0,
						"praise", self ? a.mPraise : 0, "received", self ? a.mReceived : 0, "comment", self ? a.mComment : 0, "fins", self ? a.mFins : 0));
	}

	JsonObject thread(Post p) {
		Img cover = p.mBlocks.stream().filter(b -> b.mType == 2 || b.mType == 3).map(b -> b.mImage).findFirst().orElse(NO_IMAGE);
		JsonArray media = new JsonArray();
		p.mBlocks.stream().filter(b -> b.mType == 2 || b.mType == 3).forEach(b -> media.add(o("type", b.mType - 1, "image", img(b.mImage),
				"videourl", videoUrl(b), "id", p.mId)));
		long photos = p.mBlocks.stream().filter(b -> b.mType == 2).count();
		JsonObject mediaPage = o("count", media.size(), "size", Math.max(1, media.size()), "pagecount", media.size() > 0 ? 1 : 0,
				"list", media, "photocount", photos, "videocount", media.size() - photos);
		return o("id", p.mId, "title", p.mTitle, "description", p.mText, "time", time(p.mTime), "user", user(mUsers.get(p.mUser)),
				"image", img(cover), "editimage", img(cover), "cilckcount", p.mClick, "commentcount", comments(p).size(),
				"praisecount", p.mPraise.size(), "ispraise", mMe != null && p.mPraise.containsKey(mMe.mId),
				"isfavorite", mMe != null && favorites(mMe).containsKey(p.mId), "ismy", mMe != null && mMe.mId == p.mUser,
				"isessence", p.mEssence, "isrecommend", p.mRecommend, "source", p.mSource,
				"interest", classify(arr(p.mInterests, id -> interest(mInterests.get(id)))), "media", mediaPage,
				"outsidevideo", page(p.mOutside, 1, SIZE, b -> o("id", b.mId, "url", b.mUrl, "title", b.mTitle, "description", b.mText,
						"image", img(b.mImage))),
				"list", arr(p.mBlocks, b -> o("id", b.mId, "type", b.mType, "title", b.mTitle, "description", b.mText, "image", img(b.mImage),
						"videourl", videoUrl(b), "url", b.mUrl)));
	}

	JsonObject brief(Post p) {
		return o("id", p.mId, "title", p.mTitle, "description", p.mText, "time", time(p.mTime));
	}

	JsonObject videoUrl(Block b) {
		String url = b.mVideoKey.isEmpty() ? "" : url(b.mVideoKey);
		return o("sd", url, "hd", url);
	}

	JsonObject photo(Block b) {
		Post post = mPosts.get(b.mPost);
		return o("id", b.mId, "user", user(mUsers.get(post.mUser)), "image", img(b.mImage), "thread", brief(post), "videourl", videoUrl(b));
	}

	JsonObject comment(Comment c) {
		Comment parent = mComments.get(c.mParent);
		JsonObject json = o("id", c.mId, "user", user(mUsers.get(c.mUser)), "thread", brief(mPosts.get(c.mPost)), "content", c.mContent,
				"time", time(c.mTime), "level", c.mLevel, "top", c.mTops.size(), "istop", mMe != null && c.mTops.contains(mMe.mId),
				"iscomment", c.mParent == 0);
		if (parent != null) json.add("parent", comment(parent));
		return json;
	}

	JsonObject interest(Interest in) {
		return o("id", in.mId, "name", in.mName, "isfollow", interests().contains(in.mId));
	}

	JsonObject cate(Cate c, Predicate<Interest> filter) {
		return o("id", c.mId, "name", c.mName, "interest",
				page(mInterests.values().stream().filter(in -> in.mCate == c.mId && filter.test(in)).toList(), 1, 100, this::interest));
	}

	JsonArray cates(Predicate<Interest> filter) {
		return arr(mCates.stream().filter(c -> mInterests.values().stream().anyMatch(in -> in.mCate == c.mId && filter.test(in))).toList(),
				c -> cate(c, filter));
	}

	static JsonObject classify(JsonArray list) {
		return o("count", list.size(), "list", list);
	}

	JsonObject my() {
		return o("id", mMe.mId, "name", mMe.mName, "image", img(mMe.mImage));
	}

	JsonObject letter(Letter l) {
		return o("id", l.mId, "user", user(mUsers.get(l.mFrom + l.mTo - mMe.mId)), "my", my(), "ismysend", l.mFrom == mMe.mId,
				"content", l.mContent, "time", time(l.mTime), "title", "");
	}

	JsonObject notice(Notice n) {
		return o("id", n.mId, "user", user(mUsers.get(n.mSender)), "my", my(), "ismysend", 0, "content", n.mContent,
				"time", time(n.mTime), "title", n.mTitle);
	}

	// ---- 查询 ----

	LinkedHashMap<Integer, Long> follows(int user) {
		return mFollows.computeIfAbsent(user, k -> new LinkedHashMap<>());
	}

	LinkedHashMap<Integer, Long> favorites(Acc a) {
		return mFavorites.computeIfAbsent(a.mId, k -> new LinkedHashMap<>());
	}

	Set<Integer> interests() {
		return mMe == null ? new HashSet<>() : mInterestFollows.computeIfAbsent(mMe.mId, k -> new HashSet<>());
	}

	/** 调用者与 a 的关系：0 未关注，1 已关注，2 互相关注 */
	int relation(Acc a) {
		if (mMe == null || !follows(mMe.mId).containsKey(a.mId)) return 0;
		return follows(a.mId).containsKey(mMe.mId) ? 2 : 1;
	}

	List<Post> posts(Predicate<Post> filter) {
		return newest(mPosts.values()).stream().filter(filter).toList();
	}

	List<Post> postsBy(int user) {
		return posts(p -> p.mUser == user);
	}

	List<Block> media(int user, int type) {
		List<Block> list = new ArrayList<>();
		postsBy(user).forEach(p -> p.mBlocks.stream().filter(b -> b.mType == type).forEach(list::add));
		return list;
	}

	List<Comment> comments(Post p) {
		return newest(mComments.values()).stream().filter(c -> c.mPost == p.mId).toList();
	}

	List<Acc> praisers(Post p) {
		return newest(p.mPraise.keySet()).stream().map(mUsers::get).toList();
	}

	List<Topic> topicsOf(Post p) {
		return mTopics.values().stream().filter(t -> t.mPosts.contains(p.mId)).toList();
	}
}
