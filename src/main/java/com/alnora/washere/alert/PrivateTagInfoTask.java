/*
 * Runs ResetNewMessageTask for the album fragment and keeps the private click listener that
 * started it.
 */
package com.alnora.washere.alert;

class PrivateTagInfoTask extends ResetNewMessageTask {
    final PrivateItemClickListener owner;

    PrivateTagInfoTask(PrivateItemClickListener privateItemClickListener, AlbumFragment albumFragment) {
        super(albumFragment);
        owner = privateItemClickListener;
    }
}
