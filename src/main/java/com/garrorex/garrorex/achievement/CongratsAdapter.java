/*
 * Binds each Congrat to a card in a RecyclerView that shows its trophy text and badge image. Every
 * bind loads a fresh flip animator into the shared objectAnimator field, but only the first bind
 * starts it. After that, the dialog's scroll listener calls StartAnimation with the settled badge,
 * which reuses whichever animator was loaded most recently.
 */
package com.garrorex.garrorex.achievement;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.ImagesDBOpenHelper;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class CongratsAdapter extends RecyclerView.Adapter<CongratsAdapter.Viewholder> {
    private Context mContext;
    public ObjectAnimator objectAnimator;
    /**
     * Set once the first badge has flipped and never reset, so rebinding position 0 later does not
     * flip it again.
     */
    boolean didFirstAnimation = false;
    private ArrayList<Congrat> congratList;
    private LayoutInflater inflater;
    Animation animPop;

    public CongratsAdapter(Context context, ArrayList<Congrat> CongratList) {
        this.mContext = context;
        this.congratList = CongratList;
        animPop = AnimationUtils.loadAnimation(context, R.anim.rotate);

    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.congrats_item, parent, false);
        Viewholder holder = new Viewholder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, int position) {
        final Congrat CongratItem = congratList.get(position);
        holder.txtCongrats.setText(CongratItem.TrophyDescription);
        getImage(CongratItem.AchievementBadgeID, holder.imgBadge);

        // Each bind replaces the field with a new animator, dropping the reference to the previous
        // one.
        objectAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext, R.animator.flipping);
        // 3000 ms overrides whatever duration the animator resource sets.
        objectAnimator.setDuration(3000);
        // Only the first bound badge flips automatically; later ones are started on scroll
        if (!didFirstAnimation)
        {
            objectAnimator.setTarget(holder.imgBadge);
            objectAnimator.start();
            didFirstAnimation = true;
        }

    }

    @Override
    public int getItemCount() {
        return congratList.size();
    }

    /**
     * Needs at least one prior bind, because objectAnimator is only assigned in onBindViewHolder.
     */
    public void StartAnimation(ImageView img) {
        objectAnimator.setTarget(img);
        objectAnimator.start();
    }

    static class Viewholder extends RecyclerView.ViewHolder {
        ImageView imgBadge;
        TextView txtCongrats;

        public Viewholder(View itemView) {
            super(itemView);

            imgBadge = (ImageView) itemView.findViewById(R.id.imgBadge);
            txtCongrats = (TextView) itemView.findViewById(R.id.txtCongrats);

        }
    }

    private void getImage(int AchievementBadgeID, ImageView img) {
        // Badges are read as the AchievmentBadge image type; missing or undecodable bytes leave
        // the current image in place.
        byte[] image = ImagesDBOpenHelper.getInstance(mContext).GetImageBinary(AchievementBadgeID, ImagesDBOpenHelper.imageType.AchievmentBadge.ordinal());
        Bitmap bImageTmp = (image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : null);

        if (bImageTmp != null) {
            img.setImageBitmap(bImageTmp);
        }
    }
}
