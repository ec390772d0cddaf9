/*
 * 替身：代替 App 的后台服务器与七牛的上传服务（本文件：41 个接口与后台管理界面替身 admin/... 的处理）。
 * Stands in for the app's backend server and Qiniu's upload service (this file: the 41 endpoints and the admin console's stand-in admin/...).
 */
package forum.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** 按接口名处理请求，调用者由 usertoken（或 token）确定 */
class ForumApi extends ForumData {
	/** 拒绝：返回码与 body */
	static class Fail extends RuntimeException {
		final int mCode;
		final JsonObject mBody;

		Fail(int code, JsonObject body) {
			super(null, null, false, false);
			mCode = code;
			mBody = body;
		}
	}

	private final Random mRandom = new Random();
	private JsonObject mParams;

	/** 处理一个请求，返回 {code, body} */
	JsonObject call(String name, JsonObject params, String host) {
		mParams = params;
		mHost = host;
		String token = has("usertoken") ? s("usertoken") : s("token");
		mMe = token.isEmpty() ? null : mUsers.values().stream().filter(a -> token.equals(a.mToken)).findFirst().orElse(null);
		try {
			return o("code", 1, "body", handle(name));
		} catch (Fail fail) {
			return o("code", fail.mCode, "body", fail.mBody);
		}
	}

	private JsonObject handle(String name) {
		switch (name) {
		case "user/identifyingcode" -> {
			Acc account = byPhone(s("phonenumber"));
			if (i("type") == 1 && account != null) throw fail(-3);
			if (i("type") == 2 && account == null) throw fail(-6);
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(s("phonenumber") + "/" + i("type"), code);
			System.out.println("短信验证码 " + s("phonenumber") + ": " + code);
			return o();
		}
		case "user/register" -> {
			if (byPhone(s("phonenumber")) != null) throw fail(-3);
			if (!checkCode(1)) throw fail(-2);
			Acc account = new Acc();
			account.mId = ++mNextId;
			account.mPhone = s("phonenumber");
			account.mPassword = s("userpwd");
			account.mName = "用户" + account.mId;
			account.mTime = day(now());
			account.mRegistrationId = s("registrationid");
			account.mSystem = (int) mNotices.stream().filter(n -> n.mUser == 0).count();
			mUsers.put(account.mId, account);
			return o("user", login(account));
		}
		case "user/login" -> {
			Acc account = has("phonenumber") ? byPhone(s("phonenumber")) : mMe;
			if (account == null || !s("userpwd").equals(account.mPassword)) throw fail(-4);
			account.mRegistrationId = s("registrationid");
			return o("user", login(account));
		}
		case "user/updatepwd" -> {
			Acc account = has("identifyingcode") ? byPhone(s("phonenumber")) : need();
			if (has("identifyingcode")) {
				if (account == null) throw fail(-6);
				if (!checkCode(2)) throw fail(-2);
			} else if (!s("oldpwd").equals(account.mPassword)) throw fail(-7);
			else if (s("newpwd").equals(account.mPassword)) throw fail(-8);
			account.mPassword = s("newpwd");
			return o();
		}
		case "user/update" -> {
			return update(need());
		}
		case "user/base" -> {
			return o("user", user(other("userid")));
		}
		case "user/info" -> {
			Acc account = other("userid");
			int size = i("pagesize") > 0 ? i("pagesize") : SIZE;
			return o("user", user(account), "thread", page(postsBy(account.mId), page(), size, this::thread),
					"photo", page(media(account.mId, 2), page(), size, this::photo),
					"video", page(media(account.mId, 3), page(), size, this::photo));
		}
		case "user/follow", "user/fins" -> {
			Acc account = i("userid") > 0 ? other("userid") : need();
			List<Acc> list = new ArrayList<>();
			if (name.equals("user/follow")) {
				newest(follows(account.mId).keySet()).forEach(id -> list.add(mUsers.get(id)));
			} else {
				mFollows.entrySet().stream().filter(e -> e.getValue().containsKey(account.mId))
						.sorted(Comparator.comparing(e -> -e.getValue().get(account.mId))).forEach(e -> list.add(mUsers.get(e.getKey())));
				if (account == mMe) account.mFins = 0;
			}
			return o("user", page(list, page(), SIZE, this::user));
		}
		case "user/followuser" -> {
			Acc me = need(), account = other("userid");
			Map<Integer, Long> follows = follows(me.mId);
			if (i("type") != 1) {
				follows.remove(account.mId);
			} else if (!follows.containsKey(account.mId)) {
				follows.put(account.mId, now());
				account.mFins++;
			}
			return o("isfollow", relation(account));
		}
		case "user/feed" -> {
			mFeedback.add(mParams);
			return o();
		}
		case "user/message" -> {
			Acc me = need();
			me.mReceived = 0;
			Map<Integer, Letter> last = new LinkedHashMap<>();
			for (Letter letter : newest(mLetters)) {
				if (letter.mFrom == me.mId || letter.mTo == me.mId) last.putIfAbsent(letter.mFrom + letter.mTo - me.mId, letter);
			}
			return o("message", page(new ArrayList<>(last.values()), page(), SIZE, this::letter));
		}
		case "user/messagebyuserid" -> {
			int me = need().mId, partner = other("userid").mId;
			return o("message", page(newest(mLetters.stream().filter(l -> l.mFrom == me && l.mTo == partner
					|| l.mFrom == partner && l.mTo == me).toList()), page(), SIZE, this::letter));
		}
		case "user/sendmessage" -> {
			Letter letter = new Letter();
			letter.mId = ++mNextId;
			letter.mFrom = need().mId;
			letter.mTo = other("userid").mId;
			letter.mContent = s("content");
			letter.mTime = now();
			mLetters.add(letter);
			mUsers.get(letter.mTo).mReceived++;
			return o();
		}
		case "user/messagecount" -> {
			Acc me = need();
			return o("messagecount", me.mSystem + me.mPraise + me.mReceived + me.mComment + me.mFins);
		}
		case "user/system" -> {
			Acc me = need();
			me.mSystem = 0;
			return o("system", page(newest(notices()), page(), SIZE, n -> {
				JsonObject row = o("type", n.mType, "time", time(n.mTime));
				if (n.mType == 1) row.add("message", notice(n));
				else n.mFields.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
				return row;
			}));
		}
		case "user/systembyid" -> {
			return o("system", notice(notices().stream().filter(n -> n.mId == i("messageid")).findFirst().orElseThrow(() -> fail(0))));
		}
		case "thread/add" -> {
			return add(need(), mParams.getAsJsonObject("thread"));
		}
		case "thread/info" -> {
			Post post = post();
			post.mClick++;
			JsonArray behavior = new JsonArray();
			topicsOf(post).forEach(t -> behavior.add(o("type", 2, "topic", o("id", "" + t.mId, "name", t.mName))));
			if (onSlide(post)) behavior.add(o("type", 1));
			return o("thread", thread(post), "praise", page(praisers(post), 1, SIZE, this::user),
					"comment", page(comments(post).stream().filter(c -> mUsers.get(c.mUser).mAdmin == 1).toList(), 1, SIZE, this::comment),
					"behavior", behavior, "topic", classify(arr(topicsOf(post), t -> o("id", t.mId, "name", t.mName))),
					"interest", classify(arr(post.mInterests, id -> interest(mInterests.get(id)))));
		}
		case "thread/delete" -> {
			Acc me = need();
			Post post = post();
			if (post.mUser != me.mId) throw fail(0);
			if (post.mRecommend) throw fail(-11);
			if (!topicsOf(post).isEmpty()) throw fail(-12);
			if (onSlide(post)) throw fail(-13);
			mPosts.remove(post.mId);
			mComments.values().removeIf(c -> c.mPost == post.mId);
			mFavorites.values().forEach(f -> f.remove(post.mId));
			return o();
		}
		case "thread/comment" -> {
			if (has("threadid")) {
				List<Comment> all = comments(post());
				List<Comment> hot = all.stream().filter(c -> c.mTops.size() > 0).sorted(Comparator.comparing(c -> -c.mTops.size())).limit(3).toList();
				return o("hot", arr(hot, this::comment), "comment", page(all, page(), SIZE, this::comment));
			}
			Acc me = need();
			int type = i("type");
			if (type == 2) me.mComment = 0;
			return o("comment", page(newest(mComments.values()).stream().filter(c -> type == 1 ? c.mUser == me.mId : c.mUser != me.mId
					&& (mPosts.get(c.mPost).mUser == me.mId || c.mParent != 0 && mComments.get(c.mParent).mUser == me.mId)).toList(),
					page(), SIZE, this::comment));
		}
		case "thread/addcomment" -> {
			Acc me = need();
			Post post = post();
			Comment parent = mComments.get(i("parentid"));
			if (i("parentid") != 0 && parent == null) throw fail(0);
			Comment comment = new Comment();
			comment.mId = ++mNextId;
			comment.mPost = post.mId;
			comment.mUser = me.mId;
			comment.mParent = parent == null ? 0 : parent.mId;
			comment.mContent = s("content");
			comment.mTime = now();
			comment.mLevel = ++post.mFloor;
			mComments.put(comment.mId, comment);
			Set<Integer> told = new HashSet<>(List.of(post.mUser, parent == null ? post.mUser : parent.mUser));
			told.remove(me.mId);
			told.forEach(id -> mUsers.get(id).mComment++);
			return o("comment", comment(comment));
		}
		case "thread/commenttop" -> {
			Acc me = need();
			Comment comment = mComments.get(i("commentid"));
			if (comment == null) throw fail(0);
			if (!comment.mTops.add(me.mId)) throw fail(-9);
			return o();
		}
		case "thread/praise" -> {
			if (has("threadid")) return o("user", page(praisers(post()), page(), SIZE, this::user));
			Acc me = need();
			me.mPraise = 0;
			List<long[]> events = new ArrayList<>();
			postsBy(me.mId).forEach(p -> p.mPraise.forEach((user, time) -> events.add(new long[] {p.mId, user, time})));
			events.sort(Comparator.comparing(e -> -e[2]));
			return o("thread", page(events, page(), SIZE, e -> {
				JsonObject item = thread(mPosts.get((int) e[0]));
				item.add("user", user(mUsers.get((int) e[1])));
				item.addProperty("time", time(e[2]));
				return item;
			}));
		}
		case "thread/clickpraise" -> {
			Acc me = need();
			Post post = post();
			if (post.mPraise.containsKey(me.mId)) throw fail(-10);
			post.mPraise.put(me.mId, now());
			if (post.mUser != me.mId) mUsers.get(post.mUser).mPraise++;
			return o();
		}
		case "thread/favorite" -> {
			Map<Integer, Long> favorites = favorites(need());
			Post post = post();
			int type = has("type") ? i("type") : favorites.containsKey(post.mId) ? 0 : 1;
			if (type != 1) favorites.remove(post.mId);
			else favorites.putIfAbsent(post.mId, now());
			return o();
		}
		case "thread/listbyfavorite" -> {
			if (mMe == null) throw new Fail(-4, o("thread", page(List.of(), 1, SIZE, this::thread)));
			return o("thread", page(newest(favorites(mMe).keySet()).stream().map(mPosts::get).toList(), page(), SIZE, this::thread));
		}
		case "thread/listbyfollow" -> {
			Set<Integer> follows = follows(need().mId).keySet();
			return o("thread", page(posts(p -> follows.contains(p.mUser)), page(), SIZE, this::thread));
		}
		case "thread/listbyinterest" -> {
			Interest interest = mInterests.get(i("interestid"));
			if (interest == null) throw fail(0);
			return o("interest", o("name", interest.mName, "isfollow", interests().contains(interest.mId), "image", img(interest.mImage)),
					"thread", page(posts(p -> p.mInterests.contains(interest.mId)), page(), SIZE, this::thread));
		}
		case "thread/listbytopic" -> {
			Topic topic = mTopics.get(i("topicid"));
			if (topic == null) throw fail(0);
			return o("topic", o("name", topic.mName, "image", img(topic.mImage)),
					"thread", page(posts(p -> topic.mPosts.contains(p.mId)), page(), SIZE, this::thread));
		}
		case "thread/typethread" -> {
			int user = other("userid").mId, type = i("type");
			return o("thread", page(posts(p -> p.mUser == user && (type == 2 ? p.mEssence : type == 3 ? !topicsOf(p).isEmpty()
					: type == 4 && p.mRecommend)), page(), SIZE, this::thread));
		}
		case "admin/essence" -> {
			// 后台管理界面的替身：管理员把帖子设为精华，通知作者（type 5）
			post().mEssence = true;
			noticeAuthor(5, "integral", o("user", user(admin()), "integral", 0, "description", s("description")));
			return o();
		}
		case "admin/topic" -> {
			// 后台管理界面的替身：管理员把帖子收入话题（type 为 0 时移出），收入时通知作者（type 3）
			Topic topic = mTopics.get(i("topicid"));
			if (topic == null) throw fail(0);
			topic.mPosts.remove((Integer) post().mId);
			if (!has("type") || i("type") == 1) {
				topic.mPosts.add(post().mId);
				noticeAuthor(3, "topic", o("id", "" + topic.mId, "name", topic.mName));
			}
			return o();
		}
		case "admin/focus" -> {
			// 后台管理界面的替身：管理员把帖子放上焦点图，通知作者（type 2）
			post().mRecommend = true;
			addSlide(3, post().mId, "");
			noticeAuthor(2);
			return o();
		}
		case "admin/integral" -> {
			// 后台管理界面的替身：管理员给帖子加分，通知作者（type 4）
			noticeAuthor(4, "integral", o("user", user(admin()), "integral", i("integral"), "description", s("description")));
			return o();
		}
		case "admin/editor" -> {
			// 后台管理界面的替身：管理员处理帖子的修改申请（result 1 通过，其他驳回），通知作者（type 6）
			noticeAuthor(6, "editor", o("user", user(admin()), "result", i("result"), "description", s("description")));
			return o();
		}
		case "admin/message" -> {
			// 后台管理界面的替身：管理员给一个用户发消息（type 1）
			Acc to = other("userid");
			Notice notice = addNotice(to.mId, 1);
			notice.mTitle = s("title");
			notice.mContent = s("content");
			to.mSystem++;
			return o();
		}
		case "admin/comment" -> {
			// 后台管理界面的替身：管理员（种子用户 Spark小助手）点评帖子，帖子页显示为管理员点评
			mMe = admin();
			return handle("thread/addcomment");
		}
		case "interest/list" -> {
			return o("cate", o("list", cates(in -> true)));
		}
		case "interest/mylist" -> {
			need();
			Set<Integer> mine = interests(), filter = i("interestid") > 0 ? Set.of(i("interestid")) : mine;
			return o("cate", o("list", cates(in -> mine.contains(in.mId))), "interest", page(posts(p -> (i("type") != 1 || p.mEssence)
					&& p.mInterests.stream().anyMatch(filter::contains)), page(), SIZE, this::thread));
		}
		case "interest/notfollowcate" -> {
			return o("cate", o("list", cates(in -> !interests().contains(in.mId))));
		}
		case "interest/notfollowinterest" -> {
			Cate cate = mCates.stream().filter(c -> c.mId == i("cateid")).findFirst().orElseThrow(() -> fail(0));
			return o("cate", cate(cate, in -> !interests().contains(in.mId)));
		}
		case "interest/followinterest" -> {
			need();
			if (!mInterests.containsKey(i("interestid"))) throw fail(0);
			if (i("type") == 1) interests().add(i("interestid"));
			else interests().remove(i("interestid"));
			return o();
		}
		case "home/index" -> {
			return o("slide", o("list", arr(mSlides, s -> o("type", s.mType, "id", s.mId, "url", s.mUrl, "image", img(s.mImage)))),
					"thread", page(posts(p -> true), page(), SIZE, this::thread),
					"topic", o("list", arr(mTopics.values(), t -> o("id", "" + t.mId, "name", t.mName))));
		}
		case "home/rank" -> {
			return rank();
		}
		case "home/version" -> {
			String version = System.getProperty("spark.latest.version", "1.0");
			return o("version", version, "url", "http://" + mHost + "/download/spark-" + version + ".apk");
		}
		case "home/qiniutoken" -> {
			return o("token", o("image", ForumServer.upToken("spark-image"), "video", ForumServer.upToken("spark-video")));
		}
		case "search/info" -> {
			String word = s("search");
			boolean first = page() == 1;
			return o("search", o("user", page(newest(mUsers.values()).stream().filter(a -> a.mName.contains(word)).toList(), page(), SIZE, this::user),
					"thread", page(posts(p -> p.mTitle.contains(word) || p.mText.contains(word)), page(), SIZE, this::thread),
					"interest", page(mInterests.values().stream().filter(in -> first && in.mName.contains(word)).toList(), 1, 100, this::interest),
					"topic", page(mTopics.values().stream().filter(t -> first && t.mName.contains(word)).toList(), 1, 100, t -> o("id", t.mId, "name", t.mName))));
		}
		default -> throw fail(0);
		}
	}

	/** user/update：合并 info 里的资料 */
	private JsonObject update(Acc me) {
		JsonElement element = mParams.get("info");
		JsonObject info = element == null ? new JsonObject() : element.isJsonObject() ? element.getAsJsonObject()
				: JsonParser.parseString(element.getAsString()).getAsJsonObject();
		if (info.has("name") && mUsers.values().stream().anyMatch(a -> a != me && a.mName.equals(str(info, "name")))) throw fail(-21);
		for (String key : info.keySet()) {
			switch (key) {
			case "praisepush", "commentpush", "replypush", "followpush", "adminbehaviorpush" -> me.mPush.addProperty(key, num(info, key));
			case "isbirthdayprivacy" -> me.mPrivacy = num(info, key);
			case "sex" -> me.mSex = num(info, key);
			case "province" -> me.mProvince = str(info, key);
			case "city" -> me.mCity = str(info, key);
			case "name" -> me.mName = str(info, key);
			case "signature" -> me.mSignature = str(info, key);
			case "birthday" -> {
				String[] parts = str(info, key).split("-");
				me.mBirthday = parts.length == 3 ? String.format("%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2])) : "";
			}
			case "logo" -> {
				JsonObject logo = info.getAsJsonObject(key);
				me.mImage = new Img(str(logo, "url"), num(logo, "width"), num(logo, "height"), 1);
			}
			default -> { }
			}
		}
		return o("image", img(me.mImage));
	}

	/** thread/add：由 PostEdit 列表建帖 */
	private JsonObject add(Acc me, JsonObject thread) {
		Post post = new Post();
		post.mTitle = str(thread, "title").trim();
		if (post.mTitle.isEmpty()) throw fail(0);
		post.mId = ++mNextId;
		post.mUser = me.mId;
		post.mSource = num(thread, "source");
		post.mTime = now();
		thread.getAsJsonArray("interest").forEach(e -> {
			if (mInterests.containsKey(e.getAsInt())) post.mInterests.add(e.getAsInt());
		});
		List<JsonObject> items = new ArrayList<>();
		thread.getAsJsonArray("list").forEach(e -> items.add(e.getAsJsonObject()));
		items.sort(Comparator.comparing(item -> num(item, "sort")));
		for (JsonObject item : items) {
			int type = num(item, "type");
			Block block = block(post, type, "", str(item, type == 1 ? "content" : "description"), "", NO_IMAGE);
			int width = num(item, "width"), height = num(item, "height");
			if (block.mType == 2) block.mImage = new Img(str(item, "url"), width, height, 1);
			if (block.mType == 3) {
				block.mVideoKey = str(item, "url");
				Img cover = png(block.mVideoKey + "-cover.png", 320, width > 0 && height > 0 ? Math.max(1, 320 * height / width) : 180, 0x202020);
				block.mImage = new Img(cover.mKey, width > 0 ? width : cover.mWidth, height > 0 ? height : cover.mHeight, 1);
			}
			if (block.mType == 1 && post.mText.isEmpty()) post.mText = block.mText;
			post.mBlocks.add(block);
		}
		mPosts.put(post.mId, post);
		return o("id", post.mId);
	}

	/** home/rank：按时间段算帖子点击、用户新增粉丝、兴趣发帖数 */
	private JsonObject rank() {
		String[] ranges = {"24小时", "7天", "30天", "一年", "全部"};
		long[] days = {1, 7, 30, 365, 365L * 1000};
		int range = Math.min(Math.max(i("range"), 1), 5);
		long since = System.currentTimeMillis() - days[range - 1] * 86400000L;
		List<Post> recent = posts(p -> p.mTime >= since);
		List<Post> hot = recent.stream().sorted(Comparator.comparing(p -> -p.mClick)).limit(10).toList();
		Map<Integer, Integer> fans = new HashMap<>(), threads = new HashMap<>();
		mFollows.values().forEach(f -> f.forEach((id, time) -> {
			if (time >= since) fans.merge(id, 1, Integer::sum);
		}));
		recent.forEach(p -> p.mInterests.forEach(id -> threads.merge(id, 1, Integer::sum)));
		JsonArray posts = arr(hot, p -> ranked(thread(p), p.mClick, "点击"));
		JsonArray users = arr(fans.keySet().stream().sorted(Comparator.comparing(id -> -fans.get(id))).limit(10).toList(),
				id -> ranked(user(mUsers.get(id)), fans.get(id), "新增粉丝"));
		JsonArray interests = arr(threads.keySet().stream().sorted(Comparator.comparing(id -> -threads.get(id))).limit(10).toList(),
				id -> ranked(interest(mInterests.get(id)), threads.get(id), "帖子"));
		String[] names = {"热帖榜", "达人榜", "兴趣榜"};
		JsonArray list = new JsonArray(), types = new JsonArray(), rangeList = new JsonArray();
		for (int type = 1; type <= 3; type++) {
			JsonArray empty = new JsonArray();
			list.add(o("id", type, "name", names[type - 1], "type", type, "thread", type == 1 ? posts : empty,
					"user", type == 2 ? users : empty, "interest", type == 3 ? interests : empty));
			types.add(o("id", type, "name", names[type - 1]));
		}
		for (int id = 1; id <= ranges.length; id++) {
			rangeList.add(o("id", id, "name", ranges[id - 1]));
		}
		return o("rank", o("list", list), "type", o("list", types), "range", o("list", rangeList));
	}

	private static JsonObject ranked(JsonObject item, int count, String name) {
		item.addProperty("rankcount", "" + count);
		item.addProperty("rankcountname", name);
		return item;
	}

	// ---- 查询 ----

	private boolean has(String key) {
		return mParams.has(key) && !mParams.get(key).isJsonNull();
	}

	private String s(String key) {
		return str(mParams, key);
	}

	private int i(String key) {
		return num(mParams, key);
	}

	private int page() {
		return Math.max(1, i("page"));
	}

	private static Fail fail(int code) {
		return new Fail(code, o());
	}

	private Acc need() {
		if (mMe == null) throw fail(-4);
		return mMe;
	}

	private Acc other(String key) {
		Acc account = mUsers.get(i(key));
		if (account == null) throw fail(-4);
		return account;
	}

	private Post post() {
		Post post = mPosts.get(i("threadid"));
		if (post == null) throw fail(0);
		return post;
	}

	private Acc byPhone(String phone) {
		return mUsers.values().stream().filter(a -> a.mPhone.equals(phone) && !phone.isEmpty()).findFirst().orElse(null);
	}

	private boolean checkCode(int type) {
		String key = s("phonenumber") + "/" + type;
		return s("identifyingcode").equals(mCodes.get(key)) && mCodes.remove(key) != null;
	}

	/** 给 threadid 帖子的作者发一条关于该帖的系统通知，fields 为 thread 之外的字段 */
	private void noticeAuthor(int type, Object... fields) {
		Post post = post();
		Notice notice = addNotice(post.mUser, type);
		notice.mFields = o(fields);
		notice.mFields.add("thread", thread(post));
		mUsers.get(post.mUser).mSystem++;
	}

	private boolean onSlide(Post p) {
		return mSlides.stream().anyMatch(s -> s.mType == 3 && s.mId == p.mId);
	}

	private List<Notice> notices() {
		return mNotices.stream().filter(n -> n.mUser == 0 || n.mUser == need().mId).toList();
	}
}
