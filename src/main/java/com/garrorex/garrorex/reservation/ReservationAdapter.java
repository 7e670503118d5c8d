/*
 * Binds a list of upcoming reservations to rows, reusing row views through a ViewHolder stored in
 * each view's tag. Rows with TypeID 1 show a trainer photo from a cached object, the weekday and
 * date, a start-to-end time range, and the trainer name. Rows of any other type are blanked.
 */
package com.garrorex.garrorex.reservation;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorex.app.CacheTrainer;
import com.garrorex.app.CacheTrainerPhoto;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.esporta.R;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class ReservationAdapter extends ArrayAdapter<UpcomingReservation> {
	private Context mContext;
	private ArrayList<UpcomingReservation> upcomingAppt;

	public ReservationAdapter(Context context,
			ArrayList<UpcomingReservation> result) {
		super(context, R.layout.findclass_fragment_clublistdetail, result);

		this.mContext = context;
		this.upcomingAppt = result;
	}

	@Override
	public int getCount() {
		// Count and items come straight from the list passed to the constructor.
		return this.upcomingAppt.size();
	}

	@Override
	public UpcomingReservation getItem(int position) {
		return this.upcomingAppt.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		UpcomingReservation obj = getItem(position);

		// A recycled row reuses the holder that was stored with setTag when the row was first
		// inflated.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflate = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflate.inflate(
					R.layout.reservation_adapter_training, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imageView_icon);
			holder.date = (TextView) convertView
					.findViewById(R.id.textView_date);
			holder.time = (TextView) convertView
					.findViewById(R.id.textView_time);
			holder.trainerCourt = (TextView) convertView
					.findViewById(R.id.textView_trainerCourt);

			convertView.setTag(holder);
		}

		// Rows of other types clear every view, so a recycled row shows nothing left from the row
		// it last displayed.
		if (obj.TypeID == 1) {
			loadBitmap(obj.TrainerID, holder.icon);

			String start = Lib.FormatTimeString(obj.StartDateTime);
			String end = Lib.FormatTimeString(obj.EndDateTime);

			// For example, day 3 gives "Tuesday : " followed by the formatted start date, all in
			// bold.
			holder.date.setText(Html.fromHtml("<b>" + getDayString(obj.day)
					+ " : " + Lib.FormatDateString(obj.StartDateTime) + "</b>"));
			holder.time.setText(Html.fromHtml("<b>" + start + " to " + end
					+ "</b>"));

			holder.trainerCourt.setText(obj.TrainerName);

		} else {
			holder.icon.setImageDrawable(null);
			holder.date.setText("");
			holder.time.setText("");
			holder.trainerCourt.setText("");
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView date;
		TextView time;
		TextView trainerCourt;
	}

	/**
	 * Maps 1 to Sunday through 7 to Saturday. Any other id gives an empty string.
	 */
	private String getDayString(int id) {
		switch (id) {
		case 1:
			return "Sunday";
		case 2:
			return "Monday";
		case 3:
			return "Tuesday";
		case 4:
			return "Wednesday";
		case 5:
			return "Thursday";
		case 6:
			return "Friday";
		case 7:
			return "Saturday";
		}

		return "";
	}

	/**
	 * Reads the cached photo object from storage on every call. A missing cache gives the
	 * placeholder. A cache whose photo list is null leaves the image view as it was.
	 */
	public void loadBitmap(int resId, ImageView imageView) {
		CacheTrainerPhoto photos = (CacheTrainerPhoto) new Util()
				.LoadObject(mContext, "cachedTrainerPictures");

		if (photos != null) {
			if (photos.photos != null) {
				byte[] temp = getTrainerPicture(resId, photos.photos);
				if (temp != null) {
					imageView.setImageBitmap(Lib.getCroppedBitmap(mContext,
							temp));
				} else {
					imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
				}
			}
		} else {
			imageView.setImageBitmap(Lib.getCroppedPlaceHolder(mContext));
		}
	}

	/**
	 * Returns the first entry whose id matches and whose photo is non-null. Matching entries with
	 * a null photo are passed over, and the result is null when none qualify.
	 */
	private byte[] getTrainerPicture(int trainerID,
			ArrayList<CacheTrainer> photos) {
		byte[] results = null;
		for (CacheTrainer photo : photos) {
			if (photo.trainerID == trainerID) {
				if (photo.photo != null) {
					results = photo.photo;
					break;
				}
			}
		}
		return results;
	}
}
