/*
 * Hosts a new GalleryFragment as the screen's content through BaseActivity's createFragment hook.
 */
package com.garrorex.garrorex.gallery;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class GalleryActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new GalleryFragment();
    }
}
