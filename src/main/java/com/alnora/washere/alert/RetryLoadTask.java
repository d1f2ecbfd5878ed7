/*
 * Runs the tag list load for the given listener and activity, and keeps the TagDetailRetryListener
 * that started it after an invalidData response.
 */
package com.alnora.washere.alert;

import android.app.Activity;

import com.alnora.washere.listener.TagListListener;

class RetryLoadTask extends com.alnora.washere.request.TagListTask {
    final TagDetailRetryListener owner;

    RetryLoadTask(TagDetailRetryListener tagDetailRetryListener, TagListListener tagListListener, Activity activity) {
        super(tagListListener, activity);
        owner = tagDetailRetryListener;
    }
}
