/*
 * Pulls member data from the backend through Lib and caches it on the device. Profile parts go to
 * objects saved with Util and AppUtil. Upcoming reservations of each kind go both to a saved list
 * and to ReservationsDBOpenHelper. History and achievements go to the reservations database. The
 * upcoming-reservation methods share one pattern: build rows from the download, then
 * replaceReservations removes stored rows of the same types that are gone and saves the rest.
 * parseDate, dayOfWeek and sortByStart shape the saved lists.
 */
package com.garrorex.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.App;
import com.garrorex.api.ApiCallResults;
import com.garrorex.api.ClassReservation;
import com.garrorex.api.CustomerProfile;
import com.garrorex.api.Lib;
import com.garrorex.api.TrainingAppointment;
import com.garrorex.api.UpcomingAmenityAppointment;
import com.garrorex.app.AppUtil;
import com.garrorex.app.CheckinValues2;
import com.garrorex.app.Club;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.app.Const;
import com.garrorex.app.ReservationsDBOpenHelper;
import com.garrorex.app.UpcomingReservation;
import com.garrorex.garrorex.achievement.Achievement;
import com.garrorex.lib.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads done by the background jobs and by screens that refresh on their own thread: the
 * customer profile, reservations (class, personal training, court), reservation history and
 * achievements. Each call blocks, so it must run off the main thread.
 */
public class ServiceLib {

    // reservation history is read in steps of this many days
    private static final int historyDays = 30;

    /**
     * Downloads the full profile and stores its parts where the screens read them. On success
     * Data holds the CustomerProfile.
     */
    public ApiCallResults getCustomerProfile(Context context) {
        Lib lib = new Lib();
        ApiCallResults results = lib.GetCustomerProfile(context);
        // A failed call, or a success without data, returns before anything is saved, so the
        // cached profile stays as it was.
        if (!results.Success || results.Data == null)
            return results;

        Util util = new Util();
        AppUtil appUtil = new AppUtil();
        CustomerProfile profile = (CustomerProfile) results.Data;

        // Besides the saved copy, the club id and member id are put in App's static fields for
        // later reads in this process.
        if (profile.customerBasic != null) {
            util.SaveObject(App.AppContext(), Const.customerBasic, profile.customerBasic);
            App.homeClubId = profile.customerBasic.ClubID;
            App.memberId = profile.customerBasic.ID;
        }
        if (profile.accountProfile != null)
            util.SaveObject(App.AppContext(), Const.accountProfile, profile.accountProfile);
        if (profile.customerServicesByClub != null)
            util.SaveObject(App.AppContext(), Const.customerServicesByClub, profile.customerServicesByClub);
        if (profile.memberStatus != null) {
            // setExpired is given the server time and the expiry date from the same response. It
            // runs before SaveMemberStatus, so the stored status carries its result.
            profile.memberStatus.setExpired(profile.memberStatus.ServerTime, profile.memberStatus.ExpDate);
            appUtil.SaveMemberStatus(profile.memberStatus);
        }
        if (profile.MyZone != null)
            util.SaveObject(App.AppContext(), Const.myzone, profile.MyZone);
        if (profile.qRPageMessage != null)
            util.SaveObject(App.AppContext(), Const.qrPageMessage, profile.qRPageMessage);

        // the QR code keys follow the profile while this device is the member's active QR device
        if (profile.isCustomerDeviceActiveForQRCode && profile.ActiveQRDeviceId != null
                && profile.ActiveQRDeviceId.equalsIgnoreCase(appUtil.GetDeviceId(context))) {
            // The stored check-in values are loaded and only the fields below are overwritten, so
            // any other saved fields keep their values.
            CheckinValues2 values = appUtil.GetCheckinValues();
            values.SecretKey = profile.SecretKey;
            values.MemberId = profile.MobileBarcodeID;
            values.ShowCheckin = true;
            if (profile.customerBasic != null)
                values.CustomerId = profile.customerBasic.ID;
            values.Username = lib.GetUser(context).Username;
            appUtil.SaveCheckinValues(values);
        }
        return results;
    }

    /**
     * Upcoming class reservations and waitlist entries into ReservationsDBOpenHelper. False when
     * the download failed; the stored ones are then kept.
     */
    public boolean getClassReservtions(Context context) {
        ArrayList<ClassReservation> list = new Lib().GetClassReservations(context);
        // A null list means the download failed, and returning here keeps the stored class rows.
        // An empty list goes on and makes replaceReservations delete them all.
        if (list == null)
            return false;

        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(context);
        ArrayList<ReservationsDBOpenHelper.Reservation> fresh = new ArrayList<>();
        for (ClassReservation item : list) {
            ReservationsDBOpenHelper.Reservation reservation = db.newReservationObject();
            reservation.reservationType = ReservationsDBOpenHelper.typeClass;
            reservation.isWaitlisted = item.IsWaitList ? 1 : 0;
            // a waitlist entry is known by its waitlist id
            reservation.reservationId = item.IsWaitList ? item.WaitlistID : item.ClassReservationID;
            reservation.classScheduleId = item.ClassSchedulesID;
            reservation.classId = item.ClassID;
            reservation.className = item.ClassName;
            reservation.instructorId = item.InstructorID;
            reservation.instructorName = item.InstructorName;
            reservation.BookedSpotID = item.BookedSpotID;
            reservation.SpotDisplayNumber = item.SpotDisplayNumber;
            reservation.TrainingAppointmentID = item.TrainingAppointmentID;
            // Every class is stored as 60 minutes whatever its real length. The end is the start
            // plus 60 × 60000 = 3,600,000 ms, so a 09:00 class ends at 10:00.
            reservation.duration = 60;
            // Without a ReserveDate, the start and end are left as newReservationObject set them.
            if (item.ReserveDate != null) {
                reservation.reservationDate = item.ReserveDate.getTime();
                reservation.reservationEndDate = reservation.reservationDate + reservation.duration * 60000L;
            }
            setClub(context, reservation, item.ClubID);
            fresh.add(reservation);
        }
        // Only class rows are replaced, so PT and court rows stored by the other methods stay
        // untouched.
        replaceReservations(db, new int[]{ReservationsDBOpenHelper.typeClass}, fresh);
        return true;
    }

    /**
     * Upcoming personal training: kept as "upcomingReservations" for the reminders and widget and
     * in ReservationsDBOpenHelper for the schedule.
     */
    public boolean getPTReservations(Context context) {
        ArrayList<TrainingAppointment> appointments = new Lib().GetScheduledAppointments(context);
        if (appointments == null)
            return false;

        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(context);
        ArrayList<UpcomingReservation> upcoming = new ArrayList<>();
        ArrayList<ReservationsDBOpenHelper.Reservation> fresh = new ArrayList<>();
        for (TrainingAppointment appointment : appointments) {
            // An exception from a missing Club or Trainer, or from an unparsable date, ends work
            // on this appointment only. If it is thrown while the database row is built, the
            // appointment is already in upcoming but gets no row.
            try {
                UpcomingReservation item = new UpcomingReservation();
                item.TypeID = ReservationsDBOpenHelper.typePT;
                item.AppointmentID = appointment.ID;
                item.TrainingCustomerID = appointment.TrainingCustomerID;
                item.FitnessCustomerID = appointment.FitnessCustomerID;
                item.Consumed = appointment.Consumed;
                item.StartDateTime = appointment.StartDateTime;
                item.EndDateTime = appointment.EndDateTime;
                item.Duration = appointment.Durration;
                item.ClubID = appointment.Club.ID;
                item.ClubDescription = appointment.Club.Description;
                item.TrainerName = appointment.Trainer.Name;
                item.TrainerID = appointment.Trainer.ID;
                // startTime holds the parsed start in milliseconds for sorting and for dayOfWeek.
                // StartDateTime keeps the API text.
                item.startTime = parseDate(appointment.StartDateTime);
                item.day = dayOfWeek(item.startTime);
                upcoming.add(item);

                ReservationsDBOpenHelper.Reservation reservation = db.newReservationObject();
                reservation.reservationType = ReservationsDBOpenHelper.typePT;
                reservation.reservationId = appointment.ID;
                reservation.TrainingAppointmentID = appointment.ID;
                reservation.className = "Personal Training";
                reservation.instructorId = appointment.Trainer.ID;
                reservation.instructorName = appointment.Trainer.Name;
                reservation.duration = appointment.Durration;
                reservation.reservationDate = item.startTime;
                // The PT end is parsed from EndDateTime, not worked out from the duration as it is
                // for classes.
                reservation.reservationEndDate = parseDate(appointment.EndDateTime);
                setClub(context, reservation, appointment.Club.ID);
                fresh.add(reservation);
            } catch (Exception ex) {
            }
        }
        // The saved list is ordered by start time, earliest first.
        sortByStart(upcoming);
        new Util().SaveObject(App.AppContext(), Const.upcomingReservations, upcoming);
        // An appointment dropped by the try block is not in fresh, so a stored row for it is
        // deleted here.
        replaceReservations(db, new int[]{ReservationsDBOpenHelper.typePT}, fresh);
        return true;
    }

    /**
     * Upcoming court and pickleball appointments, kept as "upcomingCTReservations" and in
     * ReservationsDBOpenHelper. True only when the set of appointments changed.
     */
    public boolean getCourtReservations(Context context) {
        ArrayList<UpcomingAmenityAppointment> appointments = new Lib().GetAmenityAppointmentsUpcoming(context);
        if (appointments == null)
            return false;

        Util util = new Util();
        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(context);
        ArrayList<UpcomingReservation> upcoming = new ArrayList<>();
        ArrayList<ReservationsDBOpenHelper.Reservation> fresh = new ArrayList<>();
        for (UpcomingAmenityAppointment appointment : appointments) {
            try {
                // Only AmenityType equal to Const.AmenityTypeIDForPickleball gives the pickleball
                // type and name. Every other type is stored as a racquetball court.
                boolean pickleball = appointment.AmenityType == Const.AmenityTypeIDForPickleball;
                // A waitlist entry has no appointment id (0) and a positive WaitlistID. Its row is
                // keyed by that WaitlistID, while the saved list below still shows AppointmentID
                // 0.
                boolean waitlisted = appointment.AmenititesAppointmentID == 0 && appointment.WaitlistID > 0;
                long start = parseDate(appointment.StartTime);
                long end = parseDate(appointment.EndTime);

                UpcomingReservation item = new UpcomingReservation();
                item.TypeID = ReservationsDBOpenHelper.typeCourt;
                item.AppointmentID = appointment.AmenititesAppointmentID;
                item.StartDateTime = appointment.StartTime;
                item.EndDateTime = appointment.EndTime;
                // Minutes from the parsed times: 14:00 to 15:30 is 5,400,000 ms / 60000 = 90.
                // Integer division drops any leftover seconds.
                item.Duration = (int) ((end - start) / 60000);
                item.Notes = appointment.Notes;
                item.ClubID = appointment.ClubID;
                item.ClubDescription = appointment.ClubDescription;
                item.AmenityDescription = appointment.AmenityDescription;
                item.OtherCustomerNames = appointment.OtherCustomerNames;
                item.Title = appointment.Title;
                item.SubTitle = appointment.SubTitle;
                item.startTime = start;
                item.day = dayOfWeek(start);
                upcoming.add(item);

                ReservationsDBOpenHelper.Reservation reservation = db.newReservationObject();
                reservation.reservationType = pickleball ? ReservationsDBOpenHelper.typePickleball : ReservationsDBOpenHelper.typeCourt;
                reservation.isWaitlisted = waitlisted ? 1 : 0;
                reservation.reservationId = waitlisted ? appointment.WaitlistID : appointment.AmenititesAppointmentID;
                reservation.AmenityType = appointment.AmenityType;
                reservation.className = pickleball ? "Pickleball" : "Racquetball";
                reservation.courtName = appointment.AmenityDescription;
                // the court number is the leading digit of a description such as "3 North"
                try {
                    // Only the first character is parsed. "3 North" gives 3, "12 East" gives 1,
                    // and "Court 3" throws and leaves courtId unset. A description with no space,
                    // or only a leading one, is skipped; a null one throws into the inner catch.
                    if (appointment.AmenityDescription.indexOf(" ") > 0)
                        reservation.courtId = Integer.parseInt(appointment.AmenityDescription.substring(0, 1));
                } catch (Exception ex) {
                }
                reservation.duration = item.Duration;
                reservation.reservationDate = start;
                reservation.reservationEndDate = end;
                setClub(context, reservation, appointment.ClubID);
                fresh.add(reservation);
            } catch (Exception ex) {
            }
        }
        // The list is sorted before being compared and saved. The comparison below does not depend
        // on order.
        sortByStart(upcoming);

        ArrayList<UpcomingReservation> cached = (ArrayList<UpcomingReservation>) util.LoadObject(App.AppContext(), Const.upcomingCTReservations);
        // A missing cache or a different count counts as a change. With equal counts, each new
        // AppointmentID|AmenityDescription key must be among the cached keys. For example, cached
        // 41|3 North against new 41|4 North gives changed true.
        boolean changed = true;
        if (cached != null && cached.size() == upcoming.size()) {
            // an appointment moved to another court is a change too
            ArrayList<String> keys = new ArrayList<>();
            for (UpcomingReservation item : cached)
                keys.add(item.AppointmentID + "|" + item.AmenityDescription);
            changed = false;
            for (UpcomingReservation item : upcoming) {
                if (!keys.contains(item.AppointmentID + "|" + item.AmenityDescription))
                    changed = true;
            }
        }
        // The new list is saved whatever the result, so the next call compares against this one.
        util.SaveObject(App.AppContext(), Const.upcomingCTReservations, upcoming);
        // Court and pickleball rows are replaced together, because one download holds both kinds.
        replaceReservations(db, new int[]{ReservationsDBOpenHelper.typeCourt, ReservationsDBOpenHelper.typePickleball}, fresh);
        return changed;
    }

    /**
     * Past reservations into ReservationsDBOpenHelper, historyDays at a time. retrieveMore reads
     * the step before the oldest one read so far; otherwise the latest step is read again.
     */
    public boolean getReservtionHistory(Context context, boolean retrieveMore) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.AppContext());
        long oldest = prefs.getLong("reservationHistory_oldestDate", 0);
        long now = Calendar.getInstance().getTimeInMillis();
        // Without retrieveMore, or before any history has been read (oldest 0), the window ends
        // now.
        long to = (retrieveMore && oldest > 0) ? oldest : now;
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. That is above Integer.MAX_VALUE
        // (2,147,483,647), so the L keeps the product in long.
        long from = to - historyDays * 24L * 60L * 60L * 1000L;

        ArrayList<ReservationsDBOpenHelper.Reservation> list = new Lib().GetReservationHistory(context,
                com.garrorex.lib.Lib.formateDateForAPI(new Date(from)), com.garrorex.lib.Lib.formateDateForAPI(new Date(to)));
        if (list == null)
            return false;

        ReservationsDBOpenHelper db = ReservationsDBOpenHelper.getInstance(context);
        // This method only saves rows and does not delete any, so windows read one after another
        // add up to the stored history.
        for (ReservationsDBOpenHelper.Reservation reservation : list)
            db.saveReservation(reservation);

        // The oldest date only moves back. A refresh of the latest window has a later from and
        // leaves it alone. With stored oldest T, retrieveMore reads T minus 30 days to T and then
        // stores T minus 30 days, so the next call continues below that.
        if (oldest == 0 || from < oldest)
            prefs.edit().putLong("reservationHistory_oldestDate", from).apply();
        return true;
    }

    /**
     * The customer's achievements between the dates into the Achievement table of the
     * reservations database. A changed status is marked for congratulation again
     * (IsCongrated 0). True when the download succeeded.
     */
    public boolean GetCustomerAchievement(Context context, int customerId, String fromDate, String toDate) {
        ArrayList<Achievement> list = new Lib().GetAchievementByCustomerID(context, customerId, fromDate, toDate);
        if (list == null)
            return false;

        ReservationsDBOpenHelper helper = ReservationsDBOpenHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        for (Achievement achievement : list) {
            // An achievement without a CustomerID (0) is filed under the customer that was asked
            // for.
            int customer = achievement.CustomerID != 0 ? achievement.CustomerID : customerId;
            String[] key = new String[]{String.valueOf(customer), String.valueOf(achievement.CategoryID), String.valueOf(achievement.TypeID)};

            // This runs before the update below, while the row still holds the old status.
            // IsCongrated goes back to 0 only when the old and new statuses differ. Run after the
            // update, the statuses would already match.
            db.execSQL("update Achievement set IsCongrated = case when AchievedStatus <> ? then 0 else IsCongrated end"
                            + " where CustomerID = ? and CategoryID = ? and TypeID = ?",
                    new Object[]{achievement.AchievedStatus, key[0], key[1], key[2]});

            ContentValues values = new ContentValues();
            values.put("AchievedDate", achievement.AchievedDate);
            values.put("AchievedStatus", achievement.AchievedStatus);
            values.put("ModifiedDate", achievement.ModifiedDate);
            values.put("DisplayMessage", achievement.DisplayMessage);
            // update returns the number of matching rows. Zero means there is no row for this
            // customer, category and type, so one is inserted with IsCongrated 0.
            int updated = db.update("Achievement", values, "CustomerID = ? and CategoryID = ? and TypeID = ?", key);
            if (updated == 0) {
                values.put("CustomerID", customer);
                values.put("CategoryID", achievement.CategoryID);
                values.put("TypeID", achievement.TypeID);
                values.put("IsCongrated", 0);
                db.insert("Achievement", null, values);
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Drops stored upcoming reservations of the given types that are no longer in fresh, then
     * saves fresh.
     */
    private void replaceReservations(ReservationsDBOpenHelper db, int[] types, ArrayList<ReservationsDBOpenHelper.Reservation> fresh) {
        // Stored rows whose type is not in types are skipped, so each caller replaces only its own
        // kinds.
        for (ReservationsDBOpenHelper.Reservation stored : db.getReservations()) {
            boolean ofType = false;
            for (int type : types) {
                if (stored.reservationType == type)
                    ofType = true;
            }
            if (!ofType)
                continue;
            boolean found = false;
            for (ReservationsDBOpenHelper.Reservation item : fresh) {
                // A stored row survives only when fresh has a row with the same reservationType
                // and reservationId.
                if (item.reservationType == stored.reservationType && item.reservationId == stored.reservationId)
                    found = true;
            }
            if (!found)
                db.deleteReservation(stored);
        }
        // Every fresh row is saved after the deletions, including rows that were already stored.
        for (ReservationsDBOpenHelper.Reservation item : fresh)
            db.saveReservation(item);
    }

    private void setClub(Context context, ReservationsDBOpenHelper.Reservation reservation, int clubId) {
        // clubId is set even when the club is not in the local club table. The other club fields
        // are then left as newReservationObject set them.
        reservation.clubId = clubId;
        Club club = ClubDBOpenHelper.getInstance(context).getClubByClubID(clubId);
        if (club == null)
            return;
        reservation.clubBrand = club.BrandID;
        reservation.clubName = club.getDescription();
        reservation.clubAddress = club.getAddress();
        reservation.clubCity = club.getCity();
        reservation.clubState = club.getState();
        reservation.clubZip = club.getZipCode();
        reservation.clubPhone = club.getPhone();
        reservation.clubCountry = club.getCountryCode();
        reservation.clubLatitude = club.getLatitude();
        reservation.clubLongitude = club.getLongitude();
    }

    /**
     * API times such as "2024-05-01T14:30:00.000", in the device time zone.
     */
    private long parseDate(String date) throws Exception {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe. The T
        // separator is swapped for a space to fit the pattern. Text without the .SSS part does not
        // match and throws, and the callers' try blocks catch it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        return format.parse(date.replace("T", " ")).getTime();
    }

    private int dayOfWeek(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, in the device time zone.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    private void sortByStart(ArrayList<UpcomingReservation> list) {
        Collections.sort(list, new Comparator<UpcomingReservation>() {
            @Override
            public int compare(UpcomingReservation c1, UpcomingReservation c2) {
                // The times are compared rather than subtracted, because the long difference cast
                // to int could change sign. Collections.sort is stable, so equal start times keep
                // their download order.
                if (c1.startTime < c2.startTime)
                    return -1;
                if (c1.startTime > c2.startTime)
                    return 1;
                return 0;
            }
        });
    }
}
