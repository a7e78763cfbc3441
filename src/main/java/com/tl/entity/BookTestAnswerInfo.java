/*
 * Fills a question ID and number pair from a JSON object, turning a JSON null into 0.
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class BookTestAnswerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int TtQuestionID;		 
	public int TtNum;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 // Each key is read as a string and then parsed, so a non-numeric value throws; the
			 // catch logs it, and any field not yet reached keeps its old value.
			 if (jsonObject.has("QuestionID")) { 
				 TtQuestionID=("null".equals(jsonObject.getString("QuestionID")))?0:Integer.parseInt(jsonObject.getString("QuestionID"));
			 }
			 if (jsonObject.has("Num")) { 
				 TtNum=("null".equals(jsonObject.getString("Num")))?0:Integer.parseInt(jsonObject.getString("Num"));
			 }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
