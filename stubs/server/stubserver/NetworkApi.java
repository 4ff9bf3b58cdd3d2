/*
 * Stands in for the app server's endpoints that the app's network layer (app.api.ApiService and
 * the sign-in jobs of app.auth) calls beside the ones in Api: the Telegram phone-code sign-in
 * (request and verify), the Google ID-token sign-in, the location share, the viewer PIN (set,
 * clear, status), the stream registration and a device's viewer count. They work on Api's state
 * (accounts, tokens, devices) and lock on Api.class like Api's methods. Telegram codes are "sent"
 * by printing them; tests read them with lastTelegramCode.
 */
package stubserver;

import static stubserver.Json.obj;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetworkApi {
    private static final Map<String, String[]> telegramRequests = new HashMap<>();
    private static final Map<String, Api.Account> accountsByPhone = new HashMap<>();
    private static String lastTelegramCode;

    private NetworkApi() {
    }

    static void routes(StubServer server) {
        server.route("POST", "/api/auth/telegram-otp/request", NetworkApi::telegramOtpRequest);
        server.route("POST", "/api/auth/telegram-otp/verify", NetworkApi::telegramOtpVerify);
        server.route("POST", "/api/auth/google/verify", NetworkApi::googleVerify);
        server.route("POST", "/api/location/share", NetworkApi::locationShare);
        server.route("POST", "/api/stream/viewer-pin", NetworkApi::viewerPinSet);
        server.route("GET", "/api/stream/viewer-pin", NetworkApi::viewerPinStatus);
        server.route("POST", "/api/stream/register", NetworkApi::streamRegister);
        server.route("GET", "/api/stream/viewers", NetworkApi::streamViewers);
    }

    /** The last Telegram code "sent", or null. */
    public static String lastTelegramCode() {
        if (StubServer.delegated()) {
            return (String) StubServer.onHome(NetworkApi.class, "lastTelegramCode");
        }
        synchronized (Api.class) {
            return lastTelegramCode;
        }
    }

    /** {phone} → a 6-digit code for that phone and the request id that goes with it. */
    static Reply telegramOtpRequest(Request r) {
        synchronized (Api.class) {
            String phone = r.string("phone");
            if (phone == null) {
                return Reply.error(400, "Phone is required");
            }
            String requestId = Api.hex(8);
            String code = String.format("%06d", Api.RANDOM.nextInt(1_000_000));
            telegramRequests.put(requestId, new String[] {phone, code, Long.toString(System.currentTimeMillis() + Api.CODE_TTL_MS)});
            lastTelegramCode = code;
            System.out.println("[stub-server] Telegram code for " + phone + ": " + code);
            return Reply.ok(obj("status", "success", "request_id", requestId, "message", "Code sent"));
        }
    }

    /** {phone, code, request_id} → the phone's account (made on first sign-in) with a new token. */
    static Reply telegramOtpVerify(Request r) {
        synchronized (Api.class) {
            String phone = r.string("phone");
            String code = r.string("code");
            String[] pending = telegramRequests.get(r.string("request_id") == null ? "" : r.string("request_id"));
            if (pending == null || Long.parseLong(pending[2]) < System.currentTimeMillis()) {
                return Reply.error(400, "Code expired, request a new one");
            }
            if (!pending[0].equals(phone) || !pending[1].equals(code)) {
                return Reply.error(400, "Invalid code");
            }
            telegramRequests.remove(r.string("request_id"));
            Api.Account account = accountsByPhone.computeIfAbsent(phone, p -> Api.newAccount());
            account.email = "tg" + phone.replaceAll("\\D", "") + "@telegram.local";
            return Reply.ok(Api.login(account));
        }
    }

    /**
     * {id_token} → the account of the token's e-mail (made on first sign-in). The stand-in reads the
     * e-mail claim of the token's payload; it does not check Google's signature.
     */
    static Reply googleVerify(Request r) {
        synchronized (Api.class) {
            String email = null;
            try {
                String[] parts = r.string("id_token").split("\\.");
                Object claims = Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                Object value = claims instanceof Map ? ((Map<?, ?>) claims).get("email") : null;
                email = value == null ? null : Api.normalEmail(value.toString());
            } catch (RuntimeException e) {
                email = null;
            }
            if (email == null || email.isEmpty()) {
                return Reply.error(401, "Invalid Google token");
            }
            Api.Account account = Api.accountByEmail(email);
            if (account == null) {
                account = Api.newAccount();
                account.email = email;
            }
            return Reply.ok(Api.login(account));
        }
    }

    /**
     * {deviceId, customName, latitude, longitude, accuracy, timestamp, provider, isLive, topics}
     * → the device's position, name and topics are updated (bearer optional: it ties the device to
     * the account). Whether the device is live comes from its publish session.
     */
    static Reply locationShare(Request r) {
        synchronized (Api.class) {
            String deviceId = r.string("deviceId");
            if (deviceId == null) {
                return Reply.error(400, "deviceId required");
            }
            Api.Device device = Api.device(deviceId);
            Map<String, Object> json = r.json();
            if (json.get("latitude") instanceof Number && json.get("longitude") instanceof Number) {
                device.latitude = ((Number) json.get("latitude")).doubleValue();
                device.longitude = ((Number) json.get("longitude")).doubleValue();
            }
            String customName = r.string("customName");
            if (customName != null) {
                device.displayName = customName;
            }
            if (json.get("topics") instanceof List) {
                List<String> topics = new ArrayList<>();
                for (Object topic : (List<?>) json.get("topics")) {
                    topics.add(String.valueOf(topic));
                }
                device.topics = topics;
            }
            Api.Account account = Api.authorized(r);
            if (account != null) {
                account.devices.add(deviceId);
            }
            return Reply.ok(obj("status", "success"));
        }
    }

    /** Bearer, {deviceId, streamName, clear, pin} → sets (4-6 digits) or clears the viewer PIN. */
    static Reply viewerPinSet(Request r) {
        synchronized (Api.class) {
            Api.Account account = Api.authorized(r);
            if (account == null) {
                return Reply.error(401, "Unauthorized");
            }
            String deviceId = r.string("deviceId");
            if (deviceId == null) {
                return Reply.error(400, "deviceId required");
            }
            Api.Device device = Api.device(deviceId);
            if (r.flag("clear")) {
                device.pin = null;
                device.pinRequired = false;
            } else {
                String pin = r.string("pin");
                if (pin == null || !pin.matches("\\d{4,6}")) {
                    return Reply.error(400, "PIN must be 4 to 6 digits");
                }
                device.pin = pin;
                device.pinRequired = true;
            }
            account.devices.add(deviceId);
            return Reply.ok(obj("status", "success", "enabled", device.pinRequired));
        }
    }

    /** Bearer, ?deviceId= → whether the device's stream asks viewers for a PIN. */
    static Reply viewerPinStatus(Request r) {
        synchronized (Api.class) {
            if (Api.authorized(r) == null) {
                return Reply.error(401, "Unauthorized");
            }
            String deviceId = r.query.get("deviceId");
            if (deviceId == null || deviceId.isBlank()) {
                return Reply.error(400, "deviceId required");
            }
            return Reply.ok(obj("deviceId", deviceId, "enabled", Api.device(deviceId.trim()).pinRequired));
        }
    }

    /** Bearer, {deviceId, streamName} → the device joins the account, under that stream name. */
    static Reply streamRegister(Request r) {
        synchronized (Api.class) {
            Api.Account account = Api.authorized(r);
            if (account == null) {
                return Reply.error(401, "Unauthorized");
            }
            String deviceId = r.string("deviceId");
            if (deviceId == null) {
                return Reply.error(400, "deviceId required");
            }
            Api.Device device = Api.device(deviceId);
            String streamName = r.string("streamName");
            if (streamName != null) {
                device.displayName = streamName;
            }
            account.devices.add(deviceId);
            return Reply.ok(obj("status", "success", "deviceId", deviceId, "streamName", device.displayName));
        }
    }

    /** ?deviceId= → the device's current viewer count (0 while it is not live). */
    static Reply streamViewers(Request r) {
        synchronized (Api.class) {
            String deviceId = r.query.get("deviceId");
            if (deviceId == null || deviceId.isBlank()) {
                return Reply.error(400, "deviceId required");
            }
            Api.Device device = Api.device(deviceId.trim());
            return Reply.ok(obj("deviceId", device.id, "viewers", device.session != null ? device.viewerCount() : 0));
        }
    }
}
