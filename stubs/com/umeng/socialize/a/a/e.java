// Stands in for the Umeng social SDK's answer to a request: the HTTP status and the server's
// (JSON) body.
package com.umeng.socialize.a.a;

public class e {
	public final int mStCode;
	public final String mBody;

	public e(int code, String body) {
		mStCode = code;
		mBody = body;
	}
}
