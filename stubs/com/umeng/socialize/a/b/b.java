// Stands in for the Umeng social SDK's request keys: the share's text and location in its JSON
// body, and its picture field (an image URL, or the image file).
package com.umeng.socialize.a.b;

public class b {
	public static final String s = "text";
	public static final String t = "location";
	public static final String v = "pic";
}
