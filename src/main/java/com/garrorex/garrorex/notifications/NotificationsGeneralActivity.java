/*
 * Screen whose content is a NotificationsGeneralFragment, supplied through BaseActivity's
 * createFragment hook.
 */
package com.garrorex.garrorex.notifications;

import androidx.fragment.app.Fragment;

import com.BaseActivity;

public class NotificationsGeneralActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        return new NotificationsGeneralFragment();
    }
}
