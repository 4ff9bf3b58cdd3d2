/*
 * Stands in for the Telegram sign-in service (OpenID Connect with PKCE) that the Telegram login
 * SDK talks to; its host here is oauth.telegram.example. GET /auth is the sign-in page: it takes
 * client_id, redirect_uri, response_type=code, scope, code_challenge (S256) and an optional state,
 * signs in a Telegram user (user id from the optional `user` parameter, else 1000001) and
 * redirects to redirect_uri with a one-time code. POST /token (form: grant_type=
 * authorization_code, client_id, code, redirect_uri, code_verifier) checks the code and the PKCE
 * verifier and returns an RS256-signed id_token for that user. The app server's Telegram verify
 * endpoint (Api.telegramVerify) checks such tokens with verifyIdToken.
 */
package stubserver;

import static stubserver.Json.obj;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class TelegramSignIn {
    public static final String ISSUER = "https://oauth.telegram.example";
    public static final String DEFAULT_USER = "1000001";
    static final long CODE_TTL_MS = 5 * 60_000L;
    static final long ID_TOKEN_TTL_SEC = 600;

    private static final Map<String, Grant> grants = new HashMap<>();
    private static KeyPair keys;

    private static final class Grant {
        final String clientId;
        final String redirectUri;
        final String challenge;
        final String scope;
        final String userId;
        final long expiresAt = System.currentTimeMillis() + CODE_TTL_MS;

        Grant(String clientId, String redirectUri, String challenge, String scope, String userId) {
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.challenge = challenge;
            this.scope = scope;
            this.userId = userId;
        }
    }

    private TelegramSignIn() {
    }

    /** The sign-in page: the user is taken as signed in and sent back to redirect_uri with a code. */
    static synchronized Reply authorize(Request r) {
        Map<String, String> q = r.query;
        String clientId = q.get("client_id");
        String redirectUri = q.get("redirect_uri");
        String challenge = q.get("code_challenge");
        if (clientId == null || clientId.isBlank() || redirectUri == null || redirectUri.isBlank()) {
            return Reply.error(400, "client_id and redirect_uri required");
        }
        if (!"code".equals(q.getOrDefault("response_type", "code"))) {
            return Reply.error(400, "unsupported response_type");
        }
        if (challenge == null || challenge.isBlank() || !"S256".equals(q.getOrDefault("code_challenge_method", "S256"))) {
            return Reply.error(400, "code_challenge with method S256 required");
        }
        String code = Api.hex(16);
        String user = Api.first(q.get("user"), DEFAULT_USER);
        grants.put(code, new Grant(clientId, redirectUri, challenge, q.getOrDefault("scope", "openid"), user));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + Api.enc(code)
                + (q.get("state") != null ? "&state=" + Api.enc(q.get("state")) : "");
        return Reply.redirect(location);
    }

    /** The code exchange: checks the code, client, redirect URI and PKCE verifier; returns the id_token. */
    static synchronized Reply token(Request r) throws Exception {
        Map<String, String> form = r.form();
        if (!"authorization_code".equals(form.get("grant_type"))) {
            return oauthError("unsupported_grant_type", "grant_type must be authorization_code");
        }
        Grant grant = grants.remove(form.getOrDefault("code", ""));
        if (grant == null || grant.expiresAt < System.currentTimeMillis()) {
            return oauthError("invalid_grant", "unknown or expired code");
        }
        if (!grant.clientId.equals(form.get("client_id"))
                || (form.get("redirect_uri") != null && !grant.redirectUri.equals(form.get("redirect_uri")))) {
            return oauthError("invalid_grant", "client_id or redirect_uri does not match");
        }
        String verifier = form.getOrDefault("code_verifier", "");
        byte[] digest = MessageDigest.getInstance("SHA-256", "SUN").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        if (!Base64.getUrlEncoder().withoutPadding().encodeToString(digest).equals(grant.challenge)) {
            return oauthError("invalid_grant", "code_verifier does not match code_challenge");
        }
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = obj("iss", ISSUER, "aud", grant.clientId, "sub", grant.userId,
                "name", "Telegram user " + grant.userId, "preferred_username", "user" + grant.userId,
                "iat", now, "exp", now + ID_TOKEN_TTL_SEC);
        return Reply.ok(obj("access_token", Api.hex(24), "token_type", "Bearer", "expires_in", ID_TOKEN_TTL_SEC,
                "scope", grant.scope, "id_token", sign(claims)));
    }

    /** Checks an id_token's signature, issuer, audience and expiry; returns its claims or throws IllegalArgumentException. */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> verifyIdToken(String idToken, String audience) {
        String[] parts = idToken.split("\\.");
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid id_token");
        }
        Map<String, Object> claims;
        try {
            Signature rsa = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            rsa.initVerify(keys().getPublic());
            rsa.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!rsa.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                throw new IllegalArgumentException("Invalid id_token signature");
            }
            claims = (Map<String, Object>) Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid id_token: " + e.getMessage());
        }
        if (!ISSUER.equals(claims.get("iss")) || !audience.equals(claims.get("aud"))) {
            throw new IllegalArgumentException("id_token issued for another client");
        }
        if (!(claims.get("exp") instanceof Number) || ((Number) claims.get("exp")).longValue() < System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException("id_token expired");
        }
        return claims;
    }

    private static String sign(Map<String, Object> claims) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString(Json.write(obj("alg", "RS256", "typ", "JWT")).getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(Json.write(claims).getBytes(StandardCharsets.UTF_8));
        Signature rsa = Signature.getInstance("SHA256withRSA", "SunRsaSign");
        rsa.initSign(keys().getPrivate());
        rsa.update(head.getBytes(StandardCharsets.US_ASCII));
        return head + "." + b64.encodeToString(rsa.sign());
    }

    private static KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        return keys;
    }

    private static Reply oauthError(String error, String description) {
        return Reply.json(400, obj("error", error, "error_description", description));
    }
}
