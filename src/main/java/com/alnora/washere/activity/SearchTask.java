/*
 * UpdateTagMessageTask for an Info screen that also keeps the click listener that created it.
 */
package com.alnora.washere.activity;

class SearchTask extends UpdateTagMessageTask {

    final SearchClickListener listener;

    SearchTask(SearchClickListener listener, Info info){
        super(info);
        this.listener = listener;
    }

}
