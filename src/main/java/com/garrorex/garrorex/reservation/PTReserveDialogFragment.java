/*
 * Builds a trainer-profile alert dialog from the TrainerBioWithPhoto that newInstance puts in the
 * arguments. On the positive button it hands that same trainer back to the parent fragment manager
 * as a fragment result. The certificate and hobby sections are hidden when empty, and the photo
 * falls back to a placeholder.
 */
package com.garrorex.garrorex.reservation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

/**
 * A trainer's bio. Choosing the trainer sends a fragment result under REQUEST_KEY with the
 * trainer in TRAINER_KEY to the fragment manager that shows this dialog.
 */
public class PTReserveDialogFragment extends DialogFragment {
    /**
     * A listener registers with setFragmentResultListener on the parent fragment manager under
     * this key, so both sides must use the same string.
     */
    public static final String REQUEST_KEY = "trainer_request";
    /**
     * Used both as the argument key in newInstance and as the key in the result bundle, so the
     * listener reads the trainer back under the same name.
     */
    public static final String TRAINER_KEY = "trainer_key";

    /**
     * Stores the trainer as a Serializable argument rather than a field, so it survives the
     * fragment being recreated.
     */
    public static PTReserveDialogFragment newInstance(TrainerBioWithPhoto trainer) {
        Bundle args = new Bundle();
        args.putSerializable(TRAINER_KEY, trainer);
        PTReserveDialogFragment fragment = new PTReserveDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance; without that argument trainer is
        // null and the first field access below throws.
        final TrainerBioWithPhoto trainer = (TrainerBioWithPhoto) getArguments().getSerializable(TRAINER_KEY);

        // Inflated with a null parent because the AlertDialog becomes the view's container through
        // setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.reservation_dialog_trainer, null);
        ImageView photo = (ImageView) view.findViewById(R.id.imageView_trainerPicture);
        TextView name = (TextView) view.findViewById(R.id.textView_trainerName);
        TextView title = (TextView) view.findViewById(R.id.textView_trainerTitle);
        TextView certificates = (TextView) view.findViewById(R.id.textView_certificates);
        TextView hobbies = (TextView) view.findViewById(R.id.textView_hobbies);

        // A null photo shows the cropped placeholder instead, so the image slot is never left
        // blank.
        if (trainer.Photo != null) {
            photo.setImageBitmap(Lib.getCroppedBitmap(getActivity(), trainer.Photo));
        } else {
            photo.setImageBitmap(Lib.getCroppedPlaceHolder(getActivity()));
        }
        name.setText(trainer.Name);
        title.setText(trainer.Title);
        // Null and empty text both hide the section, rather than showing a bold heading with
        // nothing under it; otherwise the text is parsed as HTML after the heading and a line
        // break.
        if (trainer.Certificates != null && trainer.Certificates.length() > 0) {
            certificates.setText(Html.fromHtml("<b>Certifications</b><br>" + trainer.Certificates));
        } else {
            certificates.setVisibility(View.GONE);
        }
        if (trainer.Hobbies != null && trainer.Hobbies.length() > 0) {
            hobbies.setText(Html.fromHtml("<b>Hobbies</b><br>" + trainer.Hobbies));
        } else {
            hobbies.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // Sends the same trainer object read from the arguments back under TRAINER_KEY, then
        // closes; Cancel closes without setting any result.
        builder.setPositiveButton("Select Trainer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle result = new Bundle();
                result.putSerializable(TRAINER_KEY, trainer);
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder.create();
    }
}
