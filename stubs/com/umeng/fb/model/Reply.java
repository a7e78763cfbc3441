// Stands in for the Umeng feedback SDK's reply: its text.
package com.umeng.fb.model;

public class Reply {
	public String content;
}
