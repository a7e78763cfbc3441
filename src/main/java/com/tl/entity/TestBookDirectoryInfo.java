/*
 * Parses one directory or paper entry from JSON into public fields. Text fields map a JSON null to
 * "" and score fields map it to 0. Flag and count fields are read as doubles and truncated to int.
 * Missing keys keep their prior values, and an exception ends parsing at that key.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class TestBookDirectoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String DirectoryID;		 //目录ID
	public String DirectoryName;		 //目录名称
	public String DirectoryUserName;		 //上传者
	public int DirectoryPaperPoints;	//    试卷点数
	public int DirectoryTime;		 //试卷时长
	public double DirectoryScore;		 //试卷总分
	public double DirectoryAV;		 //平均分
	public double DirectoryUserScore;	 //用户分数
	public String DirectoryContent;	 	 //试卷简介
	public int DirectorySelf;	 	 //0 不是，1是
	public int DirectoryType;	 	 //0 不计时，1是计时
	public int DirectoryCS;	 	 //0全对才算及格，1半对半及就算及格

	
	

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("DirectoryID")) { 
				 // DirectoryID is kept as text, so an ID sent as the number 7 is stored as "7".
				 DirectoryID=("null".equals(jsonObject.getString("DirectoryID")))?"":jsonObject.getString("DirectoryID");
			 }
			 if (jsonObject.has("DirectoryName")) { 
				 DirectoryName=("null".equals(jsonObject.getString("DirectoryName")))?"":jsonObject.getString("DirectoryName");
			 }
			 if (jsonObject.has("DirectoryUserName")) { 
				 DirectoryUserName=("null".equals(jsonObject.getString("DirectoryUserName")))?"":jsonObject.getString("DirectoryUserName");
			 }
			 if(jsonObject.has("DirectoryPaperPoints")){
				 // Reading through getDouble and then casting accepts 3, "3" or 3.0 alike; a
				 // fractional value is truncated, so 2.9 becomes 2.
				 DirectoryPaperPoints=(int)jsonObject.getDouble("DirectoryPaperPoints");
			 }
			 if(jsonObject.has("DirectoryTime")){
				 // DirectoryTime uses getInt, which also truncates decimals but, like the casts
				 // here, throws on a JSON null.
				 DirectoryTime=jsonObject.getInt("DirectoryTime");
			 }
			 if (jsonObject.has("DirectoryScore")) { 
				 // The string comparison catches a JSON null before getDouble, which would
				 // otherwise throw.
				 DirectoryScore=("null".equals(jsonObject.getString("DirectoryScore")))?0:jsonObject.getDouble("DirectoryScore");
			 }

			 if (jsonObject.has("DirectoryAV")) { 
				 DirectoryAV=("null".equals(jsonObject.getString("DirectoryAV")))?0:jsonObject.getDouble("DirectoryAV");
			 }
			 if (jsonObject.has("DirectoryUserScore")) { 
				 DirectoryUserScore=("null".equals(jsonObject.getString("DirectoryUserScore")))?0:jsonObject.getDouble("DirectoryUserScore");
			 }
			 if (jsonObject.has("DirectoryContent")) { 
				 DirectoryContent=("null".equals(jsonObject.getString("DirectoryContent")))?"":jsonObject.getString("DirectoryContent");
			 }
			 if(jsonObject.has("DirectorySelf")){
				 DirectorySelf=(int)jsonObject.getDouble("DirectorySelf");
			 }
			 if(jsonObject.has("DirectoryType")){
				 DirectoryType=(int)jsonObject.getDouble("DirectoryType");
			 }
			 if(jsonObject.has("DirectoryCS")){
				 DirectoryCS=(int)jsonObject.getDouble("DirectoryCS");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
