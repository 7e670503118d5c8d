package com.garrorex.services;

import android.content.Intent;

import com.App;
import com.garrorex.api.ClassScheduleRequest;
import com.garrorex.api.MultiClubsClassScheduleRequest;
import com.garrorex.app.CachedPhoto;
import com.garrorex.app.CachedPhotos;
import com.garrorex.app.Const;
import com.garrorex.app.TrackingUploadService;
import com.garrorex.lib.Lib;
import com.garrorex.lib.Util;

import java.util.ArrayList;

/**
 * Starters for the background jobs. Each builds the job of that name and runs it on a new thread,
 * as the workout journal ServiceUtil does. Nothing starts while there is no connection.
 */
public class ServiceUtil {

    private static void start(Runnable job) {
        if (Lib.ConnectionState() == -1)
            return;
        Thread thread = new Thread(job);
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    public static void UpdateAppConfig(boolean priority, boolean forceUpdate) {
        start(new AppConfigUpdateService(priority, forceUpdate));
    }

    public static void DownloadClubDb(boolean forceDownload) {
        start(new DownloadClubDBService(forceDownload));
    }

    public static void DownloadAchievements(boolean priority) {
        start(new DownloadAchievements(priority));
    }

    public static void DownloadBannerService(boolean priority) {
        start(new DownloadBannersService(priority));
    }

    public static void DownloadClassReservations(boolean priority) {
        start(new DownloadClassReservations(priority));
    }

    /**
     * One club's schedule for the day; the result is broadcast as
     * DownloadClassScheduleService.ACTION_DONE.
     */
    public static void DownloadClassSchedule(int clubId, String startDate) {
        ClassScheduleRequest request = new ClassScheduleRequest();
        request.ClubID = clubId;
        request.StartDate = startDate;
        start(new DownloadClassScheduleService(request));
    }

    /**
     * Several clubs, classes and categories at once, each given as one id list string.
     */
    public static void DownloadClassSchedule(String clubIds, String classIds, String uiCategoryIds, String startDate) {
        MultiClubsClassScheduleRequest request = new MultiClubsClassScheduleRequest();
        request.ClubIDs = clubIds;
        request.ClassIDs = classIds;
        request.UICategoryIDs = uiCategoryIds;
        request.StartDate = startDate;
        start(new DownloadClassScheduleService(request));
    }

    public static void DownloadClubClosures(boolean priority) {
        start(new DownloadClosuresService(priority));
    }

    public static void DownloadClubPhotoService(boolean priority, String clubId) {
        start(new DownloadClubPhotoService(priority, clubId));
    }

    /**
     * Refreshes the cached trainer and instructor photos that have expired, one after the other
     * on a single thread, since each download rewrites the same cache file.
     */
    public static void DownloadEmployeePhotoService(final boolean priority) {
        start(new Runnable() {
            @Override
            public void run() {
                refreshEmployeePhotos(priority, Const.cachedTrainerPictures, Const.EmployeeType_Trainer);
                refreshEmployeePhotos(priority, Const.cachedInstructorPictures, Const.EmployeeType_Instructor);
            }
        });
    }

    private static void refreshEmployeePhotos(boolean priority, String fileName, int employeeType) {
        Util util = new Util();
        Object loaded = util.LoadObject(App.AppContext(), fileName);
        if (!(loaded instanceof CachedPhotos))
            return;
        CachedPhotos cachedPhotos = (CachedPhotos) loaded;
        ArrayList<Integer> expired = cachedPhotos.getUpdateList();
        ArrayList<Integer> employees = new ArrayList<>();
        for (Integer index : expired) {
            CachedPhoto photo = cachedPhotos.get(index);
            employees.add(photo.EmployeeId);
        }
        // getUpdateList may have dropped unused entries
        util.SaveObject(App.AppContext(), fileName, cachedPhotos);
        for (Integer employeeId : employees) {
            new DownloadEmployeePhotoService(priority, employeeId, employeeType).run();
        }
    }

    public static void DownloadNotificationsService(boolean priority) {
        start(new DownloadNotificationsService(priority));
    }

    public static void GetCustomerInfo(boolean priority) {
        start(new GetCustomerInfoService(priority));
    }

    public static void GetCustomerProfile(boolean priority) {
        start(new DownloadCustomerProfileService(priority));
    }

    /**
     * downloadClubDB also downloads the club database once the profile has arrived.
     */
    public static void GetCustomerProfile(boolean priority, boolean downloadClubDB) {
        start(new DownloadCustomerProfileService(priority, downloadClubDB));
    }

    public static void GetReceipt(boolean priority) {
        start(new DownloadReceiptService(priority));
    }

    public static void GetReservationsService(boolean priority) {
        start(new GetReservationsService(priority));
    }

    public static void GetTrainingHistory(boolean priority) {
        start(new GetTrainingHistoryService(priority));
    }

    public static void ReAuthenticate(boolean priority) {
        start(new ReAuthenticateService(priority));
    }

    public static void ReserveCourtService(boolean priority) {
        start(new ReserveCourtService(priority));
    }

    public static void ReserveScheduleService(boolean priority, String clubId) {
        start(new ReserveScheduleService(priority, clubId));
    }

    /**
     * TrackingUploadService is an IntentService, so it is started as a service.
     */
    public static void TrackingUploadService(boolean priority) {
        if (Lib.ConnectionState() == -1)
            return;
        try {
            Intent intent = new Intent(App.AppContext(), TrackingUploadService.class);
            App.AppContext().startService(intent);
        } catch (Exception ex) {
        }
    }

    public static void UpdateFavoritesService(boolean priority) {
        start(new UpdateFavoritesService(priority));
    }
}
