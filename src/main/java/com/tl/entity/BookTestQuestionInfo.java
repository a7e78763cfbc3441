/*
 * Holds one question of a test. parse fills the stem, counts, analysis, correct answer and score
 * from JSON. The user's answer, errotr and TtUserTestTime are never set by parse and change only
 * through the setter or by direct assignment.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class BookTestQuestionInfo implements Serializable {
	public String TtUserAnswer;

	public String getTtUserAnswer() {
		return TtUserAnswer;
	}

	public void setTtUserAnswer(String ttUserAnswer) {
		TtUserAnswer = ttUserAnswer;
	}

	private static final long serialVersionUID = 1L;
	public String TtStems;		 
	public int TtCount;		 
	public int TtNum;		 
	public String TtAnalys;
	public String TtAnswer;
	public int errotr;
	public int TtUserTestTime;
	public int TtScore;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("TtStems")) { 
				 TtStems=("null".equals(jsonObject.getString("TtStems")))?"":jsonObject.getString("TtStems");
			 }
			 if (jsonObject.has("TtCount")) { 
				 // A non-numeric string here throws NumberFormatException; the catch prints it and
				 // the fields after this one are skipped.
				 TtCount=("null".equals(jsonObject.getString("TtCount")))?0:Integer.parseInt(jsonObject.getString("TtCount"));
			 }

			 if (jsonObject.has("TtNum")) { 
				 TtNum=("null".equals(jsonObject.getString("TtNum")))?0:Integer.parseInt(jsonObject.getString("TtNum"));
			 }
			 if (jsonObject.has("TtAnalys")) { 
				 TtAnalys=("null".equals(jsonObject.getString("TtAnalys")))?"":jsonObject.getString("TtAnalys");
			 }
			 if (jsonObject.has("TtAnswer")) { 
				 TtAnswer=("null".equals(jsonObject.getString("TtAnswer")))?"":jsonObject.getString("TtAnswer");
			 }
			 if(jsonObject.has("TtScore")){
				 // TtScore has no "null" check, so a JSON null throws and the catch swallows it.
				 TtScore=jsonObject.getInt("TtScore");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
