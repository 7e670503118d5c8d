// Stand-in for the app's backend: banners, closures, guests and free passes, messages, tracking, favorites, workout calendar and journal, videos, achievements.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.GSON;
import static backend.Backend.b;
import static backend.Backend.fail;
import static backend.Backend.i;
import static backend.Backend.o;
import static backend.Backend.ok;
import static backend.Backend.s;

final class Extras {
    private static final int[] MILESTONES = {1, 5, 10, 25};
    private static final String[][] WORKOUT_KINDS = {
            {"workouts", "WorkoutID"}, {"workoutActivities", "WorkoutActivityID"}, {"workoutSets", "WorkoutActivitySetID"}, {"workoutResponses", "WorkoutActivityResponseID"}};

    private Extras() { }

    static void register(Backend be) {
        Data d = be.data;

        // ---------------------------------------------------------------- banners and closures
        be.on("public", "GetBanners2", c -> ok(banners(d, c, c.str(), 0)));
        be.on("private", "GetBannersByCustomerID2", c -> ok(banners(d, c, c.str(), c.member.id)));
        be.on("public", "GetBannerImageBinary", c -> {
            for (Data.Banner bn : d.banners) if (bn.id == c.integer() || bn.imageId == c.integer())
                return ok(o("ImageID", bn.imageId, "ImageByteArray", Images.png(320, 120, bn.color)));
            return fail("Banner not found.");
        });
        be.on("public", "GetClubClosures", c -> {
            List<Object> out = new ArrayList<>();
            for (Data.Closure cl : d.closures)
                if (cl.end.isAfter(Data.now()))
                    out.add(o("ClubID", cl.clubId, "Reason", cl.reason, "StartDate", Data.iso(cl.start), "EndDate", Data.iso(cl.end), "TBDFlag", cl.tbd));
            return ok(out);
        });

        // ---------------------------------------------------------------- guests
        be.on("public", "GetGuestPassVerbiage", c -> ok(d.guestPassVerbiage));
        be.on("public", "CreateGuestPass", c -> {
            JsonObject g = c.obj();
            String err = guestError(g);
            if (err != null) return fail(err);
            String email = s(g, "Email").trim();
            if (d.club(i(g, "ClubID")) == null) return fail("Please choose a club.");
            for (Data.Member m : d.members) if (!email.isEmpty() && m.email.equalsIgnoreCase(email)) return fail("This e-mail belongs to a member. Members do not need a free pass.");
            for (JsonObject p : d.guestPasses)
                if (!email.isEmpty() && s(p, "Email").equalsIgnoreCase(email) && Data.parse(s(p, "Created")).isAfter(Data.now().minusMonths(12)))
                    return fail("A free pass was already issued to this e-mail address in the last 12 months.");
            JsonObject pass = g.deepCopy();
            int id = d.newId();
            pass.addProperty("GuestPassID", id);
            pass.addProperty("Created", Data.iso(Data.now()));
            d.guestPasses.add(pass);
            return ok(String.valueOf(id), "Your free pass is ready" + (email.isEmpty() ? "." : " and was sent to " + email + "."));
        });
        be.on("private", "GetVIPGuestList", c -> {
            List<Object> out = new ArrayList<>();
            for (Data.Guest g : d.guests)
                if (g.customerId == c.member.id)
                    out.add(o("GuestID", g.id, "ClubID", g.clubId, "FirstName", g.first, "LastName", g.last, "Phone", g.phone, "CellPhone", g.cell, "Email", g.email,
                            "JoinOutcomeID", 0, "CreateDate", Data.server(g.created), "GuestPassID", g.passId, "GuestPassTypeID", g.typeId,
                            "IssueDate", Data.server(g.issued), "ExpireDate", Data.server(g.expires)));
            return ok(out);
        });
        be.on("private", "CreateVIPGuest", c -> {
            if (!c.member.active()) return fail("Your membership is not active. Please see the front desk.");
            JsonArray list = c.value.isJsonArray() ? c.value.getAsJsonArray() : new JsonArray();
            if (c.value.isJsonObject()) list.add(c.value);
            if (list.size() == 0) return fail("Please enter your guest.");
            List<Data.Guest> added = new ArrayList<>();
            for (JsonElement e : list) {
                JsonObject g = e.getAsJsonObject();
                String err = guestError(g);
                if (err != null) return fail(err);
                for (Data.Guest x : d.guests)
                    if (x.customerId == c.member.id && !x.email.isEmpty() && x.email.equalsIgnoreCase(s(g, "Email").trim()) && x.expires.isAfter(Data.now()))
                        return fail(x.first + " " + x.last + " already has a guest pass from you.");
                Data.Guest x = new Data.Guest();
                x.id = d.newId(); x.customerId = c.member.id; x.clubId = i(g, "ClubID") == 0 ? c.member.homeClub : i(g, "ClubID");
                x.typeId = i(g, "GuestPassTypeID"); x.passId = d.newId(); x.first = s(g, "FirstName").trim(); x.last = s(g, "LastName").trim();
                x.email = s(g, "Email").trim();
                if (s(g, "PhoneType").toLowerCase().startsWith("m") || s(g, "PhoneType").toLowerCase().startsWith("c")) x.cell = s(g, "PhoneNumber");
                else x.phone = s(g, "PhoneNumber");
                x.created = Data.now(); x.issued = x.created; x.expires = x.created.plusDays(30);
                added.add(x);
            }
            d.guests.addAll(added);
            return ok("", added.size() == 1 ? added.get(0).first + " has been added to your guests." : "Your guests have been added.");
        });

        // ---------------------------------------------------------------- messages and tracking
        be.on("private", "GetAllMessagesByDeviceID", c -> {
            List<Object> out = new ArrayList<>();
            for (Data.Message msg : d.messages) {
                if ((msg.customerId != 0 && msg.customerId != c.member.id) || msg.end.isBefore(Data.now())) continue;
                if (!d.delivered.add(c.deviceId + "|" + c.member.id + "|" + msg.id)) continue;
                out.add(o("MessageId", msg.id, "NoticeID", msg.noticeId, "Action", "I", "Category", msg.category, "Title", msg.title, "ActionTitle", "Open",
                        "RemindTitle", "Remind me later", "DismissTitle", "Dismiss", "Summary", msg.summary, "Detail", msg.detail, "ExtraInfo", "", "URL", msg.url,
                        "ReminderPeriod", new int[]{60, 1440}, "EndDate", Data.server(msg.end), "CreatedDate", Data.server(msg.created), "Icon", new int[0]));
            }
            return ok(out);
        });
        be.on("private", "UpdateMessageResponse", c -> {
            JsonObject r = c.obj().deepCopy();
            r.addProperty("CustomerID", c.member.id);
            d.messageResponses.add(r);
            return ok("");
        });
        be.on("public", "TrackAppUser", c -> { d.tracked.merge("user:" + s(c.obj(), "Operation"), 1, Integer::sum); return ok(""); });
        be.on("public", "TrackAppError", c -> { d.tracked.merge("error:" + s(c.obj(), "Operation"), 1, Integer::sum); return ok(""); });

        // ---------------------------------------------------------------- favorites
        be.on("private", "UpdateFavoriteClass", c -> {
            JsonObject v = c.obj();
            return favorite(d, c.member, "CLASS", i(v, "ClubId") + "|" + i(v, "ClassId") + "|" + i(v, "ClassDay") + "|" + s(v, "ClassTime"), b(v, "IsActive"),
                    o("ClubId", String.valueOf(i(v, "ClubId")), "ClassId", String.valueOf(i(v, "ClassId")), "ClassDay", i(v, "ClassDay"), "ClassTime", s(v, "ClassTime")));
        });
        be.on("private", "UpdateFavoriteClub", c -> {
            JsonObject v = c.obj();
            if (d.club(i(v, "ClubId")) == null) return fail("Unknown club.");
            return favorite(d, c.member, "CLUB", String.valueOf(i(v, "ClubId")), b(v, "IsActive"), o("ClubId", String.valueOf(i(v, "ClubId"))));
        });
        be.on("private", "UpdateFavoriteInstructor", c -> {
            JsonObject v = c.obj();
            return favorite(d, c.member, "INSTRUCTOR", String.valueOf(i(v, "InstructorId")), b(v, "IsActive"), o("Instructorid", i(v, "InstructorId")));
        });
        be.on("private", "GetFavoriteUpdates", c -> {
            LocalDateTime since = Data.parse(c.str());
            List<Object> out = new ArrayList<>();
            for (Data.Favorite f : d.favorites) {
                if (f.customerId != c.member.id || (since != null && f.modified.isBefore(since))) continue;
                JsonObject data = f.data.deepCopy();
                data.addProperty("ModifiedDate", Data.server(f.modified));
                out.add(o("Action", f.active ? "A" : "D", "TableName", f.table, "Data", data.toString()));
            }
            return ok(out);
        });

        // ---------------------------------------------------------------- workout calendar
        be.on("private", "AddWorkoutCalendarEntry", c -> {
            Data.CalEntry e = new Data.CalEntry();
            e.id = d.newId(); e.customerId = c.member.id; e.data = c.obj().deepCopy(); e.modified = Data.now();
            e.data.addProperty("Id", e.id);
            d.calendar.add(e);
            return ok(o("NewId", e.id));
        });
        be.on("private", "UpdateWorkoutCalendarNote", c -> {
            int n = 0;
            for (Data.CalEntry e : calendarMatches(d, c.member, c.obj())) {
                for (Map.Entry<String, JsonElement> f : c.obj().entrySet()) e.data.add(f.getKey(), f.getValue());
                e.modified = Data.now();
                n++;
            }
            return ok(String.valueOf(n));
        });
        be.on("private", "HideWorkoutCalendarEvent", c -> {
            int n = 0;
            for (Data.CalEntry e : calendarMatches(d, c.member, c.obj())) { e.hidden = true; e.modified = Data.now(); n++; }
            return ok(String.valueOf(n));
        });
        be.on("private", "GetWorkoutCalendarUpdates", c -> {
            LocalDateTime since = Data.parse(c.str());
            List<Object> out = new ArrayList<>();
            for (Data.CalEntry e : d.calendar)
                if (e.customerId == c.member.id && (since == null || !e.modified.isBefore(since)))
                    out.add(o("Action", e.hidden ? "D" : "A", "TableName", "WorkoutCalendar", "Data", e.data.toString()));
            return ok(out);
        });
        be.on("private", "GetPTCalendarUpdates", c -> {
            JsonObject v = c.obj();
            LocalDateTime from = Data.parse(s(v, "FromDate")), to = Data.parse(s(v, "EndDate"));
            List<Object> out = new ArrayList<>();
            for (Data.PtAppt p : d.ptAppointments) {
                if (p.customerId != c.member.id || (from != null && p.start.isBefore(from)) || (to != null && p.start.isAfter(to.plusDays(1)))) continue;
                Data.Trainer t = d.trainer(p.trainerId);
                out.add(o("Action", "A", "TableName", "PTAppointment", "Data", GSON.toJson(o("ID", p.id, "StartDateTime", Data.iso(p.start),
                        "EndDateTime", Data.iso(p.start.plusMinutes(p.minutes)), "Durration", p.minutes == 60 ? 50 : 25, "TrainerID", t.id, "TrainerName", t.name,
                        "ClubID", p.clubId, "ClubDescription", d.clubName(p.clubId)))));
            }
            return ok(out);
        });

        // ---------------------------------------------------------------- workout journal
        be.on("private", "SaveCustomerWorkoutLists", c -> {
            JsonObject v = c.obj();
            Map<String, Map<String, Data.Stored>> mine = d.workouts.computeIfAbsent(c.member.id, k -> new HashMap<>());
            int n = 0;
            for (String[] kind : WORKOUT_KINDS) {
                if (!v.has(kind[0]) || !v.get(kind[0]).isJsonArray()) continue;
                Map<String, Data.Stored> store = mine.computeIfAbsent(kind[0], k -> new LinkedHashMap<>());
                for (JsonElement e : v.getAsJsonArray(kind[0])) {
                    if (!e.isJsonObject()) continue;
                    JsonObject rec = e.getAsJsonObject().deepCopy();
                    String key = s(rec, kind[1]);
                    if (key.isEmpty()) key = "new-" + d.newId();
                    if (kind[0].equals("workouts")) {
                        rec.addProperty("CustomerID", c.member.id);
                        if (s(rec, "StartDate").isEmpty()) rec.addProperty("StartDate", "1900-01-01 00:00:00");
                        if (s(rec, "EndDate").isEmpty()) rec.addProperty("EndDate", "1900-01-01 00:00:00");
                    }
                    Data.Stored st = new Data.Stored();
                    st.data = rec; st.received = Data.now();
                    store.put(key, st);
                    n++;
                }
            }
            return ok(String.valueOf(n));
        });
        be.on("private", "GetCustomerWorkoutLists", c -> {
            LocalDateTime since = Data.parse(c.str());
            Map<String, Map<String, Data.Stored>> mine = d.workouts.getOrDefault(c.member.id, new HashMap<>());
            Map<String, Object> out = new LinkedHashMap<>();
            for (String[] kind : WORKOUT_KINDS) {
                List<Object> l = new ArrayList<>();
                for (Data.Stored st : mine.getOrDefault(kind[0], new HashMap<>()).values()) if (since == null || !st.received.isBefore(since)) l.add(st.data);
                out.put(kind[0], l);
            }
            return ok(out);
        });
        be.on("public", "SaveWlqResponseLists", c -> {
            JsonObject v = c.obj();
            if (!v.has("wlqResponses") && !v.has("wlqResponseDatas")) return fail("Nothing to save.");
            d.wlqResponses.add(v.deepCopy());
            return ok("");
        });
        // MobileBarcodeID is the scanned member's (the code on their check-in screen): they get a
        // copy of the workout with its activities, sets and answers, marked IsShared, in their lists.
        be.on("private", "SaveShareWorkout", c -> {
            JsonObject v = c.obj();
            if (s(v, "WorkoutID").isEmpty()) return fail("No workout to share.");
            Data.Member to = null;
            for (Data.Member m : d.members) if (m.mobileBarcodeId == i(v, "MobileBarcodeID")) to = m;
            if (to == null) return fail("This code does not belong to a member.");
            Map<String, Map<String, Data.Stored>> mine = d.workouts.getOrDefault(c.member.id, new HashMap<>());
            Data.Stored workout = mine.getOrDefault("workouts", new HashMap<>()).get(s(v, "WorkoutID"));
            if (workout == null) return fail("No workout to share.");
            JsonObject copy = workout.data.deepCopy();
            copy.addProperty("CustomerID", to.id);
            copy.addProperty("IsShared", 1);
            d.storeWorkout(to.id, "workouts", "WorkoutID", copy);
            List<String> parents = new ArrayList<>();
            parents.add(s(v, "WorkoutID"));
            for (int k = 1; k < WORKOUT_KINDS.length; k++) {          // activities of the workout, their sets, their answers
                String parentField = WORKOUT_KINDS[k - 1][1];
                List<String> ids = new ArrayList<>();
                for (Data.Stored st : mine.getOrDefault(WORKOUT_KINDS[k][0], new HashMap<>()).values()) {
                    if (!parents.contains(s(st.data, parentField))) continue;
                    d.storeWorkout(to.id, WORKOUT_KINDS[k][0], WORKOUT_KINDS[k][1], st.data.deepCopy());
                    ids.add(s(st.data, WORKOUT_KINDS[k][1]));
                }
                parents = ids;
            }
            JsonObject r = v.deepCopy();
            r.addProperty("SharedBy", c.member.id);
            r.addProperty("SharedWith", to.id);
            r.addProperty("SharedAt", Data.iso(Data.now()));
            d.sharedWorkouts.add(r);
            return ok("", "Your workout was shared.");
        });

        // ---------------------------------------------------------------- on-demand videos (this server holds no videos; ratings are kept)
        be.on("private", "GetTrainingVideoUpdates", c -> ok(new ArrayList<>()));
        be.on("private", "GetTrainingVideoRatings", c -> {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : d.videoRatings.getOrDefault(c.member.id, new HashMap<>()).entrySet())
                out.add(o("VideoId", e.getKey(), "Rating", e.getValue()));
            return ok(out);
        });
        be.on("private", "RecordTrainingVideoRating", c -> {
            JsonObject v = c.obj();
            d.videoRatings.computeIfAbsent(c.member.id, k -> new HashMap<>()).put(i(v, "VideoId"), i(v, "Rating"));
            return ok("");
        });
        for (String n : new String[]{"GetTrainingVideoThumbnail", "GetTrainingCategoryImage", "GetTrainingCategoryIcon"})
            be.on("private", n, c -> fail("No such video or category."));

        // ---------------------------------------------------------------- achievements, from attended classes
        be.on("private", "GetAchievementSummary", c -> {
            if (c.integer() != 0 && c.integer() != c.member.id) return fail("Not your account.");
            Map<Integer, List<LocalDateTime>> att = attendance(d, c.member);
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, List<LocalDateTime>> e : att.entrySet())
                out.add(o("CategoryID", e.getKey(), "UICategoryID", e.getKey(), "ClassAttendanceCount", e.getValue().size(), "CategoryIcon", 0,
                        "CategoryName", categoryName(d, e.getKey())));
            return ok(out);
        });
        be.on("private", "GetAchievementsByCustomerID", c -> {
            JsonObject v = c.obj();
            if (i(v, "CustomerID") != 0 && i(v, "CustomerID") != c.member.id) return fail("Not your account.");
            LocalDateTime from = Data.parse(s(v, "FromDate")), to = Data.parse(s(v, "ToDate"));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, List<LocalDateTime>> e : attendance(d, c.member).entrySet()) {
                for (int k = 0; k < MILESTONES.length; k++) {
                    if (e.getValue().size() < MILESTONES[k]) break;
                    LocalDateTime when = e.getValue().get(MILESTONES[k] - 1);
                    if ((from != null && when.isBefore(from)) || (to != null && when.isAfter(to.plusDays(1)))) continue;
                    String cat = categoryName(d, e.getKey());
                    out.add(o("Active", true, "CategoryID", e.getKey(), "TypeID", k + 1, "AchievedStatus", 1, "CustomerID", c.member.id,
                            "AchievedDate", Data.millis(when), "ModifiedDate", Data.millis(when),
                            "DisplayMessage", MILESTONES[k] == 1 ? "Your first " + cat + " class!" : MILESTONES[k] + " " + cat + " classes!"));
                }
            }
            return ok(out);
        });
    }

    private static Map<String, Object> banners(Data d, Backend.Call c, String category, int customerId) {
        List<Data.Banner> list = new ArrayList<>();
        for (Data.Banner bn : d.banners)
            if (bn.category.equalsIgnoreCase(category.trim()) && (bn.customerId == 0 || bn.customerId == customerId)) list.add(bn);
        list.sort(Comparator.comparingInt(bn -> bn.priority));
        LocalDate today = LocalDate.now();
        List<Object> out = new ArrayList<>();
        for (Data.Banner bn : list)
            out.add(o("BannerID", bn.id, "CustomerID", bn.customerId, "ImageID", bn.imageId, "ImageName", c.baseUrl() + "Data/Banners/" + bn.imageId + ".png",
                    "ImageFormat", "png", "IsManualBanner", false, "BannerDescription", bn.title, "ManualColorCode", "", "ManualBannerTitle", "",
                    "ManualBannerDescription", "", "ManualBannerButtonName", "", "StartDate", Data.server(today.minusDays(7).atStartOfDay()),
                    "EndDate", Data.isoZone(today.plusDays(60).atStartOfDay()), "Priority", bn.priority, "BannerActionType", bn.actionTypeId == 2 ? "InApp" : "None",
                    "ActionEndPoint", bn.actionEndPoint, "ClubID", bn.clubId, "Category", bn.category.equalsIgnoreCase("homepage") ? 1 : 2,
                    "BannerRotateInSeconds", 8, "BannerRefreshInMinutes", 60, "BannerActionTypeID", bn.actionTypeId));
        return o("BannerConfiguration", o("RefreshInterval", 60, "RotateInterval", 8), "Banners", out);
    }

    private static String guestError(JsonObject g) {
        if (s(g, "FirstName").isBlank() || s(g, "LastName").isBlank()) return "Please enter the guest's first and last name.";
        String email = s(g, "Email").trim();
        if (email.isEmpty() && s(g, "PhoneNumber").isBlank()) return "Please enter an e-mail address or a phone number.";
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid e-mail address.";
        return null;
    }

    private static Backend.Reply favorite(Data d, Data.Member m, String table, String key, boolean active, Map<String, Object> data) {
        Data.Favorite f = null;
        for (Data.Favorite x : d.favorites) if (x.customerId == m.id && x.table.equals(table) && x.key.equals(key)) f = x;
        if (f == null) {
            f = new Data.Favorite();
            f.customerId = m.id; f.table = table; f.key = key;
            d.favorites.add(f);
        }
        f.data = GSON.toJsonTree(data).getAsJsonObject();
        f.active = active;
        f.modified = Data.now();
        return ok("");
    }

    private static List<Data.CalEntry> calendarMatches(Data d, Data.Member m, JsonObject v) {
        List<Data.CalEntry> out = new ArrayList<>();
        for (Data.CalEntry e : d.calendar)
            if (e.customerId == m.id && s(e.data, "SourceId").equals(s(v, "SourceId")) && s(e.data, "SourceTableId").equals(s(v, "SourceTableId"))) out.add(e);
        return out;
    }

    /** Start times of attended (finished) class reservations, by UI category, oldest first. */
    private static Map<Integer, List<LocalDateTime>> attendance(Data d, Data.Member m) {
        Map<Integer, List<LocalDateTime>> out = new LinkedHashMap<>();
        List<Data.ClassRes> list = new ArrayList<>();
        for (Data.ClassRes r : d.classReservations) if (r.customerId == m.id && Bookings.end(d.slot(r.slotId), r.date).isBefore(Data.now())) list.add(r);
        list.sort(Comparator.comparing((Data.ClassRes r) -> r.date.atTime(d.slot(r.slotId).start)));
        for (Data.ClassRes r : list) {
            Data.Slot sl = d.slot(r.slotId);
            out.computeIfAbsent(d.classDef(sl.classId).uiCategory, k -> new ArrayList<>()).add(r.date.atTime(sl.start));
        }
        return out;
    }

    private static String categoryName(Data d, int uiCategory) {
        for (Data.ClassDef cd : d.classes) if (cd.uiCategory == uiCategory) return cd.category;
        return "";
    }
}
