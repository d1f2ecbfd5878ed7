package com.alnora.washere.activity;

/**
 * Ties a message update task to the listener that started it.
 */
class SearchTask extends UpdateTagMessageTask {

    final SearchClickListener listener;

    SearchTask(SearchClickListener listener, Info info2){
        super(info2);
        this.listener = listener;
    }

}
