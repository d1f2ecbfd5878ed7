/*
 * Concrete subclass of TagCreateTask; NewTagFragment creates and executes one per tag submission.
 */
package com.alnora.washere.alert;

class TagSubmitTask extends TagCreateTask
{
    final NewTagFragment newTagFragment;

    TagSubmitTask(NewTagFragment fragment)
    {
		super(fragment);
		newTagFragment = fragment;
	}
}
