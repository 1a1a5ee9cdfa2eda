/*
 * Loads a page of recommended square posts, sending size as the string "20", and flattens each
 * "obj" entry's "user" and "blog" objects into a SquareItemNew. The blog type string decides which
 * content fields are read: "12" gives images and text, "2" gives images only, "1" gives text only,
 * "5" gives a link whose intro becomes message, and "13" gives text plus a link. Any other type
 * keeps only the user and counter fields. The setters on SquareItemNew let callers change the like
 * flag and the counts on an item already loaded.
 */
package com.melnetor.swm.http;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOpenSquareNewTask extends PlatformTask {
	/**
	 * list is null until parseOk first runs, and each parse replaces it with a new list instead of
	 * appending.
	 */
	public ArrayList<SquareItemNew> list;
	/**
	 * herf, icon and title are set only for types 5 and 13. message stays null for type 2 and for
	 * unknown types. img stays empty unless the type is 12 or 2.
	 */
	public class SquareItemNew {
		String userid;
		String type;
		public String getType() {
			return type;
		}

		public String getUserid() {
			return userid;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserAvator() {
			return userAvator;
		}

		public int getMessageLike() {
			return messageLike;
		}

		public String getMessage() {
			return message;
		}
		public int getMessageid() {
			return messageid;
		}

		public String getCommentCnt() {
			return commentCnt;
		}

		public String getPraiseCnt() {
			return praiseCnt;
		}

		public ArrayList<ImageUnit> getImg() {
			return img;
		}

		String userName;
		String userAvator;
		int messageLike;
		String message;
		int messageid;
		String commentCnt;
		String praiseCnt;
		ArrayList<ImageUnit> img = new ArrayList<ImageUnit>();

		public void setMessageLike(int messageLike) {
			this.messageLike = messageLike;
		}

		public String getHerf() {
			return herf;
		}

		public String getIcon() {
			return icon;
		}

		public String getTitle() {
			return title;
		}

		String herf;
		String icon;
		String title;

		public void setPraiseCnt(String praiseCnt) {
			this.praiseCnt = praiseCnt;
		}

		public void setCommentCnt(String commentCnt) {
			this.commentCnt = commentCnt;
		}

		public int getPraiseState() {
			return praiseState;
		}

		int praiseState;

	}

	public GetOpenSquareNewTask(int page) {
		bodyKv.put("page", page);
		bodyKv.put("size", "20");
	}
	@Override
	protected void parseOk() throws JSONException {
		list = new ArrayList<GetOpenSquareNewTask.SquareItemNew>();
		// A missing key anywhere in an entry throws JSONException out of parseOk, leaving list
		// holding the items built before that entry.
		JSONArray array = rspJo.getJSONArray("obj");

		for (int i = 0; i < array.length(); i++) {
			SquareItemNew item = new SquareItemNew();
			JSONObject obj = array.getJSONObject(i);
			item.userid = obj.getJSONObject("user").getString("userid");
			item.userAvator = obj.getJSONObject("user").getString("photo");
			item.userName = obj.getJSONObject("user").getString("realname");
			// message_like is read from the user object, while the remaining counters below come
			// from the blog object.
			item.messageLike = obj.getJSONObject("user")
					.getInt("message_like");
			item.type = obj.getJSONObject("blog").getString("type");
			item.messageid = obj.getJSONObject("blog").getInt("id");
			item.commentCnt = obj.getJSONObject("blog").getString("comment_cnt");
			// comment_cnt and zan_cnt are kept as strings, but zan_state is read as an int.
			item.praiseCnt = obj.getJSONObject("blog").getString("zan_cnt");
			item.praiseState = obj.getJSONObject("blog").getInt("zan_state");
			// Type 12 example: a message.img array of two objects yields two ImageUnit entries
			// built from sz, thumb and url, and message.msg becomes message.
			if (obj.getJSONObject("blog").getString("type").equals("12")) {
				JSONArray imgArr = obj.getJSONObject("blog")
						.getJSONObject("content").getJSONObject("message")
						.getJSONArray("img");
				for (int n = 0; n < imgArr.length(); n++) {
					ImageUnit unit = new ImageUnit();
					unit.size = imgArr.getJSONObject(n).getInt("sz");
					unit.thUrl = imgArr.getJSONObject(n).getString("thumb");
					unit.url = imgArr.getJSONObject(n).getString("url");
					item.img.add(unit);
				}
				item.message = obj.getJSONObject("blog")
						.getJSONObject("content").getJSONObject("message")
						.getString("msg");
			} else if (obj.getJSONObject("blog").getString("type")
					.equals("2")) {
				JSONArray imgArr = obj.getJSONObject("blog")
						.getJSONObject("content").getJSONObject("message")
						.getJSONArray("img");
				for (int n = 0; n < imgArr.length(); n++) {
					ImageUnit unit = new ImageUnit();
					unit.size = imgArr.getJSONObject(n).getInt("sz");
					unit.thUrl = imgArr.getJSONObject(n).getString("thumb");
					unit.url = imgArr.getJSONObject(n).getString("url");
					item.img.add(unit);
				}

			} else if (obj.getJSONObject("blog").getString("type")
					.equals("1")) {
				item.message = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getString("msg");

			}
			else if (obj.getJSONObject("blog").getString("type").equals("5")){
				// For a type 5 link, message holds the link's intro; there is no separate post
				// text.
				item.icon = obj.getJSONObject("blog")
						.getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("icon");
				item.title = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("title");
				item.herf = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("href");
				item.message = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("intro");
			}
			else if (obj.getJSONObject("blog").getString("type").equals("13")){
				// The post's own text is shown; the link intro fills message only when that text is
				// empty, as for a type 5 link.
				item.message = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getString("msg");
				item.icon = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("icon");
				item.title = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("title");
				item.herf = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("href");
				// TextUtils.isEmpty is true for null or zero length, so an empty "msg" string is
				// replaced by the link's intro.
				if (TextUtils.isEmpty(item.message))
					item.message = obj.getJSONObject("blog").getJSONObject("content").getJSONObject("message").getJSONObject("link").getString("intro");
			}
			list.add(item);
		}

	}
	/**
	 * size comes from "sz" and thUrl from "thumb". parseOk sets the fields directly, and callers
	 * read them through the getters.
	 */
	public class ImageUnit {
		public int getSize() {
			return size;
		}

		public String getThUrl() {
			return thUrl;
		}

		public String getUrl() {
			return url;
		}

		int size;
		String thUrl;
		String url;
	}

	/**
	 * Overwrites the page that the constructor put into bodyKv.
	 */
	public void setPage(int num){
		bodyKv.put("page",num);
	}


	@Override
	public String getUrl() {

		return platformServer.concat("/message/recommend");
	}
}
