/*
 * Wraps a Material Snackbar. The G2Snackbar methods are ordinary void methods, not constructors. A
 * caller creates the object, calls one of them to build the snackbar, optionally sets an OnClick,
 * then calls show(). show adds an action only when an OnClick is set, and that action calls
 * onDone.
 */
package com.g2.lib;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class G2Snackbar {
    String actionMsg = "";
    OnClick onClick = null;
    public void setOnClick(OnClick d)
    {
        onClick = d;
    }
    Snackbar snackbar;
    public void G2Snackbar(Activity activity, String msg)
    {
        // 500 is passed to Snackbar.make, which treats a positive duration as milliseconds.
        G2Snackbar(activity, msg, 500);
    }
    public void G2Snackbar(Activity activity, String msg, int length)
    {
        // Anchors to the activity's content root; if there is none, no snackbar is built.
        View v = activity.findViewById(android.R.id.content);
        if(v != null)
        {
            try{
                snackbar = Snackbar.make(v, msg, length);
            }
            catch(Exception ex){
                // without a snackbar, show() does nothing
            }
        }
    }
    public void G2Snackbar(View v, String msg)
    {
        G2Snackbar(v, msg, 500);
    }
    public void G2Snackbar(View v, String msg, int length)
    {
        try{
            snackbar = Snackbar.make(v, msg, length);
        }
        catch(Exception ex){
            // without a snackbar, show() does nothing
        }
        Snackbar.make(v, msg, length);
    }
    public void show(){
        // If building failed or never ran, show does nothing.
        if(snackbar != null){
            if(onClick != null)
            {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        onClick.onDone();
                    }
                };
                snackbar.setAction(actionMsg, listener);
            }
            snackbar.show();
        }
    }
    public interface OnClick
    {
        void onDone();
    }
}
