/*
 * Holds one ranking entry parsed from JSON: user name, total time, score, challenge time and
 * position, with a JSON null mapped to "" or 0 for the text and score fields.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class TopInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String UserName;		 //用户名
	public int TotalTime;
	public int listTop;
	public String ChallengeTime;
	public double Score;
	
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("UserName")) { 
				 UserName=("null".equals(jsonObject.getString("UserName")))?"":jsonObject.getString("UserName");
			 }
			 if (jsonObject.has("TotalTime")) { 
				 TotalTime=jsonObject.getInt("TotalTime");
			 }
			 if (jsonObject.has("Score")) { 
				 Score=("null".equals(jsonObject.getString("Score")))?0:jsonObject.getDouble("Score");
			 }
			 if (jsonObject.has("ChallengeTime")) { 
				 ChallengeTime=("null".equals(jsonObject.getString("ChallengeTime")))?"":jsonObject.getString("ChallengeTime");
			 }
			 // The JSON key "ListTop" starts with a capital letter while the field listTop does
			 // not; getInt throws on a JSON null and the catch ends parsing.
			 if (jsonObject.has("ListTop")) { 
				 listTop=jsonObject.getInt("ListTop");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
