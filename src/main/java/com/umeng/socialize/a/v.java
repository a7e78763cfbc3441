/*
 * Builds a POST request that adds a share of a message for an entity, at a path made from the app
 * key and the entity's key. a(Map) fills a JSON object from the target id, user id, app key and
 * the message's optional text, id and location, and passes it with the incoming params through
 * a(JSONObject, Map). URL media is added to the resulting fields. b() handles media that is not a
 * URL: it uploads the bytes as a file named after the current millisecond time.
 */
package com.umeng.socialize.a;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.a.a.b;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.common.SocializeUtils;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMRichMedia;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class v extends b {
	private static final int j = 9;
	private static final String a_7 = "/share/add/";
	private SocializeEntity k;
	private String l;
	private String m;
	private UMShareMsg n;

	public v(Context context, SocializeEntity entity,
			String targetUid, String userId, UMShareMsg msg) {
		super(context, "", com.umeng.socialize.a.a.e.class, entity, j,
				b_2.POST);
		// e is the inherited context field, which a() and a(Map) pass to getAppkey.
		this.e = context;
		this.k = entity;
		this.l = targetUid;
		this.m = userId;
		this.n = msg;
	}
	
	@Override
	protected Map<String, Object> a(Map<String, Object> params){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("to", l);
			// Text and mWeiBoId are added only when they are non-empty, and location is added only
			// when it is non-null.
			if(!TextUtils.isEmpty(n.mText)){
				jsonObj.put(com.umeng.socialize.a.b.b.s, n.mText);
			}
			jsonObj.put("usid", m);
			jsonObj.put("ak", SocializeUtils.getAppkey(e));
			if (!TextUtils.isEmpty(n.mWeiBoId)) {
				jsonObj.put("wid", n.mWeiBoId);
			}
			if (n.mLocation != null) {
				jsonObj.put(com.umeng.socialize.a.b.b.t, n.mLocation.toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonBody = a(jsonObj, params);
		Map<String,Object> fields = a(b_3,  jsonBody.toString());
		// URL media goes into the form fields here. Other media is uploaded by b(), so each medium
		// takes exactly one of the two routes.
		if(n.getMedia() != null && n.getMedia().isUrlMedia()) {
			a(n.getMedia(), fields);
		}
		return fields;
	}
	
	@Override
	protected String a() {
		// For example, app key "k1" and entity key "e1" give "/share/add/k1/e1/".
		String path = a_7 + SocializeUtils.getAppkey(e) + "/" + k.mEntityKey
				+ "/";
		return path;
	}
	
	@Override
	public Map<String, com.umeng.socom.net.s.a> b() {
		Map<String, com.umeng.socom.net.s.a> params;
		if(n != null && n.getMedia() != null && !n.getMedia().isUrlMedia()) {
			params = super.b();

			if (n.getMedia() instanceof UMImage) {
				byte[] content = b(((UMImage)n.getMedia()).getImageCachePath());
				String format = com.umeng.socialize.common.a.a(content);
				if (TextUtils.isEmpty(format)) {
					// If the bytes do not reveal a format, the upload is named with png. For
					// example, time 12345 gives "12345.png".
					format = "png";
				}

				String name = System.currentTimeMillis()+"";
				com.umeng.socom.net.s.a fileItem = new com.umeng.socom.net.s.a(name+"."+format,content);
				params.put(com.umeng.socialize.a.b.b.v, fileItem);		
			}else if(n.getMedia() instanceof UMRichMedia){
				byte[] content = ((UMRichMedia)n.getMedia()).toByte();
				String format = com.umeng.socialize.common.a.a(content);
				if (TextUtils.isEmpty(format)) {
					format = "png";
				}

				String name = System.currentTimeMillis()+"";
				com.umeng.socom.net.s.a fileItem = new com.umeng.socom.net.s.a(name+"."+format,content);
				params.put(com.umeng.socialize.a.b.b.v, fileItem);		
			}
		}else{
			params = super.b();
		}
		return params;
	}
	
	
	/**
	 * Reads the whole file in 1024-byte chunks until read returns -1. available() only sizes the
	 * initial buffer. buff is assigned only after the loop completes, so any exception makes the
	 * method return null.
	 */
	private byte[] b(String strImgPath) {
		byte[] buff = null;
		try {
			FileInputStream fi = new FileInputStream(strImgPath);

			ByteArrayOutputStream bos = new ByteArrayOutputStream(
					fi.available());
			byte[] buffer = new byte[1024];
			int count = 0;
			do {
				count = fi.read(buffer);
				if (count == -1) {
					break;
				}
				bos.write(buffer, 0, count);
			} while (true);
			buff = bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff;
	}

}
