// Stand-in for the app's backend: device registration, server time/status, login, online accounts, profile and membership card.
package backend;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.b;
import static backend.Backend.fail;
import static backend.Backend.i;
import static backend.Backend.o;
import static backend.Backend.ok;
import static backend.Backend.s;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** QRDeviceActivationDate as the membership-card tile parses it (club time). */
    private static final DateTimeFormatter QR_ACTIVATED = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss a", Locale.US);

    private Accounts() { }

    static void register(Backend be) {
        Data d = be.data;

        // ---------------------------------------------------------------- start of the app
        be.on("public", "SaveUserPushSettings", c -> {
            JsonObject v = c.obj();
            String id = s(v, "DeviceID").isEmpty() ? c.deviceId : s(v, "DeviceID");
            if (id.isEmpty()) return fail("A device id is required.");
            for (String key : new String[]{id, c.deviceId}) {
                if (key.isEmpty()) continue;
                Data.Device dev = d.devices.computeIfAbsent(key, k -> new Data.Device());
                dev.id = key; dev.token = s(v, "DeviceToken"); dev.optIn = b(v, "PushOptInFlag"); dev.customerId = i(v, "CustomerID"); dev.appId = i(v, "AppID");
            }
            return ok("");
        });
        be.on("public", "ServerTime", c -> ok(Data.utcNow()));
        be.on("public", "GetServerStatus", c -> ok(o("WebHostName", c.host, "AppSuccess", true, "AppHostName", "backend", "AppErrorMsg", "",
                "DBSuccess", true, "DBErrorMsg", "")));
        be.on("public", "GetCurrentVersionInfo", c -> {
            if (c.value.isJsonNull()) return ok("1");
            Path f = be.dataDir.resolve(c.str()).normalize();
            if (!f.startsWith(be.dataDir.normalize()) || !Files.isRegularFile(f)) return fail("No such database: " + c.str());
            LocalDateTime t = LocalDateTime.ofInstant(Files.getLastModifiedTime(f).toInstant(), ZoneId.systemDefault());
            return ok(o("RetrievedDate", Data.server(t)));
        });

        // ---------------------------------------------------------------- login and online account
        be.on("public", "AuthenticateAccount", c -> {
            JsonObject v = c.obj();
            Data.Member m = d.memberByUsername(s(v, "Username"));
            if (m == null || !m.password.equals(s(v, "Password"))) return fail("The username or password you entered is incorrect.", "5008");
            String token = UUID.randomUUID().toString().replace("-", "");
            LocalDateTime exp = Data.utcNowLdt().plusMinutes(Data.TOKEN_MINUTES);
            d.sessions.put(token, new Data.Session(m.id, exp));
            Data.Device dev = d.devices.get(c.deviceId);
            if (dev != null) dev.customerId = m.id;
            return ok(Data.server(exp) + " |" + token);
        });
        be.on("public", "GetAccountSummary", c -> {
            Data.Member m = d.memberByBarcode(s(c.obj(), "BarcodeID"));
            if (m == null) return fail("We could not find a membership with that key tag number. Please check the number, "
                    + "or ask at the front desk if you need to create an account.");
            return ok(o("BarcodeID", m.barcode, "Zipcode", m.zip, "IsPIF", m.pif, "HasEmail", !m.email.isEmpty()));
        });
        be.on("public", "VerifyAccount", c -> {
            JsonObject v = c.obj();
            JsonObject ma = v.has("MemberAccount") && v.get("MemberAccount").isJsonObject() ? v.getAsJsonObject("MemberAccount") : new JsonObject();
            Data.Member m = verified(d, ma);
            if (m == null) return fail("The information you entered does not match our records.");
            boolean create = b(v, "IsCreate");
            String token = UUID.randomUUID().toString();
            d.verifyTokens.put(token, m.id);
            // A member asking for the other mode gets a question; the app's Yes switches create <-> reset.
            String question = create && m.hasLogin() ? "You already have an online account. Would you like to reset your username and password?"
                    : !create && !m.hasLogin() ? "You do not have an online account yet. Would you like to create one?" : "";
            return ok(o("Token", token, "Message", question), question);
        });
        be.on("public", "CreateAccount", c -> setLogin(d, c.obj(), true));
        be.on("public", "ResetAccount", c -> setLogin(d, c.obj(), false));
        be.on("public", "GetCustomerAutoLoginInfo", c -> {
            String token = c.str().trim();
            for (Data.Member m : d.members) {
                if (!m.autoLoginToken.equals(token)) continue;
                return ok(o("BarcodeID", m.barcode, "IsValid", true, "CustBrandID", 1, "HasLogin", m.hasLogin(), "HasEmail", !m.email.isEmpty(),
                        "IsPIF", m.pif, "FirstName", m.first, "LastName", m.last, "Email", m.email, "Last4Digit", m.last4, "FirstFiveDigit", m.firstFive,
                        "Zipcode", m.zip, "CustomerID", m.id, "Message", ""));
            }
            return fail("This link is not valid any more. Please use Create Account on the login screen.");
        });

        // ---------------------------------------------------------------- profile
        be.on("private", "GetCustomer", c -> ok(customerBasic(c.member, c.deviceId)));
        be.on("private", "GetAccountProfile", c -> ok(accountProfile(d, c.member)));
        be.on("private", "GetCustomerProfile", c -> {
            Data.Member m = c.member;
            List<Object> services = new ArrayList<>();
            for (String a : m.accessList.split(",")) if (!a.isBlank()) services.add(o("ClubNumber", m.homeClub, "ServiceID", Integer.parseInt(a.trim()), "UICategoryId", a.trim().equals("787") ? 1 : 0));
            boolean qrHere = !m.qrDeviceId.isEmpty() && m.qrDeviceId.equals(c.deviceId);
            return ok(o("CustomerBasic", customerBasic(m, c.deviceId), "AccountProfileList", accountProfile(d, m), "ServicesWithClub", services,
                    "MyZone", myZone(d, m, c.baseUrl()), "MemberStatus", memberStatus(m), "IsQRCodeAvailableToMember", m.active(),
                    "IsCustomerDeviceActiveForQRCode", qrHere ? 1 : 0, "IsCustomerQRActive", m.qrDeviceId.isEmpty() ? 0 : 1,
                    "QRDeviceActivationDate", m.qrActivated, "MobileBarcodeID", m.mobileBarcodeId, "SecretKey", qrHere ? m.secretKey : "",
                    "ActiveQRDeviceId", m.qrDeviceId, "AccessList", m.accessList, "QRPageMessage", qrPageMessage(m), "BrandList", "1",
                    "ServiceList", m.accessList.isEmpty() ? "1" : "1," + m.accessList, "PrimaryBrandID", 1));
        });
        be.on("private", "UpdateMemberInfo", c -> {
            String err = applyContact(c.member, c.obj());
            return err == null ? ok("", "Your information has been updated.") : fail(err);
        });
        be.on("private", "Insert_Update_SMSOptInOptOut", c -> {
            JsonObject v = c.obj();
            if (!b(v, "UpdateTextOptinOnly") && v.has("customerBasic") && v.get("customerBasic").isJsonObject()) {
                String err = applyContact(c.member, v.getAsJsonObject("customerBasic"));
                if (err != null) return fail(err);
            }
            c.member.textOptIn = b(v, "IsTextOptIn");
            return ok("");
        });
        be.on("public", "GetMemberStatus", c -> {
            Data.Member m = d.member(c.integer());
            return m == null ? fail("Member not found.") : ok(memberStatus(m));
        });
        be.on("private", "GetMemberPhoto", c -> ok(o("Photo", Images.png(96, 96, new java.awt.Color(0x546E7A + c.member.id * 37 % 0x40)))));
        be.on("private", "SaveMyZoneInfo", c -> { c.member.myZoneGuid = c.str(); return ok(""); });

        // ---------------------------------------------------------------- receipts and check-ins
        be.on("private", "GetReceiptList", c -> {
            LocalDateTime since = Data.parse(c.str());
            List<Data.Receipt> list = new ArrayList<>();
            for (Data.Receipt r : d.receipts) if (r.customerId == c.member.id && (since == null || !r.created.isBefore(since))) list.add(r);
            list.sort(Comparator.comparing((Data.Receipt r) -> r.created).reversed());
            List<Object> out = new ArrayList<>();
            for (Data.Receipt r : list) out.add(o("CustomerCommunicationID", r.id, "CreateDate", Data.iso(r.created), "Subject", r.subject));
            return ok(out);
        });
        be.on("private", "GetReceipt", c -> {
            for (Data.Receipt r : d.receipts) if (r.id == c.integer() && r.customerId == c.member.id) return ok(o("Message", r.html));
            return fail("Receipt not found.");
        });
        be.on("private", "GetCheckLog2", c -> ok(checkins(d, c.member, Data.parse(c.str()), null)));
        be.on("private", "GetCheckinHistory", c -> ok(checkins(d, c.member, Data.parse(s(c.obj(), "FromDate")), Data.parse(s(c.obj(), "ToDate")))));
        be.on("private", "CheckIntoClub", c -> {
            Data.Club club = d.club(c.integer());
            if (club == null) return fail("Unknown club.");
            if (!c.member.active()) return fail("Your membership is not active. Please see the front desk.");
            d.checkins.add(new Data.Checkin(c.member.id, club.id, Data.now()));
            return ok("", "Checked in at " + club.name + ".");
        });

        // ---------------------------------------------------------------- membership card (QR) and club alerts
        be.on("private", "GetCustomerMobileSecretKey", c -> {
            JsonObject v = c.obj();
            Data.Member m = c.member;
            String dev = s(v, "DeviceID").isEmpty() ? c.deviceId : s(v, "DeviceID");
            if (!m.active()) return fail("Your membership is not active. Please see the front desk.", o("StatusCode", 1));
            if (!m.qrDeviceId.isEmpty() && !m.qrDeviceId.equals(dev) && !b(v, "IsOverwriteExisting"))
                return fail("Your membership card is already active on another device.", o("StatusCode", 2));
            m.qrDeviceId = dev;
            m.secretKey = base32Secret();
            m.qrActivated = Data.now().format(QR_ACTIVATED);
            return ok(o("MobileBarCodeID", m.mobileBarcodeId, "SecretKey", m.secretKey, "ServerTime", Data.utcNow(), "StatusCode", 0));
        });
        be.on("private", "IsQRCodeAvailableToMember", c -> ok(c.member.active() ? "true" : "false"));
        be.on("private", "IsCustomerDeviceActiveForQRCode", c -> {
            String dev = s(c.obj(), "DeviceID").isEmpty() ? c.deviceId : s(c.obj(), "DeviceID");
            boolean active = !c.member.qrDeviceId.isEmpty() && c.member.qrDeviceId.equals(dev);
            return ok(o("Success", true, "Value", active ? 1 : 0));
        });
        be.on("private", "GetGeofenceClubs", c -> {
            List<Object> out = new ArrayList<>();
            for (Data.Club club : d.clubs) out.add(o("ClubID", club.id, "Description", club.name, "Latitude", club.lat, "Longitude", club.lon, "Radius", 150));
            return ok(out);
        });
        be.on("private", "UpdateClubAlertFlags", c -> { c.member.clubAlertFlags = c.obj().toString(); return ok(""); });
        be.on("private", "UpdateClubAlertFlag_GeoFenceLocationState", c -> { c.member.geoFenceState = c.integer(); return ok(""); });
        be.on("private", "UpdateClubAlertFlag_QRClubAlertOn", c -> { c.member.qrClubAlertOn = c.integer(); return ok(""); });
    }

    /** Barcode + zip + one of e-mail / last name / first five digits of the billing account. */
    private static Data.Member verified(Data d, JsonObject ma) {
        Data.Member m = d.memberByBarcode(s(ma, "BarcodeID"));
        if (m == null || !m.zip.equals(s(ma, "Zipcode").trim())) return null;
        String email = s(ma, "Email").trim(), last = s(ma, "LastName").trim(), five = s(ma, "FirstFiveDigit").trim();
        if (!email.isEmpty() && !m.email.isEmpty() && m.email.equalsIgnoreCase(email)) return m;
        if (!last.isEmpty() && m.last.equalsIgnoreCase(last)) return m;
        if (!five.isEmpty() && !m.firstFive.isEmpty() && m.firstFive.equals(five)) return m;
        return null;
    }

    /** CreateAccount / ResetAccount: the member comes from the VerifyAccount token, or is verified again from the fields sent. */
    private static Backend.Reply setLogin(Data d, JsonObject ma, boolean create) {
        Data.Member m = null;
        String token = s(ma, "Token");
        if (!token.isEmpty() && d.verifyTokens.containsKey(token)) m = d.member(d.verifyTokens.get(token));
        if (m == null) m = verified(d, ma);
        if (m == null) return fail("We could not verify your membership. Please start again.");
        if (create && m.hasLogin()) return fail("You already have an online account. Use Forgot Username/Password to reset it.");
        String user = s(ma, "Username").trim(), pass = s(ma, "Password");
        if (user.length() < 3) return fail("Please choose a username of at least 3 characters.");
        if (pass.length() < 6) return fail("Please choose a password of at least 6 characters.");
        Data.Member other = d.memberByUsername(user);
        if (other != null && other != m) return fail("That username is taken. Please choose another.");
        m.username = user;
        m.password = pass;
        String email = s(ma, "Email").trim();
        if (email.contains("@")) m.email = email;
        if (!token.isEmpty()) d.verifyTokens.remove(token);
        return ok("", create ? "Your online account has been created." : "Your login has been reset.");
    }

    /** Contact fields a member may change; returns an error text or null. */
    private static String applyContact(Data.Member m, JsonObject cb) {
        if (cb.has("ID") && i(cb, "ID") != 0 && i(cb, "ID") != m.id) return "This is not your account.";
        if (cb.has("Email") && !s(cb, "Email").isEmpty() && !s(cb, "Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Please enter a valid e-mail address.";
        if (cb.has("Zipcode") && !s(cb, "Zipcode").isEmpty() && !s(cb, "Zipcode").trim().matches("\\d{5}(-\\d{4})?")) return "Please enter a valid zip code.";
        if (cb.has("Address") && !cb.get("Address").isJsonNull()) m.address = s(cb, "Address");
        if (cb.has("Address2") && !cb.get("Address2").isJsonNull()) m.address2 = s(cb, "Address2");
        if (cb.has("City") && !cb.get("City").isJsonNull()) m.city = s(cb, "City");
        if (cb.has("State") && !cb.get("State").isJsonNull()) m.state = s(cb, "State");
        if (cb.has("Zipcode") && !s(cb, "Zipcode").isEmpty()) m.zip = s(cb, "Zipcode").trim();
        if (cb.has("HomePhone") && !cb.get("HomePhone").isJsonNull()) m.homePhone = s(cb, "HomePhone");
        if (cb.has("WorkPhone") && !cb.get("WorkPhone").isJsonNull()) m.workPhone = s(cb, "WorkPhone");
        if (cb.has("MobilePhone") && !cb.get("MobilePhone").isJsonNull()) m.mobilePhone = s(cb, "MobilePhone");
        if (cb.has("Email") && !s(cb, "Email").isEmpty()) m.email = s(cb, "Email").trim();
        return null;
    }

    static Map<String, Object> customerBasic(Data.Member m, String deviceId) {
        boolean soon = m.expires.isBefore(LocalDate.now().plusDays(60));
        String exp = Data.server(m.expires.atTime(23, 59, 59));
        return o("ID", m.id, "EncryptedID", Integer.toHexString(m.id * 7919 + 0x5A5A), "FirstName", m.first, "LastName", m.last,
                "Address", m.address, "Address2", m.address2, "City", m.city, "State", m.state, "Zipcode", m.zip,
                "HomePhone", m.homePhone, "WorkPhone", m.workPhone, "MobilePhone", m.mobilePhone, "Email", m.email,
                "BarcodeID", m.barcode, "LoginBarcodeID", m.barcode, "ClubID", m.homeClub, "HasTraining", m.hasTraining, "PTWeeklyLimited", 0,
                "CurrentStatus", m.active() ? 1 : 2, "MemberSince", m.memberSince + "T00:00:00.000",
                "Alerts", o("NeedEFT", !m.pif && soon, "NeedPIFRenewal", m.pif && soon), "SourceID", 0,
                "HasTracking", true, "HasGuests", m.active(), "HasCourts", true, "HasPremium", false, "PauseCalls", 0,
                "HasUnlimitedTraining", false, "UnlimitedTrainingURL", "", "HasUnlimitedPrivateTraining", false,
                // sessions of a package; PerSessionPt* > 0 marks a pay-per-session member, whose counts the app hides
                "PerSessionPt25", 0, "PerSessionPt50", 0, "Total30MinSessions", m.pt30, "Total60MinSessions", m.pt60,
                "PerSessionPt50ExpirationDate", exp, "PerSessionPt25ExpirationDate", exp,
                "IsCustomerDeviceActiveForQRCode", !m.qrDeviceId.isEmpty() && m.qrDeviceId.equals(deviceId));
    }

    /**
     * [{Key,Value}]: Key "*" starts a section titled by Value (the titles the profile screen shows). The app's
     * reader closes the last section only on the list's last row and skips "HasPremium:" rows, so that row is not last.
     */
    static List<Object> accountProfile(Data d, Data.Member m) {
        DateTimeFormatter us = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
        List<Object> l = new ArrayList<>();
        l.add(o("Key", "*", "Value", "Account Information"));
        l.add(o("Key", "Member ID:", "Value", m.barcode));
        l.add(o("Key", "Home Club:", "Value", d.clubName(m.homeClub)));
        l.add(o("Key", "Member Since:", "Value", LocalDate.parse(m.memberSince).format(us)));
        l.add(o("Key", "Status:", "Value", m.active() ? "Active" : "Expired"));
        l.add(o("Key", "HasPremium:", "Value", "false"));
        l.add(o("Key", m.pif ? "Paid Through:" : "Expires:", "Value", m.expires.format(us)));
        l.add(o("Key", "*", "Value", "Billing Information"));
        l.add(o("Key", "Plan:", "Value", m.pif ? "Paid in full" : "Monthly dues $29.99"));
        if (!m.pif) l.add(o("Key", "Billing Account:", "Value", "ending in " + m.last4));
        l.add(o("Key", "PT Sessions (60 min):", "Value", String.valueOf(m.pt60)));
        l.add(o("Key", "PT Sessions (30 min):", "Value", String.valueOf(m.pt30)));
        l.add(o("Key", "*", "Value", "Personal Information"));
        l.add(o("Key", "Name:", "Value", m.name()));
        l.add(o("Key", "Address:", "Value", (m.address + " " + m.address2).trim() + ", " + m.city + ", " + m.state + " " + m.zip));
        l.add(o("Key", "E-mail:", "Value", m.email));
        l.add(o("Key", "Mobile:", "Value", m.mobilePhone));
        return l;
    }

    static Map<String, Object> memberStatus(Data.Member m) {
        boolean active = m.active();
        return o("Status", active ? "Active" : "Expired", "StatusBgColor", active ? "2E7D32" : "C62828",
                "ExpDate", Data.server(m.expires.atTime(23, 59, 59)), "ServerTime", Data.utcNow(),
                "Message", active ? "" : "Your membership has expired. Please see the front desk to renew.");
    }

    /** The member's partner programs: a flag per program and, for the member's ones, the landing page this server serves. */
    private static Map<String, Object> myZone(Data d, Data.Member m, String baseUrl) {
        Map<String, Object> z = o("IsAvailableToMember", m.myZoneGuid.isEmpty() ? 0 : 1, "eCommerceToMember", 0, "EmployeeJobTitle", "", "Message", "",
                "IsPTVideosEnabled", m.programs.contains("PTVideos") ? 1 : 0, "WorkoutCalendar", 1, "IsVideoSessionAvailable", 0, "IsEmployee", 0,
                "IsClubReservationAvailable", 1, "CanCancelMembership", m.pif ? 0 : 1, "IsTextOptIn", m.textOptIn ? 1 : 0);
        for (Data.Program p : d.programs) {
            boolean has = m.programs.contains(p.key);
            z.put("Is" + p.key + "Available", has ? 1 : 0);
            z.put(p.key + "LandingPageURL", has ? baseUrl + "Data/Pages/" + p.page + ".html" : "");
        }
        return z;
    }

    private static Map<String, Object> qrPageMessage(Data.Member m) {
        boolean active = m.active();
        return o("MessageText", active ? "" : "Your membership has expired. Please see the front desk to renew.", "Action1Text", "", "Action1Link", "",
                "Action2Text", "", "Action2Link", "", "Action3Text", "", "Action3Link", "", "BackgroundColor", "#FFFFFF", "HideQR", active ? 0 : 1, "ShowLink", 0);
    }

    private static List<Object> checkins(Data d, Data.Member m, LocalDateTime from, LocalDateTime to) {
        DateTimeFormatter withZone = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx", Locale.US);
        List<Data.Checkin> list = new ArrayList<>();
        for (Data.Checkin k : d.checkins)
            if (k.customerId == m.id && (from == null || !k.time.isBefore(from)) && (to == null || k.time.isBefore(to.plusDays(1)))) list.add(k);
        list.sort(Comparator.comparing((Data.Checkin k) -> k.time).reversed());
        List<Object> out = new ArrayList<>();
        for (Data.Checkin k : list)
            out.add(o("DateStr", k.time.atZone(Data.ZONE).format(withZone), "ClubName", d.clubName(k.clubId), "ClubID", k.clubId));
        return out;
    }

    private static String base32Secret() {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < 16; k++) sb.append(alphabet.charAt(RANDOM.nextInt(32)));
        return sb.toString();
    }
}
