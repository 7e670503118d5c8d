package com.garrorex.services;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.app.Banner;
import com.garrorex.app.BannerImage;
import com.garrorex.app.BannersOpenHelper;
import com.garrorex.app.TrackingLib;
import com.garrorex.lib.Lib;

import java.util.ArrayList;

/**
 * Fetches homepage and profile-page banners, caches their images and rows in BannersOpenHelper,
 * and prunes older banners only when at least one was returned. It then broadcasts ACTION_RESP.
 * With no connection nothing is fetched and nothing is broadcast.
 */
public class DownloadBannersService implements Runnable
{
    public static final String ACTION_RESP = "com.garrorex.garrorex.intent.DownloadBannersService";

    boolean highPriority = false;

    Context context = App.AppContext();
    BannersOpenHelper db;
    ArrayList<Integer> bannerIDs;

    /*
    Constructor
     */
    public DownloadBannersService()
    {
        db = BannersOpenHelper.getInstance(App.AppContext());
    }

    /*
 Constructor
  */
    public DownloadBannersService(boolean highPriority)
    {
        this.highPriority = highPriority;
        db = BannersOpenHelper.getInstance(App.AppContext());
    }

    @Override
    public void run()
    {
        // set thread priority
        if (highPriority)
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        else
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try
        {
            // IDs from both categories go into one list, so the final pruning keeps current
            // banners of either page.
            bannerIDs = new ArrayList<>();
            int bannersCount = 0;

            // check for connection
            if (Lib.ConnectionState() != -1)
            {
                // get home page banners
                ArrayList<Banner> arr = GetBanners(BannersOpenHelper.BannerCategory.homepage);

                // get ID
                for (Banner banner : arr)
                    bannerIDs.add(banner.BannerID);

                // The count is homepage plus profile page. For example, 3 + 0 = 3 still triggers
                // cleanup, while 0 + 0 leaves the existing cache untouched.
                bannersCount = arr.size();
                saveBanners(arr, BannersOpenHelper.BannerCategory.homepage);

                // get profile page banners
                ArrayList<Banner> arrProfile = GetBanners(BannersOpenHelper.BannerCategory.profilepage);

                // get ID
                for (Banner banner : arrProfile)
                    bannerIDs.add(banner.BannerID);

                bannersCount = bannersCount + arrProfile.size();
                saveBanners(arrProfile, BannersOpenHelper.BannerCategory.profilepage);

                // if we found banners, remove old client banners
                if (bannersCount > 0)
                {
                    // if banners were added to device, remove old
                    db.deleteImages();
                    // Cleanup runs only after new banners were saved, so an empty fetch never
                    // clears the cache. The last step removes everything outside the joined ID
                    // list, for example "12,15,20".
                    db.deleteExpired();
                    db.SetBannerReady();

                    // remove banners, except the current ones
                    if (bannerIDs.size() > 0)
                        db.deleteExpired(TextUtils.join(",", bannerIDs));
                }

                // Sent whenever a connection was seen, even if no banners came back. It is not
                // sent if an exception escaped earlier.
                Broadcast();
            }
        }
        catch (Exception ex){}
    }

    /*
    Download banners and save to cache
     */
    private void saveBanners(ArrayList<Banner> arr, BannersOpenHelper.BannerCategory category)
    {
        // An exception outside the per-image try ends this category's loop and is swallowed, so
        // the other category still gets processed.
        try
        {
            com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

            // if we have any banners to process
            if (arr.size()>0)
            {
                // loop and download banners
                for (Banner banner : arr)
                {
                    // if imageID is 0, no banner
                    if (banner.ImageID > 0)
                    {
                        // if exist and no new update, skip
                        if(!db.IsImageExist(banner.ImageID) || db.needToUpdateImage(banner.ImageID, banner.ImageName))
                        {
                            // download banner, catching any errors
                            BannerImage bannerImage = null;
                            // A download failure is caught here so the loop continues. bannerImage
                            // then stays null, and the banner row is tracked instead of inserted.
                            // A returned image without bytes still gets its row.
                            try
                            {
                                bannerImage = lib.GetBannerImage(App.AppContext(), banner.ImageID, banner.ImageName);

                                // if we have a banner
                                if(bannerImage.ImageByteArray != null)
                                    db.Insert_BannerImage(bannerImage.ImageID, bannerImage.ImageByteArray);
                            }
                            catch (Exception exx) {}

                            // if not null
                            if (bannerImage != null)
                            {
                                // save to db, create Configuration entries
                                db.Insert_Banner(banner, category);
                            }
                            else
                            {
                                // track empty image
                                TrackingLib tracker = new TrackingLib();
                                // The event name carries the image ID; image 42 is logged as
                                // "HomeBanImgNotFound_42" for either category.
                                tracker.UserTrack(App.AppContext(), "HomeBanImgNotFound_"+banner.ImageID);
                            }
                        }
                        else
                        {
                            // The image is already cached and current, so only the banner row is
                            // written.
                            db.Insert_Banner(banner, category);
                        }
                    }
                    else
                    // image is empty
                    {
                        // save to db, create Configuration entries
                        db.Insert_Banner(banner, category);
                    }
                } // per banner
            } // banner array
        }
        catch (Exception ex)
        {
        }
    }

    /*
    Send broadcast
     */
    private void Broadcast()
    {
        Intent i = new Intent();
        i.setAction(ACTION_RESP);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /*
    Return collection of banners based on category
    Params
    * category - banner category
    Returns
    * return collection of banners
     */
    private ArrayList<Banner> GetBanners(BannersOpenHelper.BannerCategory category)
    {
        // API calls
        com.garrorex.api.Lib lib = new com.garrorex.api.Lib();

        // banners
        ArrayList<Banner> arrBanners = new ArrayList<>();

        // check login
        if (!lib.IsUserLoggedIn(context))
        {
            // get banners from site
            ApiCallResults<ArrayList<Banner>> results = lib.GetBanners(context, category.toString(), false);
            // The logged-in state picks the last argument of GetBanners (false here, true below).
            // Both branches return results.Data directly.
            arrBanners = results.Data;
        }
        else
        {
            // get banners from site
            ApiCallResults<ArrayList<Banner>> results = lib.GetBanners(context, category.toString(), true);
            arrBanners = results.Data;
        }

        return arrBanners;
    }
}
