// Stand-in for the feedback service's client library, which is outside code and is not rebuilt
// here: it does nothing.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/**
	 * Unlike Umeng's agent, this fetches no replies.
	 */
	public void sync() {
	}
}
