/*
 * Reads a subject's numeric ID and text label from JSON; a JSON null label becomes "".
 */
package com.tl.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

import org.json.JSONObject;

public class SubjectsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int SubjectID;
	public String SubjectText;
	
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public void parse(JSONObject jsonObject) {
		try {
			 if (jsonObject.has("SubjectID")) { 
				 // getInt throws on a JSON null or on non-numeric text, and the catch then skips
				 // SubjectText.
				 SubjectID=jsonObject.getInt("SubjectID");
			 }
			 if (jsonObject.has("SubjectText")) { 
				 SubjectText=("null".equals(jsonObject.getString("SubjectText")))?"":jsonObject.getString("SubjectText");
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
