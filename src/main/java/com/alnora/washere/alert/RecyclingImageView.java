package com.alnora.washere.alert;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.alnora.washere.imageloader.RecyclableDrawable;

/**
 * ImageView that reports to RecyclableDrawable instances, via setRecycleFlag, when they start or
 * stop being displayed.
 */
public class RecyclingImageView extends ImageView 
{

    public RecyclingImageView(Context context) 
    {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() 
    {
        // Clearing the drawable on detach marks the current one as no longer displayed.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) 
    {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();
        
        // Call super to set new Drawable
        super.setImageDrawable(drawable);
        
        // Mark new Drawable as displayed
        notifyDrawable(drawable, true);
        
        // Mark previous Drawable as unused
        notifyDrawable(previousDrawable, false);
    }
    
    /**
     * Notifies the drawable that its displayed state has changed.
     */
    private static void notifyDrawable(Drawable drawable, final boolean isDisplayed) 
    {
        // LayerDrawables are walked recursively so nested recyclable layers are reported. Other
        // drawable types are ignored.
        if (drawable instanceof RecyclableDrawable)
        {
            ((RecyclableDrawable) drawable).setRecycleFlag(isDisplayed);
        } 
        else if (drawable instanceof LayerDrawable)
        {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++)
            {
                notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }
}
