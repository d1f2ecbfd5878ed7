/*
 * DeleteNotificationTask for an adapter that also stores a click listener, which this class never
 * reads.
 */
package com.alnora.washere.adapter;

class AddFriendTaskThree
    extends DeleteNotificationTask
{

    final ContactClickListener clickListener;
	AddFriendTaskThree(ContactClickListener contactclicklistener, ContactListAdapter contactlistadapter)
    {
        super(contactlistadapter);
        clickListener = contactclicklistener;
    }
}
