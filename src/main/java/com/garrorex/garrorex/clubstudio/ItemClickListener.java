package com.garrorex.garrorex.clubstudio;

import android.view.View;

/**
 * Click on one row of a list.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
