// Stands in for the Umeng social SDK's base request: it POSTs a request's form fields and file
// parts as multipart/form-data to <tl.server><path>, the server setting the app's NetWork uses.
package com.umeng.socialize.a.a;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socom.net.s.a;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class b {
	public enum b_2 { POST }

	/** The form field that carries a request's JSON body. */
	protected static final String b_3 = "data";

	protected Context e;

	public b(Context context, String host, Class<? extends e> answer, SocializeEntity entity,
			int opId, b_2 method) {
		e = context;
	}

	/** The request's form fields, built from the base fields given. */
	protected abstract Map<String, Object> a(Map<String, Object> params);

	/** The request's path, starting with '/'. */
	protected abstract String a();

	/** The request's file parts by field name. */
	public Map<String, a> b() {
		return new HashMap<String, a>();
	}

	protected JSONObject a(JSONObject json, Map<String, Object> params) {
		try {
			for (Map.Entry<String, Object> p : params.entrySet()) {
				json.put(p.getKey(), p.getValue());
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return json;
	}

	protected Map<String, Object> a(String key, String value) {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put(key, value);
		return fields;
	}

	/** A media given by URL travels as its URL in the picture field. */
	protected void a(UMediaObject media, Map<String, Object> fields) {
		fields.put(com.umeng.socialize.a.b.b.v, media.toUrl());
	}

	/** Sends the request and returns the server's answer. */
	public e c() throws IOException {
		String boundary = "----share" + System.currentTimeMillis();
		String server = System.getProperty("tl.server", "http://127.0.0.1:8765/");
		HttpURLConnection con = (HttpURLConnection) new URL(server + a().substring(1)).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		for (Map.Entry<String, Object> f : a(new HashMap<String, Object>()).entrySet()) {
			part(out, boundary, "", f.getKey(), String.valueOf(f.getValue()).getBytes("UTF-8"));
		}
		for (Map.Entry<String, a> f : b().entrySet()) {
			part(out, boundary, f.getValue().fileName, f.getKey(), f.getValue().content);
		}
		out.writeBytes("--" + boundary + "--\r\n");
		out.close();
		int code = con.getResponseCode();
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) != -1;) {
			body.write(buf, 0, n);
		}
		return new e(code, body.toString("UTF-8"));
	}

	private static void part(DataOutputStream out, String boundary, String fileName, String name,
			byte[] content) throws IOException {
		out.writeBytes("--" + boundary + "\r\n");
		String file = fileName.isEmpty() ? "" : "; filename=\"" + fileName + "\"";
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + file + "\r\n").getBytes("UTF-8"));
		out.writeBytes(fileName.isEmpty() ? "\r\n" : "Content-Type: application/octet-stream\r\n\r\n");
		if (content != null) {
			out.write(content);
		}
		out.writeBytes("\r\n");
	}
}
