// Stand-in for Umeng's FeedbackAgent: starts the feedback screen's intent, com.umeng.fb.FEEDBACK.
package com.umeng.fb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {

    private static final String ACTION_FEEDBACK = "com.umeng.fb.FEEDBACK";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(ACTION_FEEDBACK).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("FeedbackAgent", "no feedback screen installed", e);
        }
    }
}
