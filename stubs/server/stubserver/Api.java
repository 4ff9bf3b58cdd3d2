/*
 * Stands in for the app server's REST API (its endpoints under /api/ on the placeholder hosts and
 * the publish-session API under /stream-api/), with the server's state kept in memory: accounts
 * signed in by e-mail code or Telegram, bearer tokens, devices with their publish sessions,
 * positions, viewers and past broadcasts, share links, favourites and push registrations.
 * Every endpoint is one static method taking the request and returning the reply; StubServer
 * routes to it. The methods are synchronized on this class, so the state needs no other locking.
 *
 * E-mail codes are "mailed" by printing them; tests read them with lastEmailCode. Accounts are
 * never premium: premium is bought outside the app, and only test code flips the flag. A device is live while it has an open publish
 * session (created, kept up by heartbeats, not ended); ending or expiry makes it a past broadcast.
 */
package stubserver;

import static stubserver.Json.obj;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Api {
    public static final String APK_PATH = "/downloads/switchcam.apk";
    /** The Telegram client id the server hands out (client-config); the app has none built in. */
    public static final String TELEGRAM_CLIENT_ID = "switchcam-stub-client";
    static final int SESSION_TTL_SEC = 120;
    static final long CODE_TTL_MS = 10 * 60_000L;
    static final long VIEWER_WINDOW_MS = 30_000L;
    static final int MAX_CODE_ATTEMPTS = 5;

    /** The app release that app/version announces: the app's own (manifest versionCode 1) unless a test sets another. */
    private static int latestVersionCode = 1;
    private static int minVersionCode = 1;
    private static String latestVersion = "1.0";

    static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final String id;
        String email;
        String telegramId;
        String name;
        boolean premium;
        String reservedStreamName;
        final Set<String> devices = new LinkedHashSet<>();
        final Map<String, Favourite> favourites = new LinkedHashMap<>();

        Account(String id) {
            this.id = id;
        }
    }

    static final class Favourite {
        final String targetKey;
        final String deviceId;
        boolean notifications;

        Favourite(String targetKey, String deviceId) {
            this.targetKey = targetKey;
            this.deviceId = deviceId;
        }
    }

    static final class Device {
        final String id;
        String displayName;
        String title = "";
        String description = "";
        String source = "mobile";
        List<String> topics = List.of();
        Double latitude;
        Double longitude;
        boolean pinRequired;
        String pin;
        Long lastBroadcastAt;
        Session session;
        final Map<String, Long> viewers = new HashMap<>();

        Device(String id) {
            this.id = id;
            this.displayName = id;
        }

        int viewerCount() {
            long since = System.currentTimeMillis() - VIEWER_WINDOW_MS;
            viewers.values().removeIf(seen -> seen < since);
            return viewers.size();
        }
    }

    static final class Session {
        final String streamKey;
        final String streamName;
        final long startedAt = System.currentTimeMillis();
        long expiresAt;

        Session(String streamKey, String streamName) {
            this.streamKey = streamKey;
            this.streamName = streamName;
            this.expiresAt = startedAt + SESSION_TTL_SEC * 1000L;
        }
    }

    static final class Share {
        final String token;
        final String deviceId;
        final String title;
        final String description;
        final long createdAt = System.currentTimeMillis();

        Share(String token, String deviceId, String title, String description) {
            this.token = token;
            this.deviceId = deviceId;
            this.title = title;
            this.description = description;
        }
    }

    static final class Code {
        final String code;
        final long expiresAt = System.currentTimeMillis() + CODE_TTL_MS;
        int attempts;

        Code(String code) {
            this.code = code;
        }
    }

    static final class PushRegistration {
        final String accountId;
        final String platform;
        final String language;

        PushRegistration(String accountId, String platform, String language) {
            this.accountId = accountId;
            this.platform = platform;
            this.language = language;
        }
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Code> codes = new HashMap<>();
    private static final Map<String, String> lastCodes = new HashMap<>();
    private static String lastEmailCode;
    private static final Map<String, Device> devices = new LinkedHashMap<>();
    private static final Map<String, Share> shares = new LinkedHashMap<>();
    private static final Map<String, PushRegistration> pushTokens = new LinkedHashMap<>();
    private static final List<Map<String, Object>> pushOutbox = new ArrayList<>();
    private static byte[] apk;

    private Api() {
    }

    // ---- for tests in the same JVM (each runs on the server's copy of this class, see StubServer.delegated) ----

    /** The last code "mailed" to any address, or null. */
    public static String lastEmailCode() {
        if (StubServer.delegated()) {
            return (String) StubServer.onHome(Api.class, "lastEmailCode");
        }
        synchronized (Api.class) {
            return lastEmailCode;
        }
    }

    /** The last code "mailed" to this address, or null. */
    public static String lastEmailCode(String email) {
        if (StubServer.delegated()) {
            return (String) StubServer.onHome(Api.class, "lastEmailCode", email);
        }
        synchronized (Api.class) {
            return lastCodes.get(normalEmail(email));
        }
    }

    /** Test-only: the release that app/version announces. */
    public static void setAppVersion(int latestCode, int minCode, String latestName) {
        if (StubServer.delegated()) {
            StubServer.onHome(Api.class, "setAppVersion", latestCode, minCode, latestName);
            return;
        }
        synchronized (Api.class) {
            latestVersionCode = latestCode;
            minVersionCode = minCode;
            latestVersion = latestName;
        }
    }

    /** Push messages the server has sent (to, deviceId, title, body), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> pushOutbox() {
        if (StubServer.delegated()) {
            return (List<Map<String, Object>>) StubServer.onHome(Api.class, "pushOutbox");
        }
        synchronized (Api.class) {
            return new ArrayList<>(pushOutbox);
        }
    }

    /** Forgets every account, device, share, push registration and code. */
    public static void reset() {
        if (StubServer.delegated()) {
            StubServer.onHome(Api.class, "reset");
            return;
        }
        synchronized (Api.class) {
            accounts.clear();
            tokens.clear();
            codes.clear();
            lastCodes.clear();
            lastEmailCode = null;
            devices.clear();
            shares.clear();
            pushTokens.clear();
            pushOutbox.clear();
        }
    }

    // ---- accounts ----

    /** {email} → makes a 6-digit code for the address and "mails" it. */
    static synchronized Reply emailOtpRequest(Request r) {
        String email = normalEmail(r.string("email"));
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error(400, "Invalid email address");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(email, new Code(code));
        lastCodes.put(email, code);
        lastEmailCode = code;
        System.out.println("[stub-server] mail to " + email + ": your sign-in code is " + code);
        return Reply.ok(obj("status", "sent", "email", email, "expiresInSec", CODE_TTL_MS / 1000));
    }

    /** {email, code} → signs in (making the account on first use) and hands out a bearer token. */
    static synchronized Reply emailOtpVerify(Request r) {
        String email = normalEmail(r.string("email"));
        String code = r.string("code");
        Code pending = email == null ? null : codes.get(email);
        if (pending == null || pending.expiresAt < System.currentTimeMillis()) {
            codes.remove(email);
            return Reply.error(400, "Code expired or not requested");
        }
        if (!pending.code.equals(code)) {
            if (++pending.attempts >= MAX_CODE_ATTEMPTS) {
                codes.remove(email);
            }
            return Reply.error(400, "Invalid code");
        }
        codes.remove(email);
        Account account = accountByEmail(email);
        if (account == null) {
            account = newAccount();
            account.email = email;
        }
        return Reply.ok(login(account));
    }

    /** Bearer → the account: email, is_premium, reservedStreamName (null when none); 401 when unknown. */
    static synchronized Reply authMe(Request r) {
        Account account = authorized(r);
        if (account == null) {
            return Reply.error(401, "Unauthorized");
        }
        return Reply.ok(obj("id", account.id, "email", emailOf(account), "is_premium", account.premium,
                "reservedStreamName", account.reservedStreamName, "telegramId", account.telegramId, "name", account.name));
    }

    /** Bearer, {} → deletes the account with its tokens, favourites and push registrations. */
    static synchronized Reply deleteAccount(Request r) {
        Account account = authorized(r);
        if (account == null) {
            return Reply.error(401, "Unauthorized");
        }
        accounts.remove(account.id);
        tokens.values().removeIf(account.id::equals);
        pushTokens.values().removeIf(p -> p.accountId.equals(account.id));
        return Reply.ok(obj("status", "success", "deleted", true));
    }

    static Reply telegramClientConfig(Request r) {
        return Reply.ok(obj("client_id", TELEGRAM_CLIENT_ID));
    }

    /** {id_token} from the Telegram sign-in service → signs in that Telegram user (account made on first use). */
    static synchronized Reply telegramVerify(Request r) {
        String idToken = r.string("id_token");
        if (idToken == null) {
            return Reply.error(400, "id_token required");
        }
        Map<String, Object> claims;
        try {
            claims = TelegramSignIn.verifyIdToken(idToken, TELEGRAM_CLIENT_ID);
        } catch (IllegalArgumentException e) {
            return Reply.error(401, e.getMessage());
        }
        String telegramId = String.valueOf(claims.get("sub"));
        Account account = accounts.values().stream().filter(a -> telegramId.equals(a.telegramId)).findFirst().orElse(null);
        if (account == null) {
            account = newAccount();
            account.telegramId = telegramId;
        }
        account.name = (String) claims.get("name");
        return Reply.ok(login(account));
    }

    /** The web redirect target of Telegram sign-in: hands the code on to the app's own link. */
    static Reply telegramAppCallback(Request r) {
        StringBuilder link = new StringBuilder("switchcamapp://telegram-login");
        char sep = '?';
        for (Map.Entry<String, String> e : r.query.entrySet()) {
            link.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
            sep = '&';
        }
        return Reply.redirect(link.toString());
    }

    // ---- streams ----

    /** Live devices (position when known, viewers) in active[] with activeCount, ended ones in pastBroadcasts[]. */
    static synchronized Reply mapDevices(Request r) {
        expireSessions();
        List<Map<String, Object>> active = new ArrayList<>();
        List<Device> past = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.session != null) {
                active.add(item(d));
            } else if (d.lastBroadcastAt != null) {
                past.add(d);
            }
        }
        past.sort(Comparator.comparing((Device d) -> d.lastBroadcastAt).reversed());
        List<Map<String, Object>> pastItems = new ArrayList<>();
        past.forEach(d -> pastItems.add(item(d)));
        return Reply.ok(obj("active", active, "activeCount", active.size(), "pastBroadcasts", pastItems));
    }

    /** Every device the server knows, with is_streaming. */
    static synchronized Reply devices(Request r) {
        expireSessions();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device d : devices.values()) {
            Map<String, Object> item = item(d);
            item.put("device_id", d.id);
            item.put("is_streaming", d.session != null);
            list.add(item);
        }
        return Reply.ok(obj("devices", list));
    }

    /** The live device with the most viewers (the earliest started on a tie); 404 when none is live. */
    static synchronized Reply topStream(Request r) {
        expireSessions();
        Device top = devices.values().stream().filter(d -> d.session != null)
                .min(Comparator.comparingInt((Device d) -> -d.viewerCount()).thenComparingLong(d -> d.session.startedAt))
                .orElse(null);
        return top == null ? Reply.error(404, "No live stream") : Reply.ok(item(top));
    }

    /** Bearer → the signed-in author's channel link. */
    static synchronized Reply channelMine(Request r) {
        Account account = authorized(r);
        if (account == null) {
            return Reply.error(401, "Unauthorized");
        }
        String slug = account.reservedStreamName != null ? account.reservedStreamName : account.id;
        return Reply.ok(obj("url", "https://app.example/channel/" + enc(slug).replace("+", "%20"), "name", account.reservedStreamName,
                "deviceIds", new ArrayList<>(account.devices)));
    }

    /**
     * {deviceId (or streamName), title?, description?, customName?}, optional bearer → a new share
     * link for the device. The card's title and description go onto the device; a premium
     * account's customName becomes its display name. A signed-in caller becomes the device's owner.
     */
    static synchronized Reply shareCreate(Request r) {
        Account account = authorized(r);
        if (r.bearer() != null && account == null) {
            return Reply.error(401, "Unauthorized");
        }
        String deviceId = first(r.string("deviceId"), r.string("device_id"), r.string("streamName"), r.string("defaultName"));
        if (deviceId == null) {
            return Reply.error(400, "deviceId required");
        }
        Device device = device(deviceId);
        if (account != null) {
            account.devices.add(deviceId);
            String customName = first(r.string("customName"), r.string("displayName"));
            if (account.premium && customName != null) {
                device.displayName = customName;
            }
        }
        if (r.string("title") != null) {
            device.title = r.string("title");
        }
        if (r.string("description") != null) {
            device.description = r.string("description");
        }
        return Reply.ok(share(newShare(device)));
    }

    /** ?deviceId= → the device's latest share link, made when it has none. */
    static synchronized Reply shareForDevice(Request r) {
        String deviceId = first(r.query.get("deviceId") == null ? null : r.query.get("deviceId").trim());
        if (deviceId == null) {
            return Reply.error(400, "deviceId required");
        }
        Share latest = null;
        for (Share s : shares.values()) {
            if (s.deviceId.equals(deviceId)) {
                latest = s;
            }
        }
        return Reply.ok(share(latest != null ? latest : newShare(device(deviceId))));
    }

    /** ?token= → the shared device (deviceId, displayName, …) of a share link, or 404. */
    static synchronized Reply shareResolve(Request r) {
        String token = r.query.get("token");
        Share share = token == null ? null : shares.get(token.trim());
        if (share == null) {
            return Reply.error(404, "Unknown share link");
        }
        return Reply.ok(share(share));
    }

    /**
     * {name, currentName?, reserve?}, optional bearer → whether the name is free; with reserve a
     * premium account takes it as its reservedStreamName (and its devices' display name).
     */
    static synchronized Reply streamNameCheck(Request r) {
        Account account = authorized(r);
        if (r.bearer() != null && account == null) {
            return Reply.error(401, "Unauthorized");
        }
        String name = r.string("name");
        if (name == null) {
            return Reply.error(400, "Name required");
        }
        if (!name.matches("[\\p{L}\\p{N} ._-]{3,32}")) {
            return Reply.ok(obj("available", false, "error", "Use 3-32 letters, digits, spaces, dots, dashes or underscores"));
        }
        boolean taken = accounts.values().stream()
                .anyMatch(a -> a != account && name.equalsIgnoreCase(a.reservedStreamName))
                || devices.values().stream().anyMatch(d -> name.equalsIgnoreCase(d.displayName)
                        && (account == null || !account.devices.contains(d.id)));
        if (taken) {
            return Reply.ok(obj("available", false, "error", "Name already taken"));
        }
        if (!r.flag("reserve")) {
            return Reply.ok(obj("available", true, "name", name));
        }
        if (account == null) {
            return Reply.error(401, "Sign in required");
        }
        if (!account.premium) {
            return Reply.error(403, "Premium required");
        }
        account.reservedStreamName = name;
        account.devices.forEach(id -> device(id).displayName = name);
        return Reply.ok(obj("available", true, "reserved", true, "name", name));
    }

    /** {deviceId} → drops the device's stored files: its past broadcast and its share links. */
    static synchronized Reply cleanup(Request r) {
        String deviceId = r.string("deviceId");
        if (deviceId == null) {
            return Reply.error(400, "deviceId required");
        }
        Device device = devices.get(deviceId);
        boolean broadcastRemoved = device != null && device.session == null && device.lastBroadcastAt != null;
        if (broadcastRemoved) {
            device.lastBroadcastAt = null;
        }
        int before = shares.size();
        shares.values().removeIf(s -> s.deviceId.equals(deviceId));
        return Reply.ok(obj("status", "success", "deviceId", deviceId,
                "removedShares", before - shares.size(), "removedBroadcast", broadcastRemoved));
    }

    /** The current Android release and where its package is. */
    static synchronized Reply appVersion(Request r) {
        return Reply.ok(obj("android", obj(
                "apkUrl", "https://media-service.example" + APK_PATH,
                "minVersionCode", minVersionCode,
                "latestVersionCode", latestVersionCode,
                "latestVersion", latestVersion,
                "updateMessage", "Version " + latestVersion + " is available.",
                "requiredMessage", "This version is no longer supported. Please update to " + latestVersion + ".")));
    }

    /** The package that app/version names: a placeholder archive (not an installable app). */
    static synchronized Reply apk(Request r) throws IOException {
        if (apk == null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.setLevel(0);
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write("Placeholder package served by the server stand-in (stubs/server).\n".repeat(40)
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            apk = bytes.toByteArray();
        }
        Reply reply = new Reply(200, "application/vnd.android.package-archive", apk);
        reply.headers.put("Content-Disposition", "attachment; filename=\"switchcam.apk\"");
        return reply;
    }

    // ---- publishing ----

    /** {deviceId} → opens a publish session (closing an older one) and returns the RTMP URL on this machine. */
    static synchronized Reply sessionCreate(Request r) {
        String deviceId = r.string("deviceId");
        if (deviceId == null) {
            return Reply.error(400, "deviceId required");
        }
        expireSessions();
        Device device = device(deviceId);
        if (device.session != null) {
            endSession(device);
        }
        Session session = new Session(hex(16), device.displayName);
        device.session = session;
        notifyFavourites(device);
        return Reply.ok(obj(
                "deviceId", deviceId,
                "rtmpUrl", "rtmp://127.0.0.1:" + StubServer.RTMP_PORT + "/live/" + session.streamKey,
                "streamName", session.streamName,
                "streamKey", session.streamKey,
                "hlsPlaybackUrl", playbackUrl(device),
                "expiresInSec", SESSION_TTL_SEC));
    }

    /** {deviceId, streamKey} → keeps the open session alive; 404 when there is none. */
    static synchronized Reply sessionHeartbeat(Request r) {
        expireSessions();
        Device device = openSession(r);
        if (device == null) {
            return Reply.error(404, "No open session");
        }
        device.session.expiresAt = System.currentTimeMillis() + SESSION_TTL_SEC * 1000L;
        return Reply.ok(obj("status", "ok", "expiresInSec", SESSION_TTL_SEC, "viewers", device.viewerCount()));
    }

    /** {deviceId, streamKey} → ends the session; the device becomes a past broadcast. */
    static synchronized Reply sessionEnd(Request r) {
        Device device = openSession(r);
        if (device == null) {
            return Reply.error(404, "No open session");
        }
        endSession(device);
        return Reply.ok(obj("status", "ended", "deviceId", device.id, "lastBroadcastAt", device.lastBroadcastAt));
    }

    /**
     * ?deviceId&frame[&lat&lon] + a JPEG body (the background streamer's frames) → the frame is
     * taken, and a given position becomes the device's position.
     */
    static synchronized Reply streamFrame(Request r) {
        String deviceId = r.query.get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return Reply.error(400, "deviceId required");
        }
        Device device = device(deviceId);
        try {
            if (r.query.get("lat") != null && r.query.get("lon") != null) {
                device.latitude = Double.parseDouble(r.query.get("lat"));
                device.longitude = Double.parseDouble(r.query.get("lon"));
            }
        } catch (NumberFormatException e) {
            return Reply.error(400, "bad position");
        }
        return Reply.ok(obj("status", "ok", "frame", r.query.get("frame"), "bytes", r.body.length()));
    }

    /** ?deviceId= → the live stream's playlist (no media: the stream's bytes are not kept); each caller counts as a viewer. */
    static synchronized Reply hlsPlaylist(Request r) {
        expireSessions();
        Device device = devices.get(r.query.get("deviceId"));
        if (device == null || device.session == null) {
            return Reply.error(404, "Stream not live");
        }
        String viewer = first(r.query.get("viewer"), r.remote + "|" + r.header("User-Agent"));
        device.viewers.put(viewer, System.currentTimeMillis());
        return new Reply(200, "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n".getBytes(StandardCharsets.UTF_8));
    }

    // ---- favourites and push ----

    /**
     * Bearer. GET → {favorites}. POST {deviceId} adds; {deviceId, targetKey, remove:true} removes;
     * {deviceId, targetKey, notifications} sets the notifications flag. Each reply holds the list.
     */
    static synchronized Reply favorites(Request r) {
        Account account = authorized(r);
        if (account == null) {
            return Reply.error(401, "Unauthorized");
        }
        if (r.method.equals("POST")) {
            String deviceId = r.string("deviceId");
            if (deviceId == null) {
                return Reply.error(400, "deviceId required");
            }
            String targetKey = first(r.string("targetKey"), "device:" + deviceId);
            if (r.flag("remove")) {
                account.favourites.remove(targetKey);
            } else {
                Favourite favourite = account.favourites.computeIfAbsent(targetKey, k -> new Favourite(k, deviceId));
                if (r.json().containsKey("notifications")) {
                    favourite.notifications = r.flag("notifications");
                }
            }
        }
        expireSessions();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Favourite f : account.favourites.values()) {
            Device d = devices.get(f.deviceId);
            list.add(obj("targetKey", f.targetKey, "deviceId", f.deviceId,
                    "displayName", d != null ? d.displayName : f.deviceId,
                    "notifications", f.notifications,
                    "state", d != null && d.session != null ? "live" : "offline",
                    "description", d != null ? d.description : "",
                    "deviceIds", List.of(f.deviceId),
                    "lastBroadcastAt", d != null ? d.lastBroadcastAt : null));
        }
        return Reply.ok(obj("status", "success", "favorites", list));
    }

    /** Bearer (optional ?deviceId= of the caller's device) → how many other accounts keep the caller's devices as favourites. */
    static synchronized Reply favoriteStats(Request r) {
        Account account = authorized(r);
        if (account == null) {
            // Without a session, ?deviceId= alone gives how many accounts keep that device.
            String device = r.query.get("deviceId");
            if (device == null || device.isBlank()) {
                return Reply.error(401, "Unauthorized");
            }
            long keepers = accounts.values().stream()
                    .filter(a -> a.favourites.values().stream().anyMatch(f -> f.deviceId.equals(device.trim()))).count();
            return Reply.ok(obj("favoriteCount", keepers));
        }
        String deviceId = r.query.get("deviceId");
        if (deviceId != null && !deviceId.isBlank()) {
            account.devices.add(deviceId.trim());
        }
        int favourites = 0;
        int notifying = 0;
        for (Account other : accounts.values()) {
            if (other == account) {
                continue;
            }
            boolean keeps = other.favourites.values().stream().anyMatch(f -> account.devices.contains(f.deviceId));
            boolean notifies = other.favourites.values().stream().anyMatch(f -> f.notifications && account.devices.contains(f.deviceId));
            favourites += keeps ? 1 : 0;
            notifying += notifies ? 1 : 0;
        }
        return Reply.ok(obj("favoriteCount", favourites, "notificationCount", notifying,
                "deviceIds", new ArrayList<>(account.devices)));
    }

    /** Bearer, {token, platform, language} registers the push token; with remove:true it drops it. */
    static synchronized Reply pushRegister(Request r) {
        Account account = authorized(r);
        if (account == null) {
            return Reply.error(401, "Unauthorized");
        }
        String token = r.string("token");
        if (token == null) {
            return Reply.error(400, "token required");
        }
        if (r.flag("remove")) {
            PushRegistration old = pushTokens.get(token);
            if (old != null && old.accountId.equals(account.id)) {
                pushTokens.remove(token);
            }
            return Reply.ok(obj("status", "success", "registered", false));
        }
        pushTokens.put(token, new PushRegistration(account.id, first(r.string("platform"), "android"), r.string("language")));
        return Reply.ok(obj("status", "success", "registered", true));
    }

    // ---- pages of the app host ----

    /** ?token= → the web page of a share link, pointing at the app's stream link. */
    static synchronized Reply watchPage(Request r) {
        Share share = shares.get(r.query.get("token"));
        if (share == null) {
            return Reply.error(404, "Unknown share link");
        }
        Device d = device(share.deviceId);
        String link = "switchcamapp://stream?token=" + enc(share.token);
        return Reply.html("<!doctype html><title>" + html(d.displayName) + "</title><h1>" + html(d.displayName)
                + "</h1><p>" + html(share.title) + "</p><p>" + (d.session != null ? "Live now" : "Offline")
                + "</p><a href=\"" + link + "\">Open in the app</a>");
    }

    static Reply legalPage(Request r) {
        String title = r.path.startsWith("/terms") ? "Terms of use" : "Privacy policy";
        return Reply.html("<!doctype html><title>" + title + "</title><h1>" + title
                + "</h1><p>Placeholder page of the server stand-in.</p>");
    }

    // ---- state helpers (for endpoints added later too) ----

    /** The account of the request's bearer token, or null. */
    static Account authorized(Request r) {
        String token = r.bearer();
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    /** The device with this id, made on first use. */
    static Device device(String id) {
        return devices.computeIfAbsent(id, Device::new);
    }

    static Account newAccount() {
        Account account = new Account("u" + hex(6));
        accounts.put(account.id, account);
        return account;
    }

    /** A new bearer token for the account, in the reply shape of the sign-in calls. */
    static Map<String, Object> login(Account account) {
        String token = hex(24);
        tokens.put(token, account.id);
        return obj("status", "success", "token", token, "email", emailOf(account), "is_premium", account.premium);
    }

    static Account accountByEmail(String email) {
        return accounts.values().stream().filter(a -> email != null && email.equals(a.email)).findFirst().orElse(null);
    }

    private static String emailOf(Account account) {
        return account.email != null ? account.email : "";
    }

    private static Map<String, Object> item(Device d) {
        boolean live = d.session != null;
        Map<String, Object> item = obj("deviceId", d.id, "displayName", d.displayName, "title", d.title,
                "description", d.description, "source", d.source, "topics", d.topics,
                "pinRequired", d.pinRequired, "viewers", live ? d.viewerCount() : 0, "isStreaming", live);
        if (d.latitude != null && d.longitude != null) {
            item.put("latitude", d.latitude);
            item.put("longitude", d.longitude);
        }
        if (live) {
            item.put("startedAt", d.session.startedAt);
            item.put("hlsPlaybackUrl", playbackUrl(d));
        } else if (d.lastBroadcastAt != null) {
            item.put("lastBroadcastAt", d.lastBroadcastAt);
        }
        return item;
    }

    private static String playbackUrl(Device device) {
        return "https://stream.example/hls/playlist.m3u8?deviceId=" + enc(device.id);
    }

    private static Share newShare(Device device) {
        Share share = new Share(hex(8), device.id, device.title, device.description);
        shares.put(share.token, share);
        return share;
    }

    private static Map<String, Object> share(Share s) {
        return obj("status", "success", "url", "https://app.example/watch?token=" + s.token, "token", s.token,
                "deviceId", s.deviceId, "displayName", device(s.deviceId).displayName,
                "title", s.title, "description", s.description, "createdAt", s.createdAt);
    }

    private static Device openSession(Request r) {
        String deviceId = r.string("deviceId");
        Device device = deviceId == null ? null : devices.get(deviceId);
        return device != null && device.session != null && device.session.streamKey.equals(r.string("streamKey")) ? device : null;
    }

    private static void endSession(Device device) {
        device.session = null;
        device.lastBroadcastAt = System.currentTimeMillis();
        device.viewers.clear();
    }

    private static void expireSessions() {
        long now = System.currentTimeMillis();
        devices.values().stream().filter(d -> d.session != null && d.session.expiresAt < now).forEach(Api::endSession);
    }

    /** Queues a push message for every registered token of each account that asked to be told when this device goes live. */
    private static void notifyFavourites(Device device) {
        for (Account account : accounts.values()) {
            boolean wants = account.favourites.values().stream().anyMatch(f -> f.notifications && f.deviceId.equals(device.id));
            if (!wants) {
                continue;
            }
            pushTokens.forEach((token, reg) -> {
                if (reg.accountId.equals(account.id)) {
                    Map<String, Object> message = obj("to", token, "deviceId", device.id,
                            "title", device.displayName + " is live", "body", device.title.isEmpty() ? "Tap to watch" : device.title);
                    pushOutbox.add(message);
                    System.out.println("[stub-server] push " + Json.write(message));
                }
            });
        }
    }

    static String normalEmail(String email) {
        return email == null ? null : email.trim().toLowerCase();
    }

    static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) {
            out.append(String.format("%02x", x));
        }
        return out.toString();
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
