/*
 * Maps one comment JSON object onto fields for author, time, text, counts and a parent link. Text
 * fields turn a JSON null into "", numeric fields use getInt with no null handling, and an
 * exception stops parsing at that key.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class TestCommentsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UserName;		 //用户名
	public int ID;
	public int BookID;
	public String CommentsTime;	//评论时间
	public int Share;		//分享
	public String CommentsContent;		//评论内容
	public int Upvote;		//点赞
	public String Children;//子节点
	public int ParentID;//父节点

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("ID")) { 
				 ID=jsonObject.getInt("ID");
			 }
			 if (jsonObject.has("BookID")) { 
				 BookID=jsonObject.getInt("BookID");
			 }
			 if (jsonObject.has("UserName")) { 
				 UserName=("null".equals(jsonObject.getString("UserName")))?"":jsonObject.getString("UserName");
			 }
			 if (jsonObject.has("CommentsTime")) { 
				 CommentsTime=("null".equals(jsonObject.getString("CommentsTime")))?"":jsonObject.getString("CommentsTime");
			 }
			 if (jsonObject.has("CommentsContent")) { 
				 CommentsContent=("null".equals(jsonObject.getString("CommentsContent")))?"":jsonObject.getString("CommentsContent");
			 }
			 // The JSON key is spelled "ParentId" while the field is ParentID, and the two
			 // spellings must stay as they are for this field to be filled.
			 if (jsonObject.has("ParentId")) { 
				 ParentID=jsonObject.getInt("ParentId");
			 }

			 if (jsonObject.has("Share")) { 
				 Share=jsonObject.getInt("Share");
			 }
			 if (jsonObject.has("Upvote")) { 
				 Upvote=jsonObject.getInt("Upvote");
			 }
			 if (jsonObject.has("Children")) { 
				 // Children keeps the raw string of whatever the key holds, so a nested array or
				 // object arrives as its JSON text, not as parsed comments.
				 Children=("null".equals(jsonObject.getString("Children")))?"":jsonObject.getString("Children");
			 }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
