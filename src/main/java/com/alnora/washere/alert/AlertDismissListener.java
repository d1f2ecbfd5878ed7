/*
 * Handles the OK button of the dialog built by NewTagFragment.showAlertDialog. When the shared
 * whereFrom value equals "fromGallery" (ignoring case), it finishes the host activity. Otherwise
 * it pops the top of the support fragment back stack. Either way it then dismisses the dialog.
 */
package com.alnora.washere.alert;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;

class AlertDismissListener implements View.OnClickListener 
{
    private final Activity activity;
    private final Dialog dialog;
    
    AlertDismissListener(Activity activity, Dialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }
     
    @Override
    public void onClick(View v) 
    {
    	if(NewTagFragment.whereFrom.equalsIgnoreCase("fromGallery"))
    	{
    		activity.finish();
        	dialog.dismiss();
    	}
    	else
    	{
    		((FragmentActivity)activity).getSupportFragmentManager().popBackStack();
        	dialog.dismiss();
    	}
    }
}
