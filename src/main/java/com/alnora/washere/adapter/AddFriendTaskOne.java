/*
 * Add-friend task that also stores a click listener, which this class itself never reads.
 */
package com.alnora.washere.adapter;

class AddFriendTaskOne extends AddFriendTask {

    final ContactClickListener clickListener;

    AddFriendTaskOne(ContactClickListener contactclicklistener,ContactListAdapter contactlistadapter) {
        super(contactlistadapter);
        clickListener = contactclicklistener;
    }
}
