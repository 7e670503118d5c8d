// Stand-in for the app's backend: its small data set (clubs, members, trainers, classes, courts ...) and the state kept for the run.
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Wall-clock times (classes, courts, PT) are local times of the clubs' zone (US Central, as club.db's Club.UTC -6 / DST 1
 * makes the app assume); token expiry, ServerTime and UTCServerTime are UTC. Guarded by the lock in Backend (one call at a time).
 * Ids and names agree with the app's bundled club.db (src/main/sql/club.sql): clubs, classes, instructors, class schedule ids,
 * amenity types, service ids and UI categories.
 */
final class Data {
    static final int TOKEN_MINUTES = 60;
    static final int TOKEN_GRACE_SECONDS = 120;
    static final long START_MILLIS = System.currentTimeMillis();
    static final ZoneId ZONE = ZoneId.of("America/Chicago");
    static final LocalTime OPEN = LocalTime.of(6, 0), CLOSE = LocalTime.of(22, 0);
    static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

    // ------------------------------------------------------------------ time helpers

    static LocalDateTime utcNowLdt() { return LocalDateTime.now(ZoneOffset.UTC); }
    static String utcNow() { return SERVER.format(utcNowLdt()); }
    static LocalDateTime now() { return LocalDateTime.now(ZONE); }
    static String iso(LocalDateTime t) { return ISO.format(t); }
    /** With an RFC 822 zone: the app's zone-aware date reader ("yyyy-MM-dd HH:mm:ss.SSSz") accepts "+0000" but not "Z"/"+00:00". */
    static String isoZone(LocalDateTime t) { return ISO.format(t) + "+0000"; }
    static String server(LocalDateTime t) { return SERVER.format(t); }
    static long millis(LocalDateTime t) { return t.atZone(ZONE).toInstant().toEpochMilli(); }

    private static final String[] DATE_TIME_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss[.SSS]", "yyyy-MM-dd HH:mm:ss[.SSS]", "yyyy/MM/dd HH:mm:ss", "MM-dd-yyyy HH:mm", "MM-dd-yyyy h:mm a",
            "MM/dd/yyyy h:mm a", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MMM d, yyyy hh:mm:ss a", "MMM d, yyyy HH:mm:ss", "yyyy-MM-dd hh:mm:ss.SSS a"};
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd", "yyyy/MM/dd", "MM/dd/yyyy", "MM-dd-yyyy", "MMM d yyyy", "E MMM d yyyy", "MMM d, yyyy", "EEEE, MMMM d, yyyy"};

    /** Reads the date formats the app sends; null when none fits. Zone suffixes are dropped. */
    static LocalDateTime parse(String s) {
        if (s == null) return null;
        String t = s.trim().replaceAll("(Z|[+-]\\d\\d:?\\d\\d)$", "");
        if (t.isEmpty()) return null;
        for (String p : DATE_TIME_PATTERNS) {
            try { return LocalDateTime.parse(t, new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p).toFormatter(Locale.US)); } catch (Exception ignored) { }
        }
        for (String p : DATE_PATTERNS) {
            try {
                return LocalDate.parse(t, new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(p)
                        .parseDefaulting(ChronoField.ERA, 1).toFormatter(Locale.US)).atStartOfDay();
            } catch (Exception ignored) { }
        }
        return null;
    }

    // ------------------------------------------------------------------ fixed data

    static final class Club {
        final int id; final String name, address, city, state, zip, phone; final double lat, lon; final Color color;
        Club(int id, String name, String address, String city, String state, String zip, String phone, double lat, double lon, Color color) {
            this.id = id; this.name = name; this.address = address; this.city = city; this.state = state; this.zip = zip; this.phone = phone;
            this.lat = lat; this.lon = lon; this.color = color;
        }
    }

    static final class Member {
        final int id; final String barcode, firstFive, last4, autoLoginToken; final boolean pif; final String memberSince; final LocalDate expires;
        String zip, email, first, last, username = "", password = "", address, address2 = "", city, state, homePhone = "", workPhone = "", mobilePhone;
        int homeClub; boolean hasTraining; int pt60, pt30; String accessList;
        boolean textOptIn; String myZoneGuid = "";
        final Set<String> programs = new HashSet<>();
        int mobileBarcodeId; String secretKey = "", qrDeviceId = "", qrActivated = "";
        int geoFenceState, qrClubAlertOn; String clubAlertFlags = "";
        Member(int id, String barcode, boolean pif, String firstFive, String last4, String memberSince, LocalDate expires, String autoLoginToken) {
            this.id = id; this.barcode = barcode; this.pif = pif; this.firstFive = firstFive; this.last4 = last4; this.memberSince = memberSince;
            this.expires = expires; this.autoLoginToken = autoLoginToken;
        }
        boolean hasLogin() { return !username.isEmpty(); }
        boolean active() { return !expires.isBefore(now().toLocalDate()); }
        String name() { return first + " " + last; }
    }

    static final class Trainer {
        final int id, clubId; final String name, title, certificates, hobbies; final Color color;
        Trainer(int id, int clubId, String name, String title, String certificates, String hobbies, Color color) {
            this.id = id; this.clubId = clubId; this.name = name; this.title = title; this.certificates = certificates; this.hobbies = hobbies; this.color = color;
        }
    }

    static final class ClassDef {
        final int id, uiCategory, classTypeId; final String name, category;
        ClassDef(int id, String name, int uiCategory, String category, int classTypeId) {
            this.id = id; this.name = name; this.uiCategory = uiCategory; this.category = category; this.classTypeId = classTypeId;
        }
    }

    /** A weekly class slot: CLASS_SCHEDULES_ID, runs on the listed days (all days when empty). */
    static final class Slot {
        final int id, clubId, classId, instructorId, minutes, capacity, spots; final Set<DayOfWeek> days; final LocalTime start;
        Slot(int id, int clubId, int classId, int instructorId, String start, int minutes, int capacity, int spots, DayOfWeek... days) {
            this.id = id; this.clubId = clubId; this.classId = classId; this.instructorId = instructorId; this.start = LocalTime.parse(start);
            this.minutes = minutes; this.capacity = capacity; this.spots = spots;
            this.days = days.length == 0 ? EnumSet.allOf(DayOfWeek.class) : EnumSet.of(days[0], days);
        }
        boolean runsOn(LocalDate d) { return days.contains(d.getDayOfWeek()); }
    }

    /** Court or other bookable amenity; typeId 1 = racquetball court, 40 = pickleball court. */
    static final class Amenity {
        final int id, clubId, typeId; final String description;
        Amenity(int id, int clubId, int typeId, String description) { this.id = id; this.clubId = clubId; this.typeId = typeId; this.description = description; }
    }

    /** A daily pickleball event (open play, clinic) on one court. */
    static final class PbEvent {
        final int amenityId, minutes, capacity; final LocalTime start; final String title, description;
        PbEvent(int amenityId, String start, int minutes, int capacity, String title, String description) {
            this.amenityId = amenityId; this.start = LocalTime.parse(start); this.minutes = minutes; this.capacity = capacity; this.title = title; this.description = description;
        }
    }

    static final class Banner {
        final int id, imageId, customerId, actionTypeId, priority, clubId; final String category, title, actionEndPoint; final Color color;
        Banner(int id, int imageId, String category, int customerId, String title, int actionTypeId, String actionEndPoint, int priority, int clubId, Color color) {
            this.id = id; this.imageId = imageId; this.category = category; this.customerId = customerId; this.title = title; this.actionTypeId = actionTypeId;
            this.actionEndPoint = actionEndPoint; this.priority = priority; this.clubId = clubId; this.color = color;
        }
    }

    static final class Closure {
        final int clubId; final String reason; final LocalDateTime start, end; final boolean tbd;
        Closure(int clubId, String reason, LocalDateTime start, LocalDateTime end, boolean tbd) { this.clubId = clubId; this.reason = reason; this.start = start; this.end = end; this.tbd = tbd; }
    }

    static final class Receipt {
        final int id, customerId; final LocalDateTime created; final String subject, html;
        Receipt(int id, int customerId, LocalDateTime created, String subject, String html) { this.id = id; this.customerId = customerId; this.created = created; this.subject = subject; this.html = html; }
    }

    static final class Checkin {
        final int customerId, clubId; final LocalDateTime time;
        Checkin(int customerId, int clubId, LocalDateTime time) { this.customerId = customerId; this.clubId = clubId; this.time = time; }
    }

    static final class Message {
        final long id; final int customerId, noticeId; final String category, title, summary, detail, url; final LocalDateTime created, end;
        String deviceId = ""; // a message for one device only (its DeviceID), "" for every device of the member
        Message(long id, int customerId, int noticeId, String category, String title, String summary, String detail, String url, LocalDateTime created, LocalDateTime end) {
            this.id = id; this.customerId = customerId; this.noticeId = noticeId; this.category = category; this.title = title; this.summary = summary;
            this.detail = detail; this.url = url; this.created = created; this.end = end;
        }
    }

    /** A partner program (key as in the MyZone flags: Is<key>Available, <key>LandingPageURL) and its landing page Data/Pages/<page>.html. */
    static final class Program {
        final String key, page, title, text;
        Program(String key, String page, String title, String text) { this.key = key; this.page = page; this.title = title; this.text = text; }
    }

    /** On-demand training videos: categories (the studio zone's or the trainers') and their videos. */
    static final class VideoCategory {
        final int id, seq; final String name, description; final boolean studioZone; final Color color;
        VideoCategory(int id, int seq, String name, String description, boolean studioZone, Color color) {
            this.id = id; this.seq = seq; this.name = name; this.description = description; this.studioZone = studioZone; this.color = color;
        }
    }

    static final class Video {
        final int id, categoryId, seq, minutes; final String title, description;
        Video(int id, int categoryId, int seq, String title, String description, int minutes) {
            this.id = id; this.categoryId = categoryId; this.seq = seq; this.title = title; this.description = description; this.minutes = minutes;
        }
    }

    /** A club photo of the gallery or an achievement badge (club.db Images rows name the same files). */
    static final class Picture {
        final String file; final Color color;
        Picture(String file, Color color) { this.file = file; this.color = color; }
    }

    static final class Guest {
        int id, customerId, clubId, typeId, passId; String first, last, phone = "", cell = "", email; LocalDateTime created, issued, expires;
    }

    // ------------------------------------------------------------------ state kept for the run

    static final class Device { String id, token; boolean optIn; int customerId, appId; }
    static final class Session { final int customerId; final LocalDateTime expiresUtc; Session(int c, LocalDateTime e) { customerId = c; expiresUtc = e; } }
    static final class ClassRes { int id, customerId, slotId, spotId; LocalDate date; LocalDateTime created; }
    static final class ClassWait { int id, customerId, slotId, pendingId; LocalDate date; }
    static final class PtAppt { int id, customerId, trainerId, clubId, minutes; LocalDateTime start; boolean creditUsed; }
    static final class AmenityAppt { int id, customerId, amenityId, minutes, eventId; LocalDateTime start; String notes = ""; }
    static final class PbWait { int id, customerId, eventId; }
    static final class Favorite { int customerId; String table, key; JsonObject data; LocalDateTime modified; boolean active; }
    static final class CalEntry { int id, customerId; JsonObject data; boolean hidden; LocalDateTime modified; }
    static final class Stored { JsonObject data; LocalDateTime received; }

    final List<Club> clubs = new ArrayList<>();
    final List<Member> members = new ArrayList<>();
    final List<Trainer> trainers = new ArrayList<>();
    final Map<Integer, String> instructors = new HashMap<>();
    final List<ClassDef> classes = new ArrayList<>();
    final List<Slot> slots = new ArrayList<>();
    final List<Amenity> amenities = new ArrayList<>();
    final List<PbEvent> pbEvents = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<Closure> closures = new ArrayList<>();
    final List<Receipt> receipts = new ArrayList<>();
    final List<Checkin> checkins = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Guest> guests = new ArrayList<>();
    final List<JsonObject> guestPasses = new ArrayList<>();
    final List<Program> programs = new ArrayList<>();
    final List<VideoCategory> videoCategories = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    /** When the video catalogue was last changed (UTC): GetTrainingVideoUpdates sends it to callers that synced before. */
    final LocalDateTime videosChangedUtc = utcNowLdt();
    final List<Picture> gallery = new ArrayList<>();
    final String guestPassVerbiage = "Try any of our clubs free for 3 days. One free pass per person every 12 months; "
            + "you must be 18 or older (or with a parent) and bring a photo ID. Local residents only.";

    final Map<String, Device> devices = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Integer> verifyTokens = new HashMap<>();
    final List<ClassRes> classReservations = new ArrayList<>();
    final List<ClassWait> classWaitlists = new ArrayList<>();
    final Set<String> cancelledClasses = new HashSet<>();
    final List<PtAppt> ptAppointments = new ArrayList<>();
    final Map<String, Integer> slotIds = new HashMap<>();
    final Map<Integer, String> slotKeys = new HashMap<>();
    final List<AmenityAppt> amenityAppointments = new ArrayList<>();
    final List<PbWait> pbWaitlists = new ArrayList<>();
    final List<Favorite> favorites = new ArrayList<>();
    final List<CalEntry> calendar = new ArrayList<>();
    final Map<Integer, Map<String, Map<String, Stored>>> workouts = new HashMap<>();
    final List<JsonObject> wlqResponses = new ArrayList<>();
    final List<JsonObject> sharedWorkouts = new ArrayList<>();
    final List<JsonObject> messageResponses = new ArrayList<>();
    final Map<Integer, Map<Integer, Integer>> videoRatings = new HashMap<>();
    final Set<String> delivered = new HashSet<>();
    final Map<String, Integer> tracked = new HashMap<>();
    private int nextId = 70000;

    int newId() { return ++nextId; }

    /** Stable id for a generated thing (a PT slot, a pickleball event occurrence) named by key. */
    int idFor(String key) {
        return slotIds.computeIfAbsent(key, k -> { int id = newId(); slotKeys.put(id, k); return id; });
    }

    Member member(int id) { for (Member m : members) if (m.id == id) return m; return null; }
    Member memberByUsername(String u) { for (Member m : members) if (m.hasLogin() && m.username.equalsIgnoreCase(u.trim())) return m; return null; }
    Member memberByBarcode(String b) { for (Member m : members) if (m.barcode.equals(b == null ? "" : b.trim())) return m; return null; }
    Club club(int id) { for (Club c : clubs) if (c.id == id) return c; return null; }
    Trainer trainer(int id) { for (Trainer t : trainers) if (t.id == id) return t; return null; }
    ClassDef classDef(int id) { for (ClassDef c : classes) if (c.id == id) return c; return null; }
    Slot slot(int id) { for (Slot s : slots) if (s.id == id) return s; return null; }
    Amenity amenity(int id) { for (Amenity a : amenities) if (a.id == id) return a; return null; }
    Program program(String page) { for (Program p : programs) if (p.page.equalsIgnoreCase(page)) return p; return null; }
    VideoCategory videoCategory(int id) { for (VideoCategory c : videoCategories) if (c.id == id) return c; return null; }
    Video video(int id) { for (Video v : videos) if (v.id == id) return v; return null; }
    Picture picture(String file) { for (Picture p : gallery) if (p.file.equalsIgnoreCase(file)) return p; return null; }
    Banner bannerByImage(int imageId) { for (Banner b : banners) if (b.imageId == imageId) return b; return null; }
    String clubName(int id) { Club c = club(id); return c == null ? "" : c.name; }

    // ------------------------------------------------------------------ seed

    /** The clubs' day when the stand-in started: the seed's dates count from it. */
    final LocalDate seedDay = now().toLocalDate();

    Data() {
        LocalDate today = seedDay;
        clubs.add(new Club(1, "Dallas - Uptown", "2500 McKinney Ave", "Dallas", "TX", "75201", "(214) 555-0101", 32.7990, -96.8030, new Color(0x1565C0)));
        clubs.add(new Club(2, "Dallas - Lakewood", "6333 E Mockingbird Ln", "Dallas", "TX", "75214", "(214) 555-0102", 32.8370, -96.7520, new Color(0x2E7D32)));
        clubs.add(new Club(3, "Irving - Las Colinas", "5215 N O'Connor Blvd", "Irving", "TX", "75039", "(972) 555-0103", 32.8690, -96.9400, new Color(0x6A1B9A)));

        Member ana = new Member(1001, "100100", false, "41111", "4242", "2019-03-15", today.plusMonths(11), "AL-1001-7Q2X");
        set(ana, "Ana", "Lopez", "ana.lopez@example.com", "75201", "12 Oak St", "Dallas", "TX", "(555) 201-1001", 1, true, 10, 4, "787,807");
        ana.username = "ana"; ana.password = "Passw0rd!";
        Member ben = new Member(1002, "100200", true, "", "", "2021-06-01", today.plusMonths(7), "AL-1002-K9M4");
        set(ben, "Ben", "Carter", "ben.carter@example.com", "75214", "45 Elm St", "Dallas", "TX", "(555) 201-1002", 2, false, 0, 0, "787");
        Member carla = new Member(1003, "100300", true, "", "", "2018-01-20", today.minusDays(30), "AL-1003-P5T8");
        set(carla, "Carla", "Diaz", "", "75039", "7 Pine St", "Irving", "TX", "(555) 201-1003", 3, false, 0, 0, "");
        Member dan = new Member(1004, "100400", false, "52222", "1881", "2022-09-10", today.plusMonths(2), "AL-1004-Z3W6");
        set(dan, "Dan", "Evans", "dan.evans@example.com", "75206", "88 Birch Ln", "Dallas", "TX", "(555) 201-1004", 2, true, 2, 0, "807");
        dan.username = "dan"; dan.password = "Passw0rd!";
        // Eli has no online login; his e-mailed link (token AL-1005-R8V1) creates one.
        Member eli = new Member(1005, "100500", false, "63333", "5150", "2023-04-02", today.plusMonths(5), "AL-1005-R8V1");
        set(eli, "Eli", "Fox", "eli.fox@example.com", "75214", "9 Cedar Ct", "Dallas", "TX", "(555) 201-1005", 2, false, 0, 0, "787");
        members.add(ana); members.add(ben); members.add(carla); members.add(dan); members.add(eli);
        for (Member m : members) m.mobileBarcodeId = 500000 + m.id;

        trainers.add(new Trainer(501, 1, "Tom Reed", "Personal Trainer", "NASM-CPT", "Trail running, cooking", new Color(0xEF6C00)));
        trainers.add(new Trainer(502, 1, "Sara Kim", "Master Trainer", "ACE-CPT, TRX", "Rock climbing", new Color(0xAD1457)));
        trainers.add(new Trainer(503, 2, "Lee Park", "Personal Trainer", "NSCA-CSCS", "Cycling", new Color(0x00838F)));
        trainers.add(new Trainer(504, 3, "Mia Ford", "Personal Trainer", "ACSM-CPT", "Swimming, gardening", new Color(0x4E342E)));
        instructors.put(601, "Jo Lane"); instructors.put(602, "Max Hill"); instructors.put(603, "Eve Moss"); instructors.put(604, "Raj Patel");

        // ClassTypeId as the app reads it: 1 a group fitness class, 19 a pool class (its own "Pool" filter).
        classes.add(new ClassDef(23, "Cycle", 1, "Cardio", 1));
        classes.add(new ClassDef(36, "Cycle Express", 1, "Cardio", 1));
        classes.add(new ClassDef(12, "Yoga", 2, "Mind & Body", 1));
        classes.add(new ClassDef(13, "Zumba", 3, "Dance", 1));
        classes.add(new ClassDef(14, "Pilates", 2, "Mind & Body", 1));
        classes.add(new ClassDef(15, "Aqua Fit", 4, "Pool", 19));
        classes.add(new ClassDef(16, "Boot Camp", 1, "Cardio", 1));

        DayOfWeek MON = DayOfWeek.MONDAY, TUE = DayOfWeek.TUESDAY, WED = DayOfWeek.WEDNESDAY, THU = DayOfWeek.THURSDAY, FRI = DayOfWeek.FRIDAY,
                SAT = DayOfWeek.SATURDAY, SUN = DayOfWeek.SUNDAY;
        // The same weekly slots (ids, days, times) are in club.db's ClassSchedule/ClassSchedule2; lengths are whole quarter hours.
        slots.add(new Slot(101, 1, 23, 601, "06:00", 45, 12, 12));
        slots.add(new Slot(102, 1, 12, 603, "09:00", 60, 20, 0));
        slots.add(new Slot(103, 1, 13, 602, "12:00", 60, 25, 0, MON, WED, FRI));
        slots.add(new Slot(104, 1, 16, 604, "18:00", 45, 15, 0, TUE, THU));
        slots.add(new Slot(105, 1, 15, 603, "19:00", 45, 10, 0));
        slots.add(new Slot(106, 1, 36, 601, "12:00", 30, 1, 0));
        slots.add(new Slot(201, 2, 23, 601, "07:00", 45, 12, 12));
        slots.add(new Slot(202, 2, 14, 603, "10:00", 45, 2, 0));
        slots.add(new Slot(203, 2, 12, 603, "17:30", 60, 20, 0, MON, TUE, WED, THU, FRI));
        slots.add(new Slot(301, 3, 13, 602, "08:00", 60, 25, 0));
        slots.add(new Slot(302, 3, 16, 604, "12:00", 45, 15, 0, SAT, SUN));
        slots.add(new Slot(303, 3, 12, 603, "18:00", 60, 20, 0));
        cancelledClasses.add(303 + "|" + today.plusDays(1));

        amenities.add(new Amenity(11, 1, 1, "Racquetball Court 1"));
        amenities.add(new Amenity(12, 1, 1, "Racquetball Court 2"));
        amenities.add(new Amenity(21, 2, 1, "Racquetball Court 1"));
        amenities.add(new Amenity(31, 3, 1, "Racquetball Court 1"));
        amenities.add(new Amenity(41, 1, 40, "Pickleball Court 1"));
        amenities.add(new Amenity(42, 1, 40, "Pickleball Court 2"));
        amenities.add(new Amenity(43, 3, 40, "Pickleball Court 1"));
        pbEvents.add(new PbEvent(41, "18:00", 120, 8, "Open Play", "Drop in and play with whoever shows up. Paddles at the front desk."));
        pbEvents.add(new PbEvent(43, "09:00", 60, 4, "Beginner Clinic", "Rules, scoring and the basic strokes with a coach."));
        pbEvents.add(new PbEvent(42, "07:00", 60, 1, "Ladder Match", "The ladder's challenge match of the morning."));
        // Ben holds the one place of every ladder match of the coming week: those events are full, their waitlists open.
        for (int k = 0; k <= 7; k++) {
            AmenityAppt x = new AmenityAppt();
            x.id = newId(); x.customerId = 1002; x.amenityId = 42; x.minutes = 60; x.start = today.plusDays(k).atTime(7, 0);
            x.eventId = idFor("pb|42|" + x.start);
            amenityAppointments.add(x);
        }

        banners.add(new Banner(1, 101, "homepage", 0, "Bring a friend this month", 2, "clubdetail?clubid=1", 1, 1, new Color(0xF57C00)));
        banners.add(new Banner(2, 102, "homepage", 0, "New: Boot Camp", 2, "classbytype?classid=16", 2, 0, new Color(0xC62828)));
        banners.add(new Banner(3, 103, "profilepage", 0, "Renew early and save", 1, "", 1, 0, new Color(0x283593)));
        banners.add(new Banner(4, 104, "homepage", 1001, "Book your next PT session", 1, "", 0, 1, new Color(0x00695C)));

        closures.add(new Closure(3, "Floor refinishing", today.plusDays(10).atTime(6, 0), today.plusDays(10).atTime(22, 0), false));
        closures.add(new Closure(2, "Locker room renovation", today.plusDays(3).atTime(6, 0), today.plusDays(5).atTime(22, 0), true));

        for (Member m : new Member[]{ana, dan}) {
            for (int k = 2; k >= 0; k--) {
                LocalDateTime when = today.minusMonths(k).withDayOfMonth(1).atTime(3, 15);
                int id = newId();
                receipts.add(new Receipt(id, m.id, when, "Monthly dues " + when.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.US),
                        "<html><body><h3>Receipt #" + id + "</h3><p>" + m.name() + ", member " + m.barcode + "</p><p>Monthly dues: $29.99</p><p>Paid with card ending "
                                + m.last4 + " on " + when.toLocalDate() + ".</p></body></html>"));
            }
        }
        for (int k = 1; k <= 8; k++) checkins.add(new Checkin(1001, k % 3 == 0 ? 2 : 1, today.minusDays(k * 3L).atTime(7 + k % 4, 5 * k)));
        for (int k = 1; k <= 3; k++) checkins.add(new Checkin(1004, 2, today.minusDays(k * 5L).atTime(18, 10)));

        for (int k = 1; k <= 2; k++) {
            PtAppt p = new PtAppt();
            p.id = newId(); p.customerId = 1001; p.trainerId = 501; p.clubId = 1; p.minutes = 60; p.creditUsed = true;
            p.start = today.minusWeeks(k).atTime(10, 0);
            ptAppointments.add(p);
        }
        // A workout template Dan shared with Ana (IsShared): plank and push-ups, one set each.
        String created = server(today.minusDays(20).atTime(18, 0));
        JsonObject template = json("WorkoutID", "tpl-core-circuit", "CustomerID", 1001, "AppointmentId", 0, "ParentWorkoutID", "", "ParentAppointmentID", 0,
                "WorkoutTypeID", 2, "Name", "Core Circuit", "WorkoutMinutes", 0, "CardioMinutes", 0, "LocationName", "", "Notes", "", "IsShared", 1, "IsFeatured", 0,
                "StartDate", "1900-01-01 00:00:00", "EndDate", "1900-01-01 00:00:00", "DeviceCreateDate", created, "DeviceModifiedDate", created, "IsActive", true);
        storeWorkout(1001, "workouts", "WorkoutID", template);
        Object[][] moves = {{43, "Plank", 60, "0:01:00"}, {40, "Push-up", 63, "15"}};
        for (int k = 0; k < moves.length; k++) {
            String a = "tpl-core-circuit-a" + (k + 1), set = a + "-s1";
            storeWorkout(1001, "workoutActivities", "WorkoutActivityID", json("WorkoutActivityID", a, "WorkoutID", "tpl-core-circuit", "ParentWorkoutActivityID", "",
                    "SeqNo", k + 1, "ActivityID", moves[k][0], "Description", moves[k][1], "Notes", "", "DeviceCreateDate", created, "DeviceModifiedDate", created, "IsActive", true));
            storeWorkout(1001, "workoutSets", "WorkoutActivitySetID", json("WorkoutActivitySetID", set, "WorkoutActivityID", a, "ParentWorkoutActivitySetID", "",
                    "SetNo", 1, "Notes", "", "DeviceCreateDate", created, "DeviceModifiedDate", created, "IsActive", true));
            storeWorkout(1001, "workoutResponses", "WorkoutActivityResponseID", json("WorkoutActivityResponseID", set + "-r1", "WorkoutActivitySetID", set,
                    "ParentWorkoutActivityResponseID", "", "QuestionID", moves[k][2], "NumericValue", 0, "TextValue", moves[k][3], "UnitOfMeasure", "",
                    "DeviceCreateDate", created, "DeviceModifiedDate", created, "IsActive", true));
        }

        int[][] past = {{101, 20}, {102, 18}, {101, 13}, {103, 11}, {101, 6}, {102, 2}};
        for (int[] p : past) {
            ClassRes r = new ClassRes();
            r.id = newId(); r.customerId = 1001; r.slotId = p[0]; r.date = today.minusDays(p[1]); r.created = r.date.minusDays(1).atTime(20, 0);
            while (!slot(p[0]).runsOn(r.date)) r.date = r.date.minusDays(1);
            classReservations.add(r);
        }

        messages.add(new Message(9001, 0, 1, "General", "Welcome!", "Thanks for using the app.",
                "<p>Check in with your phone, book classes and courts, and manage your membership here.</p>", "", today.minusDays(2).atTime(9, 0), today.plusDays(60).atTime(23, 59)));
        messages.add(new Message(9002, 1001, 2, "Training", "PT sessions left", "You have personal training sessions left.",
                "<p>Book your next session with your trainer from the Reserve screen.</p>", "", today.minusDays(1).atTime(9, 0), today.plusDays(30).atTime(23, 59)));

        programs.add(new Program("HIIT", "hiit", "HIIT", "Short, hard intervals with a coach. Book a HIIT class at your club."));
        programs.add(new Program("HotYoga", "hotyoga", "Hot Yoga", "Yoga in a heated studio. Bring water and a towel."));
        programs.add(new Program("Stretch", "stretch", "Stretch", "Assisted stretching sessions with a trained coach."));
        programs.add(new Program("GroupTraining", "grouptraining", "Group Training", "Train with a coach in a small group."));
        programs.add(new Program("Pilates", "pilates", "Pilates", "Reformer Pilates in small classes."));
        programs.add(new Program("NCFIT", "ncfit", "NCFIT", "Functional fitness classes in the NCFIT area."));
        ana.programs.addAll(List.of("PTVideos", "HIIT", "HotYoga", "Stretch", "GroupTraining", "Pilates", "NCFIT"));

        videoCategories.add(new VideoCategory(1, 1, "Strength", "Full-body strength with your trainers.", false, new Color(0x37474F)));
        videoCategories.add(new VideoCategory(2, 2, "Core", "Ten minutes for your core.", false, new Color(0x5D4037)));
        videoCategories.add(new VideoCategory(3, 1, "Cycle", "Studio cycle rides.", true, new Color(0x1565C0)));
        videoCategories.add(new VideoCategory(4, 2, "Yoga Flow", "Yoga from the studio.", true, new Color(0x2E7D32)));
        videos.add(new Video(3001, 1, 1, "Dumbbell Basics", "Tom shows the five moves every plan starts with.", 12));
        videos.add(new Video(3002, 1, 2, "Kettlebell Swing", "Hinge, swing and breathe.", 8));
        videos.add(new Video(3003, 2, 1, "Plank Ladder", "Planks that get harder every minute.", 10));
        videos.add(new Video(3101, 3, 1, "Climb Intervals", "A 30-minute ride of hill intervals.", 30));
        videos.add(new Video(3102, 3, 2, "Endurance Ride", "A steady 45-minute ride.", 45));
        videos.add(new Video(3201, 4, 1, "Morning Flow", "Wake up with 20 minutes of flow.", 20));

        gallery.add(new Picture("uptown-lobby.jpg", new Color(0x8D6E63)));
        gallery.add(new Picture("lakewood-studio.jpg", new Color(0x455A64)));
        gallery.add(new Picture("lascolinas-pool.jpg", new Color(0x0277BD)));
        gallery.add(new Picture("badge-reached.jpg", new Color(0xFFB300)));
        gallery.add(new Picture("badge-not-reached.jpg", new Color(0x9E9E9E)));

        Guest g = new Guest();
        g.id = newId(); g.customerId = 1001; g.clubId = 1; g.typeId = 2; g.passId = newId(); g.first = "Eli"; g.last = "Moore"; g.cell = "(555) 301-0001";
        g.email = "eli.moore@example.com"; g.created = today.minusDays(5).atTime(12, 0); g.issued = g.created; g.expires = g.created.plusDays(30);
        guests.add(g);
    }

    /** A JSON object from key/value pairs. */
    static JsonObject json(Object... kv) {
        return Backend.GSON.toJsonTree(Backend.o(kv)).getAsJsonObject();
    }

    /** Keeps one row of a member's workout lists (kind "workouts", "workoutActivities", ...) under its id. */
    void storeWorkout(int customerId, String kind, String idField, JsonObject row) {
        Stored st = new Stored();
        st.data = row; st.received = now();
        workouts.computeIfAbsent(customerId, k -> new HashMap<>()).computeIfAbsent(kind, k -> new java.util.LinkedHashMap<>()).put(row.get(idField).getAsString(), st);
    }

    private static void set(Member m, String first, String last, String email, String zip, String address, String city, String state, String mobile,
                            int club, boolean training, int pt60, int pt30, String access) {
        m.first = first; m.last = last; m.email = email; m.zip = zip; m.address = address; m.city = city; m.state = state; m.mobilePhone = mobile;
        m.homeClub = club; m.hasTraining = training; m.pt60 = pt60; m.pt30 = pt30; m.accessList = access;
    }
}
