/*
 * Parses the same test-paper JSON as BookTestInfo but leaves out the upvote, comment, share and
 * upvote-state fields. Each present key overwrites its field, a JSON null becomes 0 or "", and an
 * exception aborts the rest of parse, leaving later fields untouched.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import com.tl.utility.NetWork;

import java.io.Serializable;

import org.json.JSONObject;

public class CopyOfBookTestInfo implements Serializable {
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
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("TbID")) { 
				 // Parsing goes through getString and then Integer.parseInt, so a value of "12" or
				 // 12 gives 12, but 12.5 throws and ends parsing here.
				 TbID=("null".equals(jsonObject.getString("TbID")))?0:Integer.parseInt(jsonObject.getString("TbID"));
			 }
			 if (jsonObject.has("TbName")) { 
				 TbName=("null".equals(jsonObject.getString("TbName")))?"":jsonObject.getString("TbName");
			 }

			 if (jsonObject.has("TbImage")) { 
				 // Prefixing NetWork.YX_TEST_HOST_URL turns the relative path from JSON into a
				 // full address; a JSON null maps to "" rather than to the host alone.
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
				 // Consumption points follow the same string-parse rule, and a missing key keeps
				 // any value that was set before parse was called.
				 TbConsumptionPoint=("null".equals(jsonObject.getString("TbConsumptionPoint")))?0:Integer.parseInt(jsonObject.getString("TbConsumptionPoint"));
			 }
			 if (jsonObject.has("TbDescription")) { 
				 TbDescription=("null".equals(jsonObject.getString("TbDescription")))?"":jsonObject.getString("TbDescription");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
