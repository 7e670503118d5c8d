// Stand-in for the app's backend: class schedule, class reservations, waitlists and spots, personal training, courts and pickleball.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.b;
import static backend.Backend.fail;
import static backend.Backend.i;
import static backend.Backend.o;
import static backend.Backend.ok;
import static backend.Backend.s;

final class Bookings {
    static final int TYPE_COURT = 1, TYPE_PICKLEBALL = 40;
    private static final int PT_DAYS = 14;

    private Bookings() { }

    static void register(Backend be) {
        Data d = be.data;

        // ---------------------------------------------------------------- class schedule
        be.on("private", "GetClassesByClubByCustomer", c -> {
            JsonObject v = c.obj();
            LocalDate day = day(s(v, "StartDate"));
            List<Object> out = new ArrayList<>();
            for (Data.Slot sl : d.slots) if (sl.clubId == i(v, "ClubID") && sl.runsOn(day)) out.add(classSchedule(d, c.member, sl, day));
            return ok(out);
        });
        be.on("private", "GetClassesByMultiClubsByCustomer", c -> {
            JsonObject v = c.obj();
            LocalDate day = day(s(v, "StartDate"));
            Set<String> clubs = ids(s(v, "ClubIDs")), classIds = ids(s(v, "ClassIDs")), cats = ids(s(v, "UICategoryIDs"));
            List<Object> out = new ArrayList<>();
            for (Data.Slot sl : d.slots) {
                Data.ClassDef cd = d.classDef(sl.classId);
                if (!sl.runsOn(day) || (!clubs.isEmpty() && !clubs.contains("" + sl.clubId)) || (!classIds.isEmpty() && !classIds.contains("" + sl.classId))
                        || (!cats.isEmpty() && !cats.contains("" + cd.uiCategory))) continue;
                out.add(classSchedule(d, c.member, sl, day));
            }
            return ok(out);
        });
        be.on("private", "ClassIsAvailableToReserve", c -> {
            Data.Slot sl = d.slot(c.integer());
            if (sl == null) return fail("Class not found.");
            LocalDate day = nextDate(sl);
            if (day == null) return ok(o("ClassSchedulesID", sl.id, "ClassID", sl.classId, "ClubID", sl.clubId, "Capacity", 0, "AvailSpots", 0,
                    "ClassReservationID", 0, "IsCancelledClass", false, "ReserveClubDate", ""));
            boolean cancelled = d.cancelledClasses.contains(sl.id + "|" + day);
            Data.ClassRes mine = reservation(d, c.member.id, sl.id, day);
            return ok(o("ClassSchedulesID", sl.id, "ClassID", sl.classId, "ClubID", sl.clubId, "Capacity", cancelled ? -1 : sl.capacity,
                    "AvailSpots", cancelled ? 0 : sl.capacity - booked(d, sl.id, day), "ClassReservationID", mine == null ? 0 : mine.id,
                    "IsCancelledClass", cancelled, "ReserveClubDate", Data.server(day.atTime(sl.start))));
        });

        // ---------------------------------------------------------------- class reservations
        be.on("private", "CreateClassReservationV2", c -> {
            JsonObject v = c.obj();
            return reserve(d, c.member, d.slot(i(v, "ClassSchedulesID")), null, 0, b(v, "IsSwapping"));
        });
        be.on("private", "ReserveClass", c -> {
            JsonObject v = c.obj();
            Data.Slot sl = d.slot(i(v, "ClassSchedulesID"));
            LocalDateTime when = Data.parse(s(v, "ClassTime"));
            return reserve(d, c.member, sl, when == null ? null : when.toLocalDate(), i(v, "BookedSpotID"), b(v, "IsSwapping"));
        });
        be.on("private", "GetFutureClassReservations", c -> {
            List<Object> out = new ArrayList<>();
            LocalDateTime now = Data.now();
            for (Data.ClassRes r : d.classReservations)
                if (r.customerId == c.member.id && end(d.slot(r.slotId), r.date).isAfter(now)) out.add(classReservation(d, r, 0, false));
            for (Data.ClassWait w : d.classWaitlists)
                if (w.customerId == c.member.id && w.date.atTime(d.slot(w.slotId).start).isAfter(now)) out.add(waitEntry(d, w));
            return ok(out, out.isEmpty() ? "no records" : "");
        });
        be.on("private", "CancelClassReservation", c -> cancelClass(d, c.member, c.integer()));
        be.on("private", "CancelFutureClassReservation", c -> cancelClass(d, c.member, i(c.obj(), "ClassReservationID")));

        // ---------------------------------------------------------------- waitlists and spots
        be.on("private", "CreateClassWaitlist", c -> {
            JsonObject v = c.obj();
            Data.Slot sl = d.slot(i(v, "ClassSchedulesID"));
            if (sl == null) return fail("Class not found.");
            LocalDateTime when = Data.parse(s(v, "ClassDate"));
            LocalDate day = when != null && sl.runsOn(when.toLocalDate()) ? when.toLocalDate() : nextDate(sl);
            if (day == null || !day.atTime(sl.start).isAfter(Data.now())) return fail("This class has already started.");
            if (reservation(d, c.member.id, sl.id, day) != null) return fail("You are already booked in this class.");
            if (booked(d, sl.id, day) < sl.capacity) return fail("This class still has open spots. Please reserve instead.");
            for (Data.ClassWait w : d.classWaitlists) if (w.customerId == c.member.id && w.slotId == sl.id && w.date.equals(day)) return ok(o("WaitlistID", w.id));
            Data.ClassWait w = new Data.ClassWait();
            w.id = d.newId(); w.customerId = c.member.id; w.slotId = sl.id; w.date = day;
            d.classWaitlists.add(w);
            return ok(o("WaitlistID", w.id), "You have been added to the waitlist.");
        });
        be.on("private", "UpdateCustomerClassWaitlistForConfirmation", c -> {
            JsonObject v = c.obj();
            Data.ClassWait w = null;
            for (Data.ClassWait x : d.classWaitlists) if (x.id == i(v, "WaitlistID") && x.customerId == c.member.id) w = x;
            if (w == null) return fail("Waitlist entry not found.");
            if (!b(v, "Interested")) {
                d.classWaitlists.remove(w);
                offerPlace(d, w.slotId, w.date);
                return ok(o("ClassReservationID", 0, "ClassSchedulesID", w.slotId, "ErrorID", 0, "WaitlistID", w.id, "IsWaitList", false),
                        "You have been removed from the waitlist.");
            }
            int held = w.pendingId;
            w.pendingId = 0;
            Backend.Reply r = reserve(d, c.member, d.slot(w.slotId), w.date, i(v, "BookedSpotID"), false);
            if (d.classWaitlists.contains(w)) w.pendingId = held;   // not booked: the place stays held for the member
            return r;
        });
        be.on("private", "GetSpotBookingDataForRoom", c -> {
            JsonObject v = c.obj();
            Data.Slot sl = d.slot(i(v, "ClassScheduleId"));
            if (sl == null || sl.spots == 0) return fail("This class does not use spot booking.");
            LocalDateTime when = Data.parse(s(v, "ClassDate"));
            LocalDate day = when != null && sl.runsOn(when.toLocalDate()) ? when.toLocalDate() : nextDate(sl);
            Set<Integer> taken = new HashSet<>();
            int mine = 0;
            for (Data.ClassRes r : d.classReservations)
                if (r.slotId == sl.id && r.date.equals(day) && r.spotId > 0) { taken.add(r.spotId); if (r.customerId == c.member.id) mine = r.spotId; }
            List<Object> items = new ArrayList<>();
            for (int n = 1; n <= sl.spots; n++) {
                boolean free = !taken.contains(n);
                items.add(o("Id", n, "ImageName", "bike", "ImageId", 1, "X", 20 + ((n - 1) % 4) * 110, "Y", 60 + ((n - 1) / 4) * 110, "Width", 80, "Height", 80,
                        "Available", free || n == mine, "Selectable", free, "Selected", n == mine, "Text", String.valueOf(n)));
            }
            return ok(o("RoomLayout", o("RoomId", sl.clubId * 10 + 1, "RoomName", d.clubName(sl.clubId) + " Cycle Studio", "RoomWidth", 460,
                    "RoomHeight", 60 + ((sl.spots + 3) / 4) * 110, "TopMargin", 50, "LeftMargin", 50, "BottomMargin", 50, "RightMargin", 50, "BorderWidth", 5,
                    "BorderColor", "000000", "AvailableColor", "4CAF50", "UnavailableColor", "9E9E9E", "SelectedColor", "2196F3", "NonselectableColor", "BDBDBD"),
                    "Items", items));
        });

        // ---------------------------------------------------------------- personal training
        be.on("private", "GetScheduledTrainerBiosWithPhoto", c -> ok(trainerBios(d, c.value.isJsonObject() ? i(c.obj(), "ClubID") : c.integer())));
        be.on("public", "GetClubTrainerBiosWithPhoto", c -> ok(trainerBios(d, c.integer())));
        be.on("private", "GetPersonalTrainerPhoto", c -> trainerPhoto(d, c.integer()));
        be.on("public", "GetTrainerPhoto", c -> trainerPhoto(d, c.integer()));
        be.on("private", "GetTrainerAvailability", c -> {
            JsonObject v = c.obj();
            Data.Trainer t = d.trainer(i(v, "DexRowID"));
            if (t == null || t.clubId != i(v, "ClubID")) return ok(new ArrayList<>());
            List<Object> out = new ArrayList<>();
            for (int k = 0; k < PT_DAYS; k++) out.addAll(ptSlots(d, t, Data.now().toLocalDate().plusDays(k)));
            return ok(out);
        });
        be.on("private", "GetTrainingSchedule", c -> {
            JsonObject v = c.obj();
            LocalDate day = day(s(v, "AppointmentDate"));
            List<Object> out = new ArrayList<>();
            for (Data.Trainer t : d.trainers) if (t.clubId == i(v, "ClubID")) out.addAll(ptSlots(d, t, day));
            return ok(out);
        });
        be.on("private", "CreateTrainingAppointment", c -> {
            JsonObject v = c.obj();
            String key = d.slotKeys.get(i(v, "ProposedScheduleID"));
            if (key == null || !key.startsWith("pt|")) return fail("That time is no longer available.");
            String[] k = key.split("\\|");
            Data.Trainer t = d.trainer(Integer.parseInt(k[1]));
            LocalDateTime start = LocalDateTime.parse(k[2]);
            if (!start.isAfter(Data.now()) || ptAppt(d, t.id, start) != null) return fail("That time is no longer available.");
            int minutes = i(v, "Duration") == 30 ? 30 : 60;
            Data.Member m = c.member;
            if (minutes == 60 ? m.pt60 <= 0 : m.pt30 <= 0)
                return fail("You have no " + minutes + "-minute personal training sessions left. Please see the front desk to buy more.");
            for (Data.PtAppt p : d.ptAppointments)
                if (p.customerId == m.id && overlaps(p.start, p.minutes, start, minutes)) return fail("You already have a session at that time.");
            if (minutes == 60) m.pt60--; else m.pt30--;
            Data.PtAppt p = new Data.PtAppt();
            p.id = d.newId(); p.customerId = m.id; p.trainerId = t.id; p.clubId = t.clubId; p.start = start; p.minutes = minutes; p.creditUsed = true;
            d.ptAppointments.add(p);
            return ok(String.valueOf(p.id), "");
        });
        be.on("private", "CancelAppointmentValidation", c -> {
            Data.PtAppt p = myPt(d, c.member, c.integer());
            if (p == null || !p.start.isAfter(Data.now())) return fail("Appointment not found.");
            boolean late = p.start.isBefore(Data.now().plusHours(24));
            return ok(o("CanCancel", 1, "AllowedLateCancel", late ? 0 : 1, "Action1", "Cancel Session",
                    "Message1", late ? "This session starts within 24 hours. If you cancel now the session is used up." : "Your session will be returned to your account.",
                    "Action2", "Keep Session", "Message2", ""));
        });
        be.on("private", "CancelTrainingAppointment", c -> {
            Data.PtAppt p = myPt(d, c.member, i(c.obj(), "AppointmentID"));
            if (p == null || !p.start.isAfter(Data.now())) return fail("Appointment not found.");
            boolean late = p.start.isBefore(Data.now().plusHours(24));
            if (!late && p.creditUsed) { if (p.minutes == 30) c.member.pt30++; else c.member.pt60++; }
            d.ptAppointments.remove(p);
            return ok("", late ? "Your session was cancelled and counted as used." : "Your session was cancelled.");
        });
        be.on("private", "GetScheduledAppointments", c -> ok(trainingAppointments(d, c.member, true)));
        be.on("private", "GetTrainingHistory", c -> {
            List<Object> out = trainingAppointments(d, c.member, false);
            java.util.Collections.reverse(out);
            return ok(out);
        });

        // ---------------------------------------------------------------- courts
        be.on("private", "GetAmenityAvailability", c -> {
            JsonObject v = c.obj();
            LocalDate day = day(s(v, "AvailabilityDate"));
            List<Object> out = new ArrayList<>();
            for (Data.Amenity a : d.amenities) {
                if (a.clubId != i(v, "ClubID") || a.typeId != i(v, "AmenityTypeID")) continue;
                for (LocalTime t = Data.OPEN; t.isBefore(Data.CLOSE); t = t.plusMinutes(30)) {
                    int mins = freeMinutes(d, a, day.atTime(t), 0);
                    if (mins >= 30 && day.atTime(t).isAfter(Data.now()))
                        out.add(o("DateAndTime", Data.iso(day.atTime(t)), "MinsAvailable", mins, "AmenitiesID", a.id, "Description", a.description));
                }
            }
            return ok(out);
        });
        be.on("private", "CreateAmenityAppointment_2", c -> {
            JsonObject v = c.obj();
            Data.Amenity a = d.amenity(i(v, "AmenityID"));
            if (a == null) return fail("Court not found.");
            if (!c.member.active()) return fail("Your membership is not active. Please see the front desk.");
            int eventId = i(v, "EventID");
            if (eventId > 0) return joinEvent(d, c.member, eventId);
            LocalDateTime start = Data.parse(s(v, "StartDate"));
            int minutes = i(v, "Duration");
            if (start == null || minutes <= 0 || minutes % 30 != 0) return fail("Please pick a start time and a length.");
            if (!start.isAfter(Data.now())) return fail("That time has passed.");
            if (freeMinutes(d, a, start, 0) < minutes) return fail("That court is no longer available at this time.");
            for (Data.AmenityAppt x : d.amenityAppointments)
                if (x.customerId == c.member.id && overlaps(x.start, x.minutes, start, minutes)) return fail("You already have a court booked at that time.");
            Data.AmenityAppt x = new Data.AmenityAppt();
            x.id = d.newId(); x.customerId = c.member.id; x.amenityId = a.id; x.start = start; x.minutes = minutes; x.notes = s(v, "Notes");
            d.amenityAppointments.add(x);
            return ok(amenityEntry(d, x, 0), "");
        });
        be.on("private", "DeleteAmenityAppointment", c -> {
            Data.AmenityAppt x = myAppt(d, c.member, i(c.obj(), "AmenititesAppointmentID"));
            if (x == null) return fail("Reservation not found.");
            d.amenityAppointments.remove(x);
            if (x.eventId > 0) promoteWaitlist(d, x.eventId);
            return ok("");
        });
        be.on("private", "GetAlternateCourtsForAppointment", c -> {
            Data.AmenityAppt x = myAppt(d, c.member, i(c.obj(), "AmenititesAppointmentID"));
            if (x == null) return fail("Reservation not found.");
            Data.Amenity cur = d.amenity(x.amenityId);
            List<Object> out = new ArrayList<>();
            for (Data.Amenity a : d.amenities)
                if (a.id != cur.id && a.clubId == cur.clubId && a.typeId == cur.typeId && freeMinutes(d, a, x.start, 0) >= x.minutes)
                    out.add(o("DateAndTime", Data.iso(x.start), "MinsAvailable", x.minutes, "AmenitiesID", a.id, "Description", a.description));
            return ok(out);
        });
        be.on("private", "ChangeAppointmentCourt", c -> {
            JsonObject v = c.obj();
            Data.AmenityAppt x = myAppt(d, c.member, i(v, "AmenititesAppointmentID"));
            Data.Amenity a = d.amenity(i(v, "NewAmenityID"));
            if (x == null || a == null) return fail("Reservation not found.");
            Data.Amenity cur = d.amenity(x.amenityId);
            if (a.clubId != cur.clubId || a.typeId != cur.typeId || freeMinutes(d, a, x.start, x.id) < x.minutes) return fail("That court is not free at this time.");
            x.amenityId = a.id;
            return ok("", "Your court was changed to " + a.description + ".");
        });
        be.on("private", "GetAmenityAppointmentsUpcoming", c -> ok(upcomingAmenities(d, c.member)));
        be.on("private", "GetUpcomingAppointments", c -> ok(o("AmenityAppointments", upcomingAmenities(d, c.member),
                "TrainingAppointments", trainingAppointments(d, c.member, true))));
        be.on("private", "GetReservationHistory", c -> ok(history(d, c.member, Data.parse(s(c.obj(), "FromDate")), Data.parse(s(c.obj(), "ToDate")))));

        // ---------------------------------------------------------------- pickleball
        be.on("private", "GetPickleballSchedule", c -> {
            JsonObject v = c.obj();
            LocalDate day = day(s(v, "AvailabilityDate"));
            List<Object> courts = new ArrayList<>();
            for (Data.Amenity a : d.amenities) if (a.clubId == i(v, "ClubID") && a.typeId == TYPE_PICKLEBALL) courts.add(pickleballCourt(d, c.member, a, day));
            return ok(o("clubId", i(v, "ClubID"), "date", Data.server(day.atStartOfDay()), "timeIncrement", 30, "courts", courts));
        });
        be.on("private", "CancelPickleballValidation", c -> {
            Data.AmenityAppt x = myAppt(d, c.member, c.integer());
            if (x == null) return fail("Reservation not found.");
            return ok(o("CanCancel", x.start.isAfter(Data.now()) ? 1 : 0, "Action1", "Cancel Reservation",
                    "Message1", x.eventId > 0 ? "You will give up your place in this event." : "The court will be released for other members.",
                    "Action2", "Keep Reservation", "Message2", ""));
        });
        be.on("private", "CreatePickleballWaitlist", c -> {
            int eventId = i(c.obj(), "EventID");
            String key = d.slotKeys.get(eventId);
            if (key == null || !key.startsWith("pb|")) return ok(o("WaitlistID", 0, "ErrorID", 1, "ErrorMessage", "Event not found."));
            Data.PbEvent ev = event(d, key);
            if (eventCount(d, eventId) < ev.capacity) return ok(o("WaitlistID", 0, "ErrorID", 2, "ErrorMessage", "This event still has room. Please reserve instead."));
            for (Data.AmenityAppt x : d.amenityAppointments)
                if (x.eventId == eventId && x.customerId == c.member.id) return ok(o("WaitlistID", 0, "ErrorID", 3, "ErrorMessage", "You are already in this event."));
            for (Data.PbWait w : d.pbWaitlists) if (w.eventId == eventId && w.customerId == c.member.id) return ok(o("WaitlistID", w.id, "ErrorID", 0, "ErrorMessage", ""));
            Data.PbWait w = new Data.PbWait();
            w.id = d.newId(); w.customerId = c.member.id; w.eventId = eventId;
            d.pbWaitlists.add(w);
            return ok(o("WaitlistID", w.id, "ErrorID", 0, "ErrorMessage", ""));
        });
        be.on("private", "Pickleball_Waitlist_Cancel", c -> {
            int id = i(c.obj(), "WaitlistID");
            boolean removed = d.pbWaitlists.removeIf(w -> w.id == id && w.customerId == c.member.id);
            return ok(o("Success", removed, "Message", removed ? "You have left the waitlist." : "Waitlist entry not found."));
        });
    }

    // ================================================================== classes

    private static LocalDate day(String s) {
        LocalDateTime t = Data.parse(s);
        return t == null ? Data.now().toLocalDate() : t.toLocalDate();
    }

    private static Set<String> ids(String csv) {
        Set<String> out = new HashSet<>();
        for (String p : csv.split(",")) if (!p.isBlank() && !p.trim().equals("0")) out.add(p.trim());
        return out;
    }

    /** The next date (today on) on which this slot has not started yet. */
    static LocalDate nextDate(Data.Slot sl) {
        LocalDateTime now = Data.now();
        for (int k = 0; k <= 7; k++) {
            LocalDate day = now.toLocalDate().plusDays(k);
            if (sl.runsOn(day) && day.atTime(sl.start).isAfter(now)) return day;
        }
        return null;
    }

    static LocalDateTime end(Data.Slot sl, LocalDate day) { return day.atTime(sl.start).plusMinutes(sl.minutes); }

    private static int booked(Data d, int slotId, LocalDate day) {
        int n = 0;
        for (Data.ClassRes r : d.classReservations) if (r.slotId == slotId && r.date.equals(day)) n++;
        for (Data.ClassWait w : d.classWaitlists) if (w.slotId == slotId && w.date.equals(day) && w.pendingId > 0) n++;
        return n;
    }

    private static Data.ClassRes reservation(Data d, int customerId, int slotId, LocalDate day) {
        for (Data.ClassRes r : d.classReservations) if (r.customerId == customerId && r.slotId == slotId && r.date.equals(day)) return r;
        return null;
    }

    private static Map<String, Object> classSchedule(Data d, Data.Member m, Data.Slot sl, LocalDate day) {
        boolean cancelled = d.cancelledClasses.contains(sl.id + "|" + day);
        Data.ClassRes mine = reservation(d, m.id, sl.id, day);
        Data.ClassWait wait = null;
        for (Data.ClassWait w : d.classWaitlists) if (w.customerId == m.id && w.slotId == sl.id && w.date.equals(day)) wait = w;
        int avail = Math.max(0, sl.capacity - booked(d, sl.id, day));
        LocalDateTime start = day.atTime(sl.start);
        boolean canReserve = !cancelled && start.isAfter(Data.now()) && m.active();
        // StatusID names the member's state, a club.db ClassScheduleStatus row: 1 open (or a place held for them), 2 booked, 3 full, 4 waitlisted, 6 closed, 9 cancelled.
        int status = cancelled ? 9 : !canReserve ? 6 : mine != null ? 2 : wait != null ? (wait.pendingId > 0 ? 1 : 4) : avail == 0 ? 3 : 1;
        return Backend.o("CLASS_SCHEDULES_ID", sl.id, "ClubID", String.valueOf(sl.clubId), "StatusID", status, "IsClassCanceled", cancelled,
                "CancelDate", cancelled ? Data.iso(start) : "", "ClassReservationID", mine == null ? 0 : mine.id, "ClassWaitListID", wait == null ? 0 : wait.id,
                "IsOnWaitList", wait != null, "IsSpotBooking", sl.spots > 0, "BookedSpotID", mine == null ? 0 : mine.spotId,
                "SpotDisplayNumber", mine == null || mine.spotId == 0 ? "" : String.valueOf(mine.spotId),
                "IsCanReserve", canReserve, "AvailableCapacity", avail,
                "Instructor", d.instructors.getOrDefault(sl.instructorId, ""), "UiCategoryId", d.classDef(sl.classId).uiCategory,
                "IsPending", wait != null && wait.pendingId > 0, "IsReservePassCancelWindow", mine != null && start.isBefore(Data.now().plusHours(1)), "IsDisplayStatus", true,
                "ExtraInfo", "", "RoomTemplateID", sl.spots > 0 ? sl.clubId * 10 + 1 : 0, "PendingClassReservationID", wait == null ? 0 : wait.pendingId, "SubstituteClassId", 0,
                "SubstituteDate", "", "SubstituteInstructorId", 0, "SubstituteInstructorName", "", "TrainerAppointmentID", 0);
    }

    private static Map<String, Object> classReservation(Data d, Data.ClassRes r, int errorId, boolean waitList) {
        Data.Slot sl = d.slot(r.slotId);
        LocalDateTime start = r.date.atTime(sl.start);
        return Backend.o("ClassReservationID", r.id, "ClassSchedulesID", sl.id, "ReserveDate", Data.isoZone(start), "ClassID", sl.classId,
                "IsCancelledClass", d.cancelledClasses.contains(sl.id + "|" + r.date), "ErrorID", errorId, "WaitlistID", 0,
                "BookedSpotID", r.spotId, "InstructorID", sl.instructorId, "InstructorName", d.instructors.getOrDefault(sl.instructorId, ""),
                "ClubID", sl.clubId, "IsWaitList", waitList, "ReserveClubDate", Data.server(start), "TrainingAppointmentID", 0,
                "SpotDisplayNumber", r.spotId == 0 ? "" : String.valueOf(r.spotId), "ClassName", d.classDef(sl.classId).name);
    }

    private static Map<String, Object> waitEntry(Data d, Data.ClassWait w) {
        Data.Slot sl = d.slot(w.slotId);
        LocalDateTime start = w.date.atTime(sl.start);
        return Backend.o("ClassReservationID", 0, "ClassSchedulesID", sl.id, "ReserveDate", Data.isoZone(start), "ClassID", sl.classId,
                "IsCancelledClass", d.cancelledClasses.contains(sl.id + "|" + w.date), "ErrorID", 0, "WaitlistID", w.id, "BookedSpotID", 0,
                "InstructorID", sl.instructorId, "InstructorName", d.instructors.getOrDefault(sl.instructorId, ""), "ClubID", sl.clubId, "IsWaitList", true,
                "ReserveClubDate", Data.server(start), "TrainingAppointmentID", 0, "SpotDisplayNumber", "", "ClassName", d.classDef(sl.classId).name,
                "PendingClassReservationID", w.pendingId);
    }

    /** ErrorID: 0 booked, -1 spot taken, -2 already booked, -3 full, -4 time conflict, -5 cancelled, -6 not allowed. */
    private static Backend.Reply reserve(Data d, Data.Member m, Data.Slot sl, LocalDate wanted, int spot, boolean swapping) {
        if (sl == null) return fail("Class not found.");
        LocalDate day = wanted != null && sl.runsOn(wanted) && wanted.atTime(sl.start).isAfter(Data.now()) ? wanted : nextDate(sl);
        Data.ClassRes probe = new Data.ClassRes();
        probe.slotId = sl.id; probe.date = day == null ? Data.now().toLocalDate() : day;
        if (day == null) return ok(classReservation(d, probe, -6, false), "This class cannot be reserved now.");
        if (!m.active()) return ok(classReservation(d, probe, -6, false), "Your membership is not active. Please see the front desk.");
        if (d.cancelledClasses.contains(sl.id + "|" + day)) return ok(classReservation(d, probe, -5, false), "This class has been cancelled.");
        Data.ClassRes mine = reservation(d, m.id, sl.id, day);
        if (mine != null) return ok(classReservation(d, mine, -2, false), "");
        LocalDateTime start = day.atTime(sl.start);
        for (Data.ClassRes r : new ArrayList<>(d.classReservations)) {
            Data.Slot o = d.slot(r.slotId);
            if (r.customerId != m.id || !overlaps(r.date.atTime(o.start), o.minutes, start, sl.minutes)) continue;
            if (!swapping) return ok(classReservation(d, r, -4, false), "You already have a class at this time.");
            d.classReservations.remove(r);
            offerPlace(d, r.slotId, r.date);
        }
        if (booked(d, sl.id, day) >= sl.capacity) return ok(classReservation(d, probe, -3, false), "This class is full.");
        if (sl.spots > 0) {
            Set<Integer> taken = new HashSet<>();
            for (Data.ClassRes r : d.classReservations) if (r.slotId == sl.id && r.date.equals(day)) taken.add(r.spotId);
            if (spot > 0 && (spot > sl.spots || taken.contains(spot))) return ok(classReservation(d, probe, -1, false), "That spot was just taken. Please pick another.");
            if (spot <= 0) for (int n = 1; n <= sl.spots && spot <= 0; n++) if (!taken.contains(n)) spot = n;
        } else {
            spot = 0;
        }
        Data.ClassRes r = new Data.ClassRes();
        r.id = d.newId(); r.customerId = m.id; r.slotId = sl.id; r.date = day; r.spotId = spot; r.created = Data.now();
        d.classReservations.add(r);
        d.classWaitlists.removeIf(w -> w.customerId == m.id && w.slotId == sl.id && w.date.equals(day));
        return ok(classReservation(d, r, 0, false), "");
    }

    private static Backend.Reply cancelClass(Data d, Data.Member m, int reservationId) {
        for (Data.ClassRes r : d.classReservations) {
            if (r.id != reservationId || r.customerId != m.id) continue;
            if (!r.date.atTime(d.slot(r.slotId).start).isAfter(Data.now())) return fail("This class has already started.");
            d.classReservations.remove(r);
            offerPlace(d, r.slotId, r.date);
            return ok("", "Your reservation was cancelled.");
        }
        return fail("Reservation not found.");
    }

    /** A place freed in a full class is held for the first member on its waitlist, who confirms or declines it. */
    private static void offerPlace(Data d, int slotId, LocalDate day) {
        if (booked(d, slotId, day) >= d.slot(slotId).capacity) return;
        for (Data.ClassWait w : d.classWaitlists) if (w.slotId == slotId && w.date.equals(day) && w.pendingId == 0) { w.pendingId = d.newId(); return; }
    }

    static boolean overlaps(LocalDateTime a, int aMin, LocalDateTime b, int bMin) {
        return a.isBefore(b.plusMinutes(bMin)) && b.isBefore(a.plusMinutes(aMin));
    }

    // ================================================================== personal training

    private static List<Object> trainerBios(Data d, int clubId) {
        List<Object> out = new ArrayList<>();
        for (Data.Trainer t : d.trainers)
            if (t.clubId == clubId)
                out.add(o("Name", t.name, "EmployeeID", t.id, "Certificates", t.certificates, "Hobbies", t.hobbies, "Title", t.title, "Photo", Images.png(96, 96, t.color)));
        return out;
    }

    private static Backend.Reply trainerPhoto(Data d, int id) {
        Data.Trainer t = d.trainer(id);
        if (t != null) return ok(o("Photo", Images.png(96, 96, t.color)));
        if (d.instructors.containsKey(id)) return ok(o("Photo", Images.png(96, 96, new java.awt.Color(0x37474F + id % 64))));
        return fail("No photo for employee " + id + ".");
    }

    private static Data.PtAppt ptAppt(Data d, int trainerId, LocalDateTime start) {
        for (Data.PtAppt p : d.ptAppointments) if (p.trainerId == trainerId && overlaps(p.start, p.minutes, start, 60)) return p;
        return null;
    }

    private static Data.PtAppt myPt(Data d, Data.Member m, int id) {
        for (Data.PtAppt p : d.ptAppointments) if (p.id == id && p.customerId == m.id) return p;
        return null;
    }

    /** A trainer works 08:00-17:00 at the home club; each free future hour is offered (Durration 50 = the one-hour kind). */
    private static List<Object> ptSlots(Data d, Data.Trainer t, LocalDate day) {
        List<Object> out = new ArrayList<>();
        if (day.getDayOfWeek() == java.time.DayOfWeek.SUNDAY) return out;
        for (int h = 8; h < 17; h++) {
            LocalDateTime start = day.atTime(h, 0);
            if (!start.isAfter(Data.now()) || ptAppt(d, t.id, start) != null) continue;
            out.add(o("Club", o("ID", t.clubId, "Description", d.clubName(t.clubId)), "Durration", 50,
                    "ProposedScheduleID", d.idFor("pt|" + t.id + "|" + start), "StartDateTime", Data.iso(start), "Trainer", o("ID", t.id, "Name", t.name)));
        }
        return out;
    }

    private static List<Object> trainingAppointments(Data d, Data.Member m, boolean future) {
        List<Data.PtAppt> list = new ArrayList<>();
        for (Data.PtAppt p : d.ptAppointments) if (p.customerId == m.id && p.start.isAfter(Data.now()) == future) list.add(p);
        list.sort(Comparator.comparing((Data.PtAppt p) -> p.start));
        List<Object> out = new ArrayList<>();
        for (Data.PtAppt p : list) {
            Data.Trainer t = d.trainer(p.trainerId);
            out.add(o("ID", p.id, "TrainingCustomerID", m.id, "FitnessCustomerID", m.id, "Consumed", !future, "StartDateTime", Data.iso(p.start),
                    "EndDateTime", Data.iso(p.start.plusMinutes(p.minutes)), "Durration", p.minutes == 60 ? 50 : 25,
                    "Trainer", o("ID", t.id, "Name", t.name), "Club", o("ID", p.clubId, "Description", d.clubName(p.clubId))));
        }
        return out;
    }

    // ================================================================== courts and pickleball

    /** Events that take place on this court on this day, as appointments-to-be. */
    private static List<Object[]> eventsOn(Data d, Data.Amenity a, LocalDate day) {
        List<Object[]> out = new ArrayList<>();
        for (Data.PbEvent ev : d.pbEvents) if (ev.amenityId == a.id) out.add(new Object[]{ev, day.atTime(ev.start), d.idFor("pb|" + a.id + "|" + day.atTime(ev.start))});
        return out;
    }

    private static Data.PbEvent event(Data d, String key) {
        String[] k = key.split("\\|");
        LocalTime t = LocalDateTime.parse(k[2]).toLocalTime();
        for (Data.PbEvent ev : d.pbEvents) if (ev.amenityId == Integer.parseInt(k[1]) && ev.start.equals(t)) return ev;
        return null;
    }

    private static int eventCount(Data d, int eventId) {
        int n = 0;
        for (Data.AmenityAppt x : d.amenityAppointments) if (x.eventId == eventId) n++;
        return n;
    }

    /** Free minutes from start on this court (0..120), ignoring appointment `ignoreId`; events block the court. */
    private static int freeMinutes(Data d, Data.Amenity a, LocalDateTime start, int ignoreId) {
        if (start.toLocalTime().isBefore(Data.OPEN)) return 0;
        int mins = 0;
        while (mins < 120) {
            LocalDateTime t = start.plusMinutes(mins);
            if (!t.toLocalDate().equals(start.toLocalDate()) || !t.plusMinutes(30).toLocalTime().isAfter(t.toLocalTime()) || t.plusMinutes(30).toLocalTime().isAfter(Data.CLOSE)) break;
            boolean busy = false;
            for (Data.AmenityAppt x : d.amenityAppointments) if (x.id != ignoreId && x.amenityId == a.id && x.eventId == 0 && overlaps(x.start, x.minutes, t, 30)) busy = true;
            for (Object[] ev : eventsOn(d, a, start.toLocalDate())) if (overlaps((LocalDateTime) ev[1], ((Data.PbEvent) ev[0]).minutes, t, 30)) busy = true;
            if (busy) break;
            mins += 30;
        }
        return mins;
    }

    private static Backend.Reply joinEvent(Data d, Data.Member m, int eventId) {
        String key = d.slotKeys.get(eventId);
        if (key == null || !key.startsWith("pb|")) return fail("Event not found.");
        Data.PbEvent ev = event(d, key);
        LocalDateTime start = LocalDateTime.parse(key.split("\\|")[2]);
        if (!start.isAfter(Data.now())) return fail("This event has started.");
        for (Data.AmenityAppt x : d.amenityAppointments) if (x.eventId == eventId && x.customerId == m.id) return fail("You are already in this event.");
        if (eventCount(d, eventId) >= ev.capacity) return fail("This event is full. You can join the waitlist.");
        Data.AmenityAppt x = new Data.AmenityAppt();
        x.id = d.newId(); x.customerId = m.id; x.amenityId = ev.amenityId; x.start = start; x.minutes = ev.minutes; x.eventId = eventId;
        d.amenityAppointments.add(x);
        d.pbWaitlists.removeIf(w -> w.eventId == eventId && w.customerId == m.id);
        return ok(amenityEntry(d, x, 0), "");
    }

    /** When someone leaves a full event, the first member on its waitlist gets the place. */
    private static void promoteWaitlist(Data d, int eventId) {
        for (Data.PbWait w : new ArrayList<>(d.pbWaitlists)) {
            if (w.eventId != eventId) continue;
            d.pbWaitlists.remove(w);
            Data.Member m = d.member(w.customerId);
            if (m != null && joinEvent(d, m, eventId).success) return;
        }
    }

    private static Data.AmenityAppt myAppt(Data d, Data.Member m, int id) {
        for (Data.AmenityAppt x : d.amenityAppointments) if (x.id == id && x.customerId == m.id) return x;
        return null;
    }

    private static Map<String, Object> pickleballCourt(Data d, Data.Member m, Data.Amenity a, LocalDate day) {
        List<Object> sched = new ArrayList<>();
        int n = 0;
        LocalDateTime now = Data.now();
        for (LocalTime t = Data.OPEN; t.isBefore(Data.CLOSE); ) {
            LocalDateTime at = day.atTime(t);
            Map<String, Object> s = o("scheduleId", ++n, "startTime", Data.server(at), "timeSlotLength", 30, "timeToBeReserved", 60, "occupiedDuration", 0,
                    "reservable", false, "message", "", "capacity", 1, "eventName", "", "noCharge", true, "WaitlistID", 0, "Waitlist", 0, "eventId", 0,
                    "reservedByMe", false, "appointmentId", 0, "messageColor", "#FF000000", "backgroundColor", "#FFFFFFFF", "amenitiesId", a.id, "courtFee", 0.0f,
                    "eventTitle", "", "eventDescription", "", "eventlocation", "", "eventTime", "", "notice", false);
            int length = 30;
            Object[] event = null;
            for (Object[] ev : eventsOn(d, a, day)) if (((LocalDateTime) ev[1]).equals(at)) event = ev;
            Data.AmenityAppt appt = null;
            for (Data.AmenityAppt x : d.amenityAppointments) if (x.amenityId == a.id && x.eventId == 0 && x.start.equals(at)) appt = x;
            if (event != null) {
                Data.PbEvent ev = (Data.PbEvent) event[0];
                int id = (Integer) event[2], count = eventCount(d, id);
                Data.AmenityAppt myEv = null;
                for (Data.AmenityAppt x : d.amenityAppointments) if (x.eventId == id && x.customerId == m.id) myEv = x;
                int waitId = 0;
                for (Data.PbWait w : d.pbWaitlists) if (w.eventId == id && w.customerId == m.id) waitId = w.id;
                length = ev.minutes;
                s.putAll(o("timeSlotLength", length, "timeToBeReserved", length, "capacity", ev.capacity - count, "eventId", id, "eventName", ev.title,
                        "reservable", at.isAfter(now) && myEv == null && count < ev.capacity, "reservedByMe", myEv != null, "appointmentId", myEv == null ? 0 : myEv.id,
                        "message", myEv != null ? "You're in" : waitId > 0 ? "On the waitlist" : count >= ev.capacity ? "Full - join waitlist" : ev.title, "messageColor", "#FF0000FF",
                        "WaitlistID", waitId, "Waitlist", count >= ev.capacity ? 1 : 0, "eventStartTime", Data.server(at), "eventTitle", ev.title, "eventDescription", ev.description,
                        "eventlocation", a.description, "eventTime", at.toLocalTime() + " - " + at.toLocalTime().plusMinutes(ev.minutes)));
            } else if (appt != null) {
                length = appt.minutes;
                boolean mine = appt.customerId == m.id;
                s.putAll(o("timeSlotLength", length, "occupiedDuration", length, "capacity", 0, "reservedByMe", mine, "appointmentId", mine ? appt.id : 0,
                        "message", mine ? "Your reservation" : "Reserved", "backgroundColor", "#FFBBBBBB"));
            } else {
                int free = freeMinutes(d, a, at, 0);
                boolean open = at.isAfter(now) && free >= 30;
                s.putAll(o("reservable", open, "timeToBeReserved", Math.min(60, Math.max(30, free)), "message", open ? "Reserve Court" : "Not Available",
                        "backgroundColor", open ? "#FFFFFFFF" : "#FFBBBBBB", "capacity", open ? 1 : 0));
                if (free == 0) {
                    // part of a longer booking that started earlier: show the rest as reserved
                    s.putAll(o("message", "Reserved", "occupiedDuration", 30));
                }
            }
            sched.add(s);
            t = t.plusMinutes(length);
        }
        return o("courtId", a.id, "title1", a.description, "title2", "Indoor", "daysCanReserveAhead", 7, "daysCanReserveAheadPriority", 7,
                "maxTimePerDayMins", 120, "courtSchedules", sched);
    }

    private static List<Object> upcomingAmenities(Data d, Data.Member m) {
        List<Object> out = new ArrayList<>();
        List<Data.AmenityAppt> list = new ArrayList<>();
        for (Data.AmenityAppt x : d.amenityAppointments) if (x.customerId == m.id && x.start.plusMinutes(x.minutes).isAfter(Data.now())) list.add(x);
        list.sort(Comparator.comparing((Data.AmenityAppt x) -> x.start));
        for (Data.AmenityAppt x : list) out.add(amenityEntry(d, x, 0));
        for (Data.PbWait w : d.pbWaitlists) {
            if (w.customerId != m.id) continue;
            String[] k = d.slotKeys.get(w.eventId).split("\\|");
            Data.AmenityAppt x = new Data.AmenityAppt();
            x.amenityId = Integer.parseInt(k[1]); x.start = LocalDateTime.parse(k[2]); x.eventId = w.eventId; x.minutes = event(d, d.slotKeys.get(w.eventId)).minutes;
            out.add(amenityEntry(d, x, w.id));
        }
        return out;
    }

    private static Map<String, Object> amenityEntry(Data d, Data.AmenityAppt x, int waitlistId) {
        Data.Amenity a = d.amenity(x.amenityId);
        String title = a.typeId == TYPE_PICKLEBALL ? (x.eventId > 0 ? event(d, d.slotKeys.get(x.eventId)).title : "Pickleball") : "Racquetball";
        return o("AmenititesAppointmentID", x.id, "StartTime", Data.iso(x.start), "EndTime", Data.iso(x.start.plusMinutes(x.minutes)), "Notes", x.notes,
                "OtherCustomerNames", "", "ClubID", a.clubId, "ClubDescription", d.clubName(a.clubId), "AmenityDescription", a.description,
                "AmenityType", a.typeId, "Title", title, "SubTitle", a.description, "WaitlistID", waitlistId);
    }

    // ================================================================== history of every kind of booking

    /** ReservationType: 1 personal training, 2 racquetball court, 3 class, 4 other amenity (pickleball). */
    private static List<Object> history(Data d, Data.Member m, LocalDateTime from, LocalDateTime to) {
        List<Object[]> rows = new ArrayList<>();
        LocalDateTime now = Data.now();
        for (Data.ClassRes r : d.classReservations) {
            if (r.customerId != m.id) continue;
            Data.Slot sl = d.slot(r.slotId);
            Data.ClassDef cd = d.classDef(sl.classId);
            LocalDateTime start = r.date.atTime(sl.start);
            rows.add(new Object[]{start, row(d, 3, r.id, sl.clubId, start, start.plusMinutes(sl.minutes), now, "ClassId", sl.classId, "InstructorId", sl.instructorId,
                    "InstructorName", d.instructors.getOrDefault(sl.instructorId, ""), "ClassScheduleId", sl.id, "ClassName", cd.name, "ClassCategoryId", cd.uiCategory,
                    "BookedSpotId", r.spotId, "SpotDisplayNumber", r.spotId == 0 ? "" : String.valueOf(r.spotId))});
        }
        for (Data.PtAppt p : d.ptAppointments) {
            if (p.customerId != m.id) continue;
            Data.Trainer t = d.trainer(p.trainerId);
            rows.add(new Object[]{p.start, row(d, 1, p.id, p.clubId, p.start, p.start.plusMinutes(p.minutes), now, "InstructorId", t.id, "InstructorName", t.name,
                    "ClassName", "Personal Training", "TrainingAppointmentId", p.id)});
        }
        for (Data.AmenityAppt x : d.amenityAppointments) {
            if (x.customerId != m.id) continue;
            Map<String, Object> e = amenityEntry(d, x, 0);
            Data.Amenity a = d.amenity(x.amenityId);
            rows.add(new Object[]{x.start, row(d, a.typeId == TYPE_COURT ? 2 : 4, x.id, a.clubId, x.start, x.start.plusMinutes(x.minutes), now, "CourtId", a.id,
                    "CourtName", a.description, "AmenityType", a.typeId, "Title", e.get("Title"), "SubTitle", e.get("SubTitle"))});
        }
        rows.sort(Comparator.comparing((Object[] r) -> (LocalDateTime) r[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] r : rows) {
            LocalDateTime t = (LocalDateTime) r[0];
            if ((from == null || !t.isBefore(from)) && (to == null || t.isBefore(to.truncatedTo(ChronoUnit.DAYS).equals(to) ? to.plusDays(1) : to))) out.add(r[1]);
        }
        return out;
    }

    private static Map<String, Object> row(Data d, int type, int id, int clubId, LocalDateTime start, LocalDateTime end, LocalDateTime now, Object... extra) {
        Data.Club club = d.club(clubId);
        Map<String, Object> r = o("ReservationType", type, "ReservationId", id, "ClubId", clubId, "ClassId", 0, "InstructorId", 0, "InstructorName", "",
                "ClassScheduleId", 0, "ClassName", "", "CourtId", 0, "CourtName", "", "ReservationDate", Data.iso(start), "ReservationEndDate", Data.iso(end),
                "AmenityType", 0, "Title", "", "SubTitle", "", "TrainingAppointmentId", 0, "ClassCategoryId", 0, "BookedSpotId", 0, "SpotDisplayNumber", "",
                "ClubBrand", 1, "ClubName", club == null ? "" : club.name, "ClubPhone", club == null ? "" : club.phone,
                "Status", end.isAfter(now) ? "Reserved" : "Completed");
        r.putAll(o(extra));
        return r;
    }
}
