/*
 * Renders a homepage tile with the find_club_small drawable that opens FindClubRedesignActivity,
 * and it also handles permission-prompt results for fine location. init stores the context in the
 * inherited field, casts it to a FragmentActivity, records the start target in activityToStart and
 * draws the tile. A click broadcasts the drawer close action. Unless the tile is the active
 * button, it then starts the target, after Const.DrawerCloseDelay in drawer style.
 * OnPermessionPromptResult chooses among three activities using the onSettings flag, two saved
 * preference flags and the system's rationale answer.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.app.Const;
import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.search.findclass.FindClassGPSIntermediate;
import com.garrorex.garrorex.search.findclub.FindClubActivity;
import com.garrorex.garrorex.search.findclub.FindClubRedesignActivity;
import com.garrorex.garrorex.util.PermissionsPromptInterface;

public class HomepageTileFindClubWidget extends HomepageTileWidgetBase implements PermissionsPromptInterface {
    PermissionsPromptInterface thisObj;
    FragmentActivity activity;
    private PermissionsPromptInterface thisFragment;

    public HomepageTileFindClubWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileFindClubWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileFindClubWidget(Context context, Style style, HomePageParameter parameters)
    {
        super(context, style,parameters);
        init(context, null);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs) {
        super(context, attrs,0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr,0);
        init(context, attrs);
    }

    public HomepageTileFindClubWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Must be a FragmentActivity; the cast throws otherwise, and the prompt-result handler
        // later passes this reference to shouldShowRequestPermissionRationale.
        activity = (FragmentActivity) getContext();

        thisFragment = this;

        // Shared target for processOnClick and for the onSettings branch of
        // OnPermessionPromptResult.
        activityToStart = FindClubRedesignActivity.class;

        draw();
    }

    private void draw() {
        View view = draw(R.drawable.find_club_small);
        LinearLayout btnAction = view.findViewById(R.id.btnAction);

        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    private void processOnClick() {
        if (forLayout) return;

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("com.garrorex.drawer.action.CLOSE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentBroadcast);

        // The close broadcast has already gone out even for the active button; only the navigation
        // is skipped.
        if (isActiveButton) return;

        final Intent intent = new Intent(context, activityToStart);
        // In drawer style the start is posted on a Handler bound to the current thread's Looper
        // and runs Const.DrawerCloseDelay milliseconds after the close broadcast; other styles
        // start at once.
        if(style == Style.drawer)   {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    context.startActivity(intent);
                }
            }, Const.DrawerCloseDelay);
        }
        else {
            context.startActivity(intent);
        }
    }

    @Override
    public void OnPermessionPromptResult(boolean onSettings, int code) {
        // onSettings true goes straight to activityToStart without reading any preference.
        if(onSettings){
            Intent intent = new Intent(context, activityToStart);
            context.startActivity(intent);
        }
        else{
            SharedPreferences prefs = App.AppContext().getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
            // Both flags are read from the private_preferences file, with keys suffixed by the
            // fine-location permission name; this one defaults to false when it was never written.
            boolean dodNotAsk = prefs.getBoolean("DontAskAgain_" + Manifest.permission.ACCESS_FINE_LOCATION, false);
            if (dodNotAsk)
            {
                Intent intent = new Intent(context, FindClubActivity.class);
                context.startActivity(intent);
            }
            else
            {
                // firstCall defaults to true, so until FirstPrompt_ is stored the club list opens.
                // FindClassGPSIntermediate opens only when firstCall is false and the system
                // reports that no rationale should be shown.
                boolean firstCall = prefs.getBoolean("FirstPrompt_" + Manifest.permission.ACCESS_FINE_LOCATION, true);
                boolean showPrompt = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (firstCall || showPrompt || dodNotAsk)
                {
                    Intent intent = new Intent(context, FindClubActivity.class);
                    context.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(context, FindClassGPSIntermediate.class);
                    // FLAG_ACTIVITY_NO_HISTORY keeps the intermediate screen out of the back stack
                    // once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    context.startActivity(intent);
                }
            }
        }
    }
}
