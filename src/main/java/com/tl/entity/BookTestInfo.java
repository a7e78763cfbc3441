/*
 * Maps one test-paper JSON object onto public fields. parse copies each key that is present, turns
 * a JSON null into 0 or an empty string, and builds a full image URL from a relative path. Keys
 * that are absent leave their fields at previous values, and any exception stops parsing at that
 * key.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import com.tl.utility.NetWork;

import java.io.Serializable;

import org.json.JSONObject;

public class BookTestInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int TbID;		 //试卷ID
	public String TbName;		 //试卷名称
	public String TbImage;		 //试卷缩略图路径
	public int TbCount;		 //试卷大小
	public String TbDisc;		 //难易程度
	public String TbGrade;	 	 //年级
	public String TbType;	 	 //类型
	public int TbDoneNum;		 //做题数
	public String TbUpdateTime; //更新时间
	public int TbConsumptionPoint;  //所需积分
	public String TbDescription; //试卷说明
	public int TbComments; //评论次数
	public int TbUpvote;	//点赞数
	public String TbUpvoteState;//点赞状态
	public int Tbshare;	//分享数
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 // org.json returns the text "null" for a JSON null, which is why each field compares
			 // against that string before parsing.
			 if (jsonObject.has("TbID")) { 
				 TbID=("null".equals(jsonObject.getString("TbID")))?0:Integer.parseInt(jsonObject.getString("TbID"));
			 }
			 if (jsonObject.has("TbName")) { 
				 TbName=("null".equals(jsonObject.getString("TbName")))?"":jsonObject.getString("TbName");
			 }

			 if (jsonObject.has("TbImage")) { 
				 // The server's relative path is joined onto NetWork.YX_TEST_HOST_URL, so a value
				 // "a.png" becomes that host string followed by "a.png"; a null path gives ""
				 // rather than a bare host.
				 TbImage=("null".equals(jsonObject.getString("TbImage")))?"":NetWork.YX_TEST_HOST_URL+jsonObject.getString("TbImage");
			 }
			 if (jsonObject.has("TbCount")) { 
				 TbCount=("null".equals(jsonObject.getString("TbCount")))?0:Integer.parseInt(jsonObject.getString("TbCount"));
			 }
			 if (jsonObject.has("TbDisc")) { 
				 TbDisc=("null".equals(jsonObject.getString("TbDisc")))?"":jsonObject.getString("TbDisc");
			 }
			 if (jsonObject.has("TbGrade")) { 
				 TbGrade=("null".equals(jsonObject.getString("TbGrade")))?"":jsonObject.getString("TbGrade");
			 }
			 if (jsonObject.has("TbType")) { 
				 TbType=("null".equals(jsonObject.getString("TbType")))?"":jsonObject.getString("TbType");
			 }
			 if (jsonObject.has("TbDoneNum")) { 
				 TbDoneNum=("null".equals(jsonObject.getString("TbDoneNum")))?0:Integer.parseInt(jsonObject.getString("TbDoneNum"));
			 }
			 if (jsonObject.has("TbUpdateTime")) { 
				 TbUpdateTime=("null".equals(jsonObject.getString("TbUpdateTime")))?"":jsonObject.getString("TbUpdateTime");
			 }
			 if (jsonObject.has("TbConsumptionPoint")) { 
				 TbConsumptionPoint=("null".equals(jsonObject.getString("TbConsumptionPoint")))?0:Integer.parseInt(jsonObject.getString("TbConsumptionPoint"));
			 }
			 if (jsonObject.has("TbDescription")) { 
				 TbDescription=("null".equals(jsonObject.getString("TbDescription")))?"":jsonObject.getString("TbDescription");
			 }
			 // These counters use getInt, which accepts numbers or numeric strings but throws on a
			 // JSON null; the catch then leaves this field and every later field unassigned.
			 if (jsonObject.has("TbUpvote")) { 
				 TbUpvote=jsonObject.getInt("TbUpvote");
			 }
			 if (jsonObject.has("TbComments")) { 
				 TbComments=jsonObject.getInt("TbComments");
			 }
			 if (jsonObject.has("Tbshare")) { 
				 Tbshare=jsonObject.getInt("Tbshare");
			 }
			 if (jsonObject.has("TbUpvoteState")) { 
				 TbUpvoteState=("null".equals(jsonObject.getString("TbUpvoteState")))?"":jsonObject.getString("TbUpvoteState");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
