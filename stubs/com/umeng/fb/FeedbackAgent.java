/*
 * Stand-in for Umeng's feedback SDK (com.umeng.fb.FeedbackAgent), an outside service that is not
 * rebuilt here: opening the feedback screen is only written to the log under this tag.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	public static final String TAG = "FeedbackAgent";
	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
		Log.i(TAG, "FeedbackAgent " + context.getClass().getSimpleName());
	}

	public void startFeedbackActivity() {
		Log.i(TAG, "startFeedbackActivity " + mContext.getClass().getSimpleName());
	}
}
