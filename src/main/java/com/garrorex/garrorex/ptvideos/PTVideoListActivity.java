/*
 * A list screen whose fragment reads the CategoryID and studio-zone extras, fills the list from
 * PTVideoDBOpenHelper, then starts the DownloadPTVideosService sync. While the fragment is
 * resumed, a local broadcast receiver rebuilds the list when the sync reports new data or images.
 * It also records per-video download progress, which the video rows turn into their download
 * button state. Row images come from a per-fragment cache filled by background fetches. Downloads
 * record the video in a stored map before running DownloadPTVideoFileService on a new thread.
 */
package com.garrorex.garrorex.ptvideos;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.BaseActivity;
import com.g2.lib.G2AsyncTask;
import com.g2.lib.G2MediaController;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingVideoRating;
import com.garrorex.app.Const;
import com.garrorex.app.PTVideoDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;
import com.garrorex.services.DownloadPTVideoFileService;
import com.garrorex.services.DownloadPTVideosService;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Training videos. With CategoryID 0 it lists the categories (of the studio zone when STUDIOZONEFLAG
 * is set) and a tap opens the category's videos in a new screen; otherwise it lists that category's
 * videos, which play on tap, can be rated and downloaded. Opening it starts the catalogue sync.
 */
public class PTVideoListActivity extends BaseActivity
{
    /**
     * BaseActivity hosts the fragment returned here. Every instance of this screen uses the same
     * fragment class, and the mode comes from the intent extras.
     */
    @Override
    protected Fragment createFragment() {
        return new PTVideoListFragment();
    }

    public static class PTVideoListFragment extends Fragment {

        /**
         * 0 selects the category list. Any other value is the category whose videos are listed.
         */
        int categoryId = 0;
        boolean studioZone = false;
        ListView lvItems;
        PTVideoDBOpenHelper db;
        SharedPreferences prefs;
        /**
         * Keyed by image URL. A failed fetch stores null, so that URL is not requested again for
         * this fragment.
         */
        HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
        /**
         * Latest progress ("42%") of each video being downloaded, by video id.
         */
        HashMap<Integer, String> progress = new HashMap<Integer, String>();

        /**
         * ACTION_DONE carries one video's progress, keyed by its id (0 if the extra is missing),
         * and only refreshes the rows. Every other registered action reloads the whole list from
         * the database.
         */
        private BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DownloadPTVideoFileService.ACTION_DONE.equals(intent.getAction())) {
                    // The newest string replaces the previous one. Once it reads "100%" and the
                    // file exists, the row hides its button.
                    progress.put(intent.getIntExtra(Const.PTVIDEO_VIDEOID, 0), intent.getStringExtra(Const.PTVIDEO_DOWNLOADPROGRESS));
                    ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();
                } else {
                    load();
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ptvideo_list_fragment, container, false);
            lvItems = (ListView) view.findViewById(R.id.lvItems);
            // Extras are read each time the view is created. A screen opened from a category tap
            // gets both extras from the click handler in load().
            categoryId = getActivity().getIntent().getIntExtra("CategoryID", 0);
            studioZone = getActivity().getIntent().getBooleanExtra(Const.PTVIDEO_STUDIOZONEFLAG, false);
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            db = PTVideoDBOpenHelper.getInstance(getActivity());
            // The list first shows what the database already holds. The sync started next reports
            // changes through the receiver, which is registered in onResume.
            load();
            getActivity().startService(new Intent(getActivity(), DownloadPTVideosService.class));
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // One filter covers the four sync notifications and the file download progress action.
            IntentFilter filter = new IntentFilter(DownloadPTVideosService.ACTION_DATAREADY);
            filter.addAction(DownloadPTVideosService.ACTION_IMAGEREADY);
            filter.addAction(DownloadPTVideosService.ACTION_ICONREADY);
            filter.addAction(DownloadPTVideosService.ACTION_THUMBNAILREADY);
            filter.addAction(DownloadPTVideoFileService.ACTION_DONE);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume. While paused, no progress or reloads reach
            // this fragment.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }

        /**
         * Each call builds a new adapter and a new click listener for the current mode, reading
         * the rows again from the database.
         */
        private void load() {
            if (categoryId == 0) {
                final ArrayList<PTVideoDBOpenHelper.Category> categories = db.getCategories(studioZone);
                lvItems.setAdapter(new ArrayAdapter<PTVideoDBOpenHelper.Category>(getActivity(), R.layout.ptvideo_category_row, categories) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.ptvideo_category_row, parent, false);
                        }
                        PTVideoDBOpenHelper.Category category = categories.get(position);
                        ((TextView) convertView.findViewById(R.id.tvName)).setText(category.Name);
                        // The icon is preferred. Only a null IconPath falls back to ImagePath; an
                        // empty IconPath shows no image.
                        showImage((ImageView) convertView.findViewById(R.id.imgIcon), category.IconPath != null ? category.IconPath : category.ImagePath);
                        return convertView;
                    }
                });
                lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        Intent i = new Intent(getActivity(), PTVideoListActivity.class);
                        // The new screen is in video mode for this category and keeps the studio
                        // flag. A category whose id is 0 would list categories again.
                        i.putExtra("CategoryID", categories.get(position).CategoryID);
                        i.putExtra(Const.PTVIDEO_STUDIOZONEFLAG, studioZone);
                        startActivity(i);
                    }
                });
            } else {
                final ArrayList<PTVideoDBOpenHelper.Video> videos = db.getVideos(categoryId);
                lvItems.setAdapter(new ArrayAdapter<PTVideoDBOpenHelper.Video>(getActivity(), R.layout.ptvideo_video_row, videos) {
                    @Override
                    public View getView(final int position, View convertView, ViewGroup parent) {
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.ptvideo_video_row, parent, false);
                        }
                        final PTVideoDBOpenHelper.Video video = videos.get(position);
                        ((TextView) convertView.findViewById(R.id.tvTitle)).setText(video.Title);
                        ((TextView) convertView.findViewById(R.id.tvDescription)).setText(video.Description);
                        showImage((ImageView) convertView.findViewById(R.id.imgThumbnail), video.ThumbnailPath);

                        RatingBar rbRating = (RatingBar) convertView.findViewById(R.id.rbRating);
                        // Detaching first keeps setRating from reaching the listener that this
                        // recycled row had for the video it showed before.
                        rbRating.setOnRatingBarChangeListener(null);
                        rbRating.setRating(video.Rating);
                        rbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                            @Override
                            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                                if (fromUser) {
                                    // The bar's float is truncated, so 3.5 is recorded as 3.
                                    rate(video, (int) rating);
                                }
                            }
                        });

                        Button btnDownload = (Button) convertView.findViewById(R.id.btnDownload);
                        // null means no download has been started or reported on this screen.
                        // Otherwise it is a percentage string such as "0%" or "42%".
                        String state = progress.get(video.ID);
                        // Cases: file present with null or "100%" hides the button. File present
                        // with "42%" shows "42%" disabled. No file with null shows the enabled
                        // download label.
                        if (isDownloaded(video) && (state == null || state.equals("100%"))) {
                            btnDownload.setVisibility(View.GONE);
                        } else {
                            btnDownload.setVisibility(View.VISIBLE);
                            btnDownload.setText(state != null ? state : getString(R.string.ptvideo_download));
                            // Once any progress is known, the button stays disabled for the rest
                            // of this fragment's life.
                            btnDownload.setEnabled(state == null);
                            btnDownload.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The row position travels with the download into the stored
                                    // map and the download task.
                                    download(video, position);
                                }
                            });
                        }
                        return convertView;
                    }
                });
                lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // Tapping a row anywhere outside its own controls plays that video.
                        play(videos.get(position));
                    }
                });
            }
        }

        private String quality() {
            // Defaults to "SD" when no quality preference is saved.
            return prefs.getString(Const.PTVIDEO_DOWNLOADQUALITY, "SD");
        }

        private File videoFile(PTVideoDBOpenHelper.Video video) {
            // Downloads live in the app's files directory under Const.PTVIDEO_FOLDER, named by the
            // video's VideoID, while progress is keyed by its numeric ID.
            return new File(getActivity().getFilesDir().getPath() + "/" + Const.PTVIDEO_FOLDER, video.VideoID);
        }

        private boolean isDownloaded(PTVideoDBOpenHelper.Video video) {
            // Existence alone decides. The button logic above also checks the progress string.
            return videoFile(video).exists();
        }

        /**
         * Plays the downloaded file, or else streams the link of the chosen quality, full screen
         * until it ends or Back is pressed.
         */
        private void play(PTVideoDBOpenHelper.Video video) {
            Uri uri;
            if (isDownloaded(video)) {
                uri = Uri.fromFile(videoFile(video));
            } else {
                // Only the exact preference "HD" picks the HD link. Any other value streams the SD
                // link.
                uri = Uri.parse(quality().equals("HD") ? video.HDVideoLink : video.SDVideoLink);
            }
            final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.ptvideo_player);
            VideoView videoView = (VideoView) dialog.findViewById(R.id.videoView);
            // The controller is anchored to the video view so its controls overlay the player
            // inside the full-screen dialog.
            G2MediaController controller = new G2MediaController(getActivity());
            controller.setAnchorView(videoView);
            videoView.setMediaController(controller);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    dialog.dismiss();
                }
            });
            // The URI is set before the dialog shows. start() then begins playback once the view
            // has prepared it.
            videoView.setVideoURI(uri);
            dialog.show();
            videoView.start();
        }

        private void download(PTVideoDBOpenHelper.Video video, int position) {
            Util util = new Util();
            // This is a stored map from video id to list position, kept under
            // Const.PTVIDEO_DOWNLOADINGVIDEOID. A new map is used when nothing is stored, and the
            // entry is saved before the download thread starts.
            HashMap<Integer, Integer> downloading = (HashMap<Integer, Integer>) util.LoadObject(getActivity(), Const.PTVIDEO_DOWNLOADINGVIDEOID);
            if (downloading == null) {
                downloading = new HashMap<Integer, Integer>();
            }
            downloading.put(video.ID, position);
            util.SaveObject(getActivity(), Const.PTVIDEO_DOWNLOADINGVIDEOID, downloading);
            // Setting "0%" before the redraw shows the button disabled at once. Later values
            // arrive through the receiver's ACTION_DONE branch.
            progress.put(video.ID, "0%");
            ((ArrayAdapter) lvItems.getAdapter()).notifyDataSetChanged();
            // The download task runs on a plain new thread here, given the video id, its row
            // position and the current quality preference.
            new Thread(new DownloadPTVideoFileService(true, video.ID, position, quality())).start();
        }

        private void rate(PTVideoDBOpenHelper.Video video, int rating) {
            // The in-memory row is updated so a redraw keeps the new stars. The local database is
            // updated next, then the rating is sent through Lib.RecordVideoRating.
            video.Rating = rating;
            TrainingVideoRating trainingVideoRating = new TrainingVideoRating();
            trainingVideoRating.VideoId = video.ID;
            trainingVideoRating.Rating = rating;
            db.updateRating(trainingVideoRating);
            new Lib().RecordVideoRating(video.ID, rating);
        }

        /**
         * Images are the server's URLs for them, loaded once per screen.
         */
        private void showImage(final ImageView imageView, final String url) {
            // The tag records which URL this possibly recycled view now wants. A late fetch result
            // only lands if the tag still matches.
            imageView.setTag(url);
            // A cached bitmap shows at once. A null clears the picture a recycled row showed
            // before.
            imageView.setImageBitmap(url == null ? null : images.get(url));
            // null, empty and already cached URLs start no fetch. This includes URLs whose earlier
            // fetch failed and cached null.
            if (url == null || url.length() == 0 || images.containsKey(url)) {
                return;
            }
            new G2AsyncTask<String, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    try {
                        // Any failure, such as a bad URL, a network error or undecodable data,
                        // yields null.
                        return BitmapFactory.decodeStream(new URL(params[0]).openConnection().getInputStream());
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // The result is cached even when null. If two rows requested the same URL
                    // before either fetch finished, the later result overwrites the entry.
                    images.put(url, bitmap);
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }.execute(url);
        }
    }
}
