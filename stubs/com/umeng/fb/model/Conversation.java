// Stands in for the Umeng feedback SDK's conversation: sync POSTs each new user reply as the form
// field "content" to <tl.server>feedback, the server setting the app's NetWork uses.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Conversation {
	public interface SyncListener {
		void onSendUserReply(List<Reply> replies);

		void onReceiveDevReply(List<DevReply> devReplies);
	}

	private final List<Reply> mNew = new ArrayList<Reply>();

	public void addUserReply(String text) {
		Reply reply = new Reply();
		reply.content = text;
		mNew.add(reply);
	}

	/**
	 * Sends the new replies off the UI thread, then hands the listener (on the UI thread) the
	 * replies sent, or null when sending failed.
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> replies = new ArrayList<Reply>(mNew);
		mNew.clear();
		new Thread() {
			@Override
			public void run() {
				List<Reply> sent = replies;
				try {
					for (Reply reply : replies) {
						send(reply.content);
					}
				} catch (IOException ex) {
					sent = null;
				}
				final List<Reply> answer = sent;
				// onReceiveDevReply is never called here, whereas Umeng's sync also delivers
				// developer replies.
				if (listener != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onSendUserReply(answer);
						}
					});
				}
			}
		}.start();
	}

	private static void send(String text) throws IOException {
		String server = System.getProperty("tl.server", "http://127.0.0.1:8765/");
		HttpURLConnection con = (HttpURLConnection) new URL(server + "feedback").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(("content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		out.close();
		con.getInputStream().close();
	}
}
