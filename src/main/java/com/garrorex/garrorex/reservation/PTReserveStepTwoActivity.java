/*
 * Hosts the second reservation step, passing the club, day and trainer extras of its launching
 * intent to PTReserveStepTwoFragment.newInstance; any extra absent from the intent arrives as
 * null.
 */
package com.garrorex.garrorex.reservation;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.BaseActivity;
import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.app.Club;

public class PTReserveStepTwoActivity extends BaseActivity
{
    @Override
    protected Fragment createFragment() {
        // Step one sends the club and either the day or the trainer.
        Intent intent = getIntent();
        return PTReserveStepTwoFragment.newInstance((Club) intent.getSerializableExtra("selectedClub"),
                (Day) intent.getSerializableExtra("daySelected"),
                (TrainerBioWithPhoto) intent.getSerializableExtra("trainerSelected"));
    }
}
