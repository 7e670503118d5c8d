/*
 * Tile that opens a dialog of its child tiles instead of a screen of its own. On tap it asks
 * HomepageLib for the items under this tile's section and item id. It draws each one as a drawer
 * row in a vertical list and shows them in an AlertDialog titled with the tile's first text line.
 * A local receiver for the drawer close action dismisses the dialog, and the dialog's dismiss
 * listener unregisters that receiver.
 */
package com.garrorex.garrorex.navigation.HomepageTiles;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garrorex.app.HomePageParameter;
import com.garrorex.esporta.R;
import com.garrorex.garrorex.navigation.HomepageLib;
import com.lib.AnalyticsLib;

/**
 * Tile that groups other tiles: a tap offers its child tiles to choose from.
 */
public class HomepageTileChoiceWidget extends HomepageTileWidgetBase {

    /**
     * Stored by init and captured by the dialog, receiver and dismiss listener built on each tap.
     */
    private Context context;

    public HomepageTileChoiceWidget(Context context) {
        super(context);
        init(context, null);
    }

    public HomepageTileChoiceWidget(Context context, Style style) {
        super(context, style);
        this.style = style;
        init(context, null);
    }

    public HomepageTileChoiceWidget(Context context, Style style, HomePageParameter parameters) {
        super(context, style, parameters);
        init(context, null);
    }

    public HomepageTileChoiceWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public HomepageTileChoiceWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        init(context, attrs);
    }

    public HomepageTileChoiceWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // No activityToStart is set, since a tap shows the child list rather than starting a
        // screen.
        draw();
    }

    private void draw() {
        View layout = draw(R.drawable.drag_box);

        LinearLayout btnAction = (LinearLayout) layout.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processOnClick();
            }
        });
    }

    /**
     * Lists the child tiles of this tile (rows whose ParentId is this row's ItemParmId) in a
     * dialog, drawn as drawer rows. A chosen tile sends the drawer close broadcast before it
     * starts its screen, and that broadcast also closes the dialog.
     */
    private void processOnClick() {
        if (forLayout) return;
        // Unlike the other tiles, no close broadcast is sent first, so an active choice tile
        // leaves an open drawer as it is.
        if (isActiveButton) return;

        AnalyticsLib.TrackHome("home", "choice", "");

        HomepageLib homepageLib = new HomepageLib();
        LinearLayout choices = new LinearLayout(context);
        choices.setOrientation(LinearLayout.VERTICAL);
        // A new LinearLayout is built on each tap, so the dialog always shows the current child
        // rows.
        for (HomepageLib.HomepageItem item : homepageLib.getList(parameters.sectionId, parameters.itemParmId)) {
            // Children use the drawer style, so each one sends the close broadcast on tap and
            // starts its screen after Const.DrawerCloseDelay.
            HomepageTileWidgetBase tile = homepageLib.instanciateWidget(context, item, Style.drawer);
            if (tile != null) {
                choices.addView(tile);
            }
        }

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(ProcessText(parameters.textLine1))
                .setView(choices)
                .create();
        final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dialog.dismiss();
            }
        };
        // Registered before show, so a close broadcast from a chosen child already reaches this
        // dialog.
        LocalBroadcastManager.getInstance(context).registerReceiver(closeReceiver, new IntentFilter("com.garrorex.drawer.action.CLOSE"));
        // Every way the dialog closes, whether by the broadcast, Back or a touch outside, reaches
        // this listener, so the receiver is removed each time and none pile up across taps.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(closeReceiver);
            }
        });
        dialog.show();
    }
}
