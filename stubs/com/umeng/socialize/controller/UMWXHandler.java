// Stands in for the Umeng social SDK's WeChat handler; WeChat cannot be reached here, so the
// titles and link are not sent anywhere.
package com.umeng.socialize.controller;

public class UMWXHandler {
	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}

	public void setContentURL(String url) {
	}
}
