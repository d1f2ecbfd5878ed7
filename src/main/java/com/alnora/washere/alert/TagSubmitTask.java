package com.alnora.washere.alert;

class TagSubmitTask extends TagCreateTask
{
    final NewTagFragment fragment2;

    TagSubmitTask(NewTagFragment fragment)
    {
		super(fragment);
		fragment2 = fragment;
	}
}
