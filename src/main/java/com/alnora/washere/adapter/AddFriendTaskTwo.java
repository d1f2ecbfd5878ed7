/*
 * RemoveFriendTask for an adapter that also stores a click listener, which this class never reads.
 */
package com.alnora.washere.adapter;

class AddFriendTaskTwo
    extends RemoveFriendTask
{

    final ContactClickListener clickListener;

    AddFriendTaskTwo(ContactClickListener contactclicklistener, ContactListAdapter contactlistadapter)
    {
        super(contactlistadapter);
        clickListener = contactclicklistener;
    }
}
