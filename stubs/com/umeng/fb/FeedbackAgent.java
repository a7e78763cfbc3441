// Stands in for the Umeng feedback SDK's agent: its default conversation sends the user's replies
// to the stub server.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private final Conversation mConversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return mConversation;
	}

	/** Sends what the default conversation has not sent yet. */
	public void sync() {
		// Fetches no developer replies, unlike Umeng's sync.
		mConversation.sync(null);
	}
}
