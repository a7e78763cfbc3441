// Stands in for the Umeng SDK's file part of a request: a file name and its bytes.
package com.umeng.socom.net.s;

public class a {
	public final String fileName;
	public final byte[] content;

	public a(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}
}
