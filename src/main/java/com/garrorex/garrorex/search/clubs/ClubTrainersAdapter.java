/*
 * Binds each trainer's photo, name, title, certificates and biography text into a list row, and
 * reuses inflated rows through a holder stored in the row's tag. Rows with any certificate or
 * biography text get an expander icon. Clicking the icon marks the row in showMore, then fires the
 * enclosing ListView's item click for that position. The item click listener set by the owning
 * screen reads isExpandable and showMore to decide whether to toggle the hidden panel. Both flag
 * arrays are indexed by list position and sized once from the list given to the constructor.
 */
package com.garrorex.garrorex.search.clubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorex.api.TrainerBioWithPhoto;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

public class ClubTrainersAdapter extends ArrayAdapter<TrainerBioWithPhoto> {
	private Context mContext;
	private ArrayList<TrainerBioWithPhoto> trainers;
	/**
	 * Per-position flags. isExpandable is written each time a row is bound; showMore is set by an
	 * expander click and read and cleared through the public accessors. Their length is fixed at
	 * construction, so positions past the list's initial size have no slot.
	 */
	private boolean[] isExpandable;
	private boolean[] showMore;

	public ClubTrainersAdapter(Context context,	ArrayList<TrainerBioWithPhoto> trainersList) {
		super(context, R.layout.search_fragment_traineritem, trainersList);
		mContext=context;
		trainers=trainersList;		
		isExpandable=new boolean[trainers.size()];
		showMore=new boolean[trainers.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflator.inflate(R.layout.search_fragment_traineritem, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageView_trainerPicture);			
			holder.trainerName = (TextView) convertView.findViewById(R.id.textView_trainerName);
			holder.trainerTitle = (TextView) convertView.findViewById(R.id.textView_trainerTitle);
			holder.extendBio = (LinearLayout) convertView.findViewById(R.id.linearLayout_extendBio);
			holder.certText = (TextView) convertView.findViewById(R.id.textView_certText);
			holder.bioText = (TextView) convertView.findViewById(R.id.textView_bioText);
			holder.bioPresent = (TextView) convertView.findViewById(R.id.textView_trainerBioPresent);
			holder.showBio = (ImageView) convertView.findViewById(R.id.imgShowBio);
			// Keeps the layout's initial expander image so a recycled row can be reset to it after
			// the fragment's click handler has swapped in another image.
			holder.collapsedIcon = holder.showBio.getDrawable();
			convertView.setTag(holder);
		}
		TrainerBioWithPhoto trainer=trainers.get(position);
		
		// ----- image -----
		if (trainer.Photo != null) {
			holder.image.setImageBitmap(getCroppedBitmap(trainer.Photo));
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.image.setImageBitmap(getCroppedPlaceHolder());
		}

		// ----- name & title -----
		holder.trainerName.setText(trainer.Name);
		holder.trainerTitle.setText(trainer.Title);

		// An empty certificates string hides the line; otherwise the text is parsed as HTML after
		// a bold label, so markup inside it is rendered.
		if (trainer.Certificates.length() > 0) {
			holder.certText.setText(Html.fromHtml("<b>Certificates:</b> " + trainer.Certificates));
			holder.certText.setVisibility(View.VISIBLE);
		} else {
			holder.certText.setVisibility(View.GONE);
		}

		if (trainer.Hobbies.length() > 0) {
			// The Hobbies text is what appears under the bold Biography label, also parsed as
			// HTML.
			holder.bioText.setText(Html.fromHtml("<b>Biography:</b> " + trainer.Hobbies));
			holder.bioText.setVisibility(View.VISIBLE);
		} else {
			holder.bioText.setVisibility(View.GONE);
		}

		// ----- Biography panel -----
		if (trainer.Hobbies.length()>0 || trainer.Certificates.length()>0) {
			holder.showBio.setVisibility(View.VISIBLE);
			holder.showBio.setImageDrawable(holder.collapsedIcon);
			holder.extendBio.setVisibility(View.GONE);
			isExpandable[position]=true;
			holder.bioPresent.setVisibility(View.GONE);
			// The position is stored on the icon's tag because the listener reads it back at click
			// time; a recycled row's tag is overwritten with its current position on each bind.
			holder.showBio.setTag(position);
			holder.showBio.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					View parentContainer=arg0;
					int i=(Integer)arg0.getTag();
					showMore[i]=true;
					// walk up to the row view whose parent is the ListView and click that row
					for (int j=0;j<10;j++) {
						if (!(parentContainer.getParent() instanceof ListView)) {
							parentContainer=(View)parentContainer.getParent();
						} else {
							((ListView)parentContainer.getParent()).performItemClick(parentContainer, i, 0);
							break;
						}
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so rows without bio text keep the
			// same layout width as rows with one.
			holder.showBio.setVisibility(View.INVISIBLE);
			isExpandable[position]=false;
			holder.bioPresent.setVisibility(View.GONE);
			holder.extendBio.setVisibility(View.GONE);
		}
		return convertView;
	}

	public boolean isExpandable(int i){
		return isExpandable[i];
	}

	public boolean showMore(int i){
		return showMore[i];
	}

	public void showMore(int i, boolean b){
		showMore[i]=b;
	}

	static class ViewHolder {
		ImageView image;
		TextView trainerName;
		TextView trainerTitle;
		TextView certHeader;
		TextView certText;
		TextView bioHeader;
		TextView bioText;
		TextView bioPresent;
		LinearLayout extendBio;
		ImageView showBio;
		android.graphics.drawable.Drawable collapsedIcon;
	}

	/**
	 * Both helpers delegate to Lib with this adapter's context; the placeholder is used when a
	 * trainer has no photo bytes.
	 */
	public Bitmap getCroppedBitmap(byte[] bitmapByte){
		return Lib.getCroppedBitmap(mContext, bitmapByte);
	}

	public Bitmap getCroppedPlaceHolder(){
		return Lib.getCroppedPlaceHolder(mContext);
	}
}
