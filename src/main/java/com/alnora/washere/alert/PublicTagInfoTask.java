/*
 * Runs ResetNewMessageTask for the album fragment and keeps the public click listener that started
 * it.
 */
package com.alnora.washere.alert;

class PublicTagInfoTask extends ResetNewMessageTask {
    final PublicItemClickListener owner;

    PublicTagInfoTask(PublicItemClickListener publicItemClickListener, AlbumFragment albumFragment) {
        super(albumFragment);
        this.owner = publicItemClickListener;
    }
}
