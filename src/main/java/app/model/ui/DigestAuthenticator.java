/*
 * Gives an OkHttp client HTTP Digest authentication with a Basic fallback for one fixed username
 * and password. On a 401, authenticate() looks for a Digest challenge first, then parses, checks
 * and stores it. It returns a retry carrying a fresh Digest header, and it answers a Basic
 * challenge only when the response offers no Digest challenge at all. intercept() then signs later
 * requests that lack an Authorization header from the stored state, so they carry credentials up
 * front. The stored challenge, the nonce counter and the Basic flag are shared by both entry
 * points and across threads.
 */
package app.model.ui;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.Authenticator;
import okhttp3.Challenge;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers 401 challenges with Digest, falling back to Basic, and in intercept() adds remembered
 * credentials to later requests. digestChallenge, nonceCount and basicSent are touched only under
 * the lock on this.
 */
public final class DigestAuthenticator implements Authenticator, Interceptor {
    /** A Digest challenge as authenticate() accepted it. */
    public static final class DigestChallenge {
        /**
         * Used in HA1 and echoed in the header; authenticate() stores an empty realm when the
         * challenge has none.
         */
        public final String realm;
        public final String nonce;
        /**
         * May be null; when present it is sent back unchanged, inside quotes.
         */
        public final String opaque;
        /**
         * Kept in the server's spelling, or "MD5" when absent, for example "sha-256-sess";
         * buildDigestHeader() uppercases it to choose the hash but sends this spelling back.
         */
        public final String algorithm;
        /**
         * Either null, when the challenge listed no qop, or "auth".
         */
        public final String qop;
        /**
         * True when the stale parameter equals "true" ignoring case; this lets authenticate()
         * retry even after a Digest answer was rejected.
         */
        public final boolean stale;

        public DigestChallenge(String realm, String nonce, String opaque, String algorithm, String qop, boolean stale) {
            this.realm = realm;
            this.nonce = nonce;
            this.opaque = opaque;
            this.algorithm = algorithm;
            this.qop = qop;
            this.stale = stale;
        }
    }

    public final String password;
    /**
     * Last accepted Digest challenge; once it is set, intercept() signs header-less requests with
     * it instead of Basic.
     */
    public DigestChallenge digestChallenge;
    /**
     * Counts the signatures made against the current nonce; it is reset to 0 for each new
     * challenge and incremented before each signature, so the first header carries nc=00000001.
     */
    public int nonceCount;
    /**
     * Set once a Basic retry has been sent; it enables Basic on later https requests in
     * intercept().
     */
    public boolean basicSent;
    public final String username;

    /**
     * One source of client nonces shared by all instances.
     */
    public static final SecureRandom random = new SecureRandom();

    public DigestAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash just added in front of each quote. Example: a"b becomes a\"b, and a\b becomes
     * a\\b.
     */
    public static String escapeQuotes(String input) {
        return StringsKt.replace(StringsKt.replace(input, "\\", "\\\\", false), "\"", "\\\"", false);
    }

    /** Lowercase hex of the digest of input (UTF-8) with the MessageDigest algorithm named. */
    public static String hexDigest(String algorithm, String input) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance(algorithm).digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256, the only names buildDigestHeader passes, are required on every Java
            // platform.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x prints a byte's unsigned value as two digits, so -1 becomes "ff" and 10 becomes
            // "0a"; an MD5 hash gives 32 characters and SHA-256 gives 64.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Returns null, meaning no retry, for anything but a 401. It also returns null when a Digest
     * challenge is present but unusable, or when a Digest answer to a non-stale nonce was already
     * rejected. With no Digest challenge, it returns null when there is no Basic challenge either,
     * or when the failed request already carried any Authorization header.
     */
    @Override
    public final Request authenticate(Route route, Response response) {
        if (response.code() != 401) {
            return null;
        }
        // The failed request's header shows whether this is a first attempt or a rejected answer.
        String previous = response.request().headers().get("Authorization");
        List<Challenge> challenges = response.challenges();
        Challenge digest = null;
        // Only the first Digest challenge is considered; if one exists, the method never falls
        // back to Basic, even when that challenge is rejected below.
        for (Challenge item : challenges) {
            if (item.scheme().equalsIgnoreCase("Digest")) {
                digest = item;
                break;
            }
        }
        if (digest != null) {
            Map<String, String> params = digest.authParams();
            DigestChallenge parsed = null;
            String nonce = params.get("nonce");
            // A challenge without a nonce cannot be answered, so parsed stays null.
            if (nonce != null) {
                String algorithm = params.get("algorithm");
                if (algorithm == null) {
                    algorithm = "MD5";
                }
                // Example: "SHA-256-sess" becomes "SHA-256"; any other family, such as SHA-512,
                // leaves parsed null.
                String base = StringsKt.removeSuffix(algorithm.toUpperCase(Locale.ROOT), "-SESS");
                if (base.equals("MD5") || base.equals("SHA-256")) {
                    String qopValue = params.get("qop");
                    List<String> qops;
                    if (qopValue != null) {
                        // Example: qop="auth-int, auth" gives [auth-int, auth] after trimming and
                        // lowercasing, and "auth" is chosen.
                        List<String> parts = StringsKt.split(qopValue, new char[]{','}, false, 0);
                        ArrayList<String> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
                        for (String part : parts) {
                            list.add(StringsKt.trim(part).toString().toLowerCase(Locale.ROOT));
                        }
                        qops = list;
                    } else {
                        qops = CollectionsKt.emptyList();
                    }
                    String realm = params.get("realm");
                    if (realm == null) {
                        realm = "";
                    }
                    String opaque = params.get("opaque");
                    String qop = null;
                    boolean supported = true;
                    // When qop is listed, only auth is accepted, so a list offering only auth-int
                    // rejects the challenge; with no qop, the form without nc and cnonce is used.
                    if (!qops.isEmpty()) {
                        if (qops.contains("auth")) {
                            qop = "auth";
                        } else {
                            supported = false;
                        }
                    }
                    if (supported) {
                        boolean stale = StringsKt.equals(params.get("stale"), "true", true);
                        parsed = new DigestChallenge(realm, nonce, opaque, algorithm, qop, stale);
                    }
                }
            }
            // a digest answer was already sent and the nonce is not stale: give up
            if (parsed == null || previous != null && StringsKt.startsWith(previous, "Digest", true) && !parsed.stale) {
                return null;
            }
            String digestHeader;
            // Storing the challenge, restarting the count and building the header in one locked
            // block makes this retry nc 1 before intercept() can sign with the challenge.
            synchronized (this) {
                this.digestChallenge = parsed;
                this.nonceCount = 0;
                Request request = response.request();
                digestHeader = this.buildDigestHeader(parsed, request.method(), request.url());
            }
            Request.Builder builder = response.request().newBuilder();
            builder.header("Authorization", digestHeader);
            return builder.build();
        }
        boolean hasBasic = false;
        for (Challenge item : challenges) {
            if (item.scheme().equalsIgnoreCase("Basic")) {
                hasBasic = true;
                break;
            }
        }
        if (!hasBasic) {
            return null;
        }
        // Any earlier Authorization header, Basic or otherwise, means credentials were already
        // tried, and retrying again would loop.
        if (previous != null) {
            return null;
        }
        synchronized (this) {
            // Lets intercept() send Basic up front on later https requests.
            this.basicSent = true;
        }
        Request.Builder builder = response.request().newBuilder();
        // Credentials.basic Base64-encodes username:password as UTF-8 behind "Basic ".
        String basicHeader = Credentials.basic(this.username, this.password, Charsets.UTF_8);
        builder.header("Authorization", basicHeader);
        return builder.build();
    }

    /**
     * Requests that already carry Authorization, including the retries built by authenticate(),
     * pass through untouched.
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (request.headers().get("Authorization") != null) {
            return chain.proceed(request);
        }
        String header;
        // The header is built under the lock because it reads shared state and advances
        // nonceCount; the chain proceeds only after the lock is released.
        synchronized (this) {
            DigestChallenge challenge = this.digestChallenge;
            // A stored Digest challenge takes precedence; Basic goes only to https urls, and only
            // after a Basic retry.
            if (challenge != null) {
                header = this.buildDigestHeader(challenge, request.method(), request.url());
            } else if (this.basicSent && request.url().isHttps()) {
                header = Credentials.basic(this.username, this.password, Charsets.UTF_8);
            } else {
                header = null;
            }
        }
        if (header != null) {
            Request.Builder builder = request.newBuilder();
            builder.header("Authorization", header);
            request = builder.build();
        }
        return chain.proceed(request);
    }

    /**
     * Must be called while holding the lock on this, since it increments nonceCount, and both
     * callers do so. It computes response = H(HA1:nonce:nc:cnonce:qop:HA2), or H(HA1:nonce:HA2)
     * when qop is null, where HA1 = H(username:realm:password), HA2 = H(method:uri) and H is
     * hexDigest with the challenge's hash family.
     */
    public final String buildDigestHeader(DigestChallenge challenge, String method, HttpUrl url) {
        // The uri is the encoded path plus ?query when a query exists, for example
        // /media/list?page=2.
        String uri = url.encodedPath();
        String query = url.encodedQuery();
        String querySuffix = "";
        if (query != null) {
            querySuffix = "?".concat(query);
        }
        uri = uri.concat(querySuffix);
        int count = this.nonceCount + 1;
        this.nonceCount = count;
        // Eight lowercase hex digits; for example, a count of 26 gives 0000001a.
        String nc = String.format("%08x", count);
        byte[] bytes = new byte[16];
        // The client nonce is 32 lowercase hex characters taken from 16 fresh random bytes, new
        // for every header.
        random.nextBytes(bytes);
        StringBuilder cnonceBuilder = new StringBuilder();
        cnonceBuilder.append("");
        int index = 0;
        for (byte b : bytes) {
            index++;
            if (index > 1) {
                cnonceBuilder.append("");
            }
            cnonceBuilder.append(String.format("%02x", b));
        }
        cnonceBuilder.append("");
        String cnonce = cnonceBuilder.toString();
        String qop = challenge.qop;
        String nonce = challenge.nonce;
        String realm = challenge.realm;
        String algorithmName = challenge.algorithm;
        Locale locale = Locale.ROOT;
        String upperAlgorithm = algorithmName.toUpperCase(locale);
        String base = StringsKt.removeSuffix(upperAlgorithm, "-SESS");
        String algorithm;
        if (base.equals("MD5")) {
            algorithm = "MD5";
        } else if (base.equals("SHA-256")) {
            algorithm = "SHA-256";
        } else {
            algorithm = null;
        }
        String ha1;
        // authenticate stores only MD5 or SHA-256 families, so its challenges never reach this throw.
        if (algorithm == null) {
            throw new IllegalStateException("unsupported digest algorithm");
        }
        ha1 = hexDigest(algorithm, this.username + ":" + realm + ":" + this.password);
        String upperForSuffix = algorithmName.toUpperCase(locale);
        // For -sess variants ha1 goes through hexDigest again together with nonce and cnonce.
        if (upperForSuffix.endsWith("-SESS")) {
            StringBuilder sessInput = new StringBuilder();
            sessInput.append(ha1);
            sessInput.append(':');
            sessInput.append(nonce);
            sessInput.append(':');
            sessInput.append(cnonce);
            ha1 = hexDigest(algorithm, sessInput.toString());
        }
        String ha2 = hexDigest(algorithm, method + ":" + uri);
        String target;
        if (qop == null) {
            target = new StringBuilder().append(ha1).append(':').append(nonce).toString();
        } else {
            target = new StringBuilder().append(ha1).append(':').append(nonce).append(':').append(nc).append(':').append(cnonce).append(':').append(qop).toString();
        }
        StringBuilder responseInput = new StringBuilder();
        responseInput.append(target);
        responseInput.append(':');
        responseInput.append(ha2);
        String response = hexDigest(algorithm, responseInput.toString());
        StringBuilder header = new StringBuilder();
        header.append("Digest username=\"");
        header.append(escapeQuotes(this.username));
        header.append("\", realm=\"");
        header.append(escapeQuotes(realm));
        header.append("\", nonce=\"");
        header.append(escapeQuotes(nonce));
        header.append("\", uri=\"");
        header.append(escapeQuotes(uri));
        header.append("\", algorithm=");
        // The algorithm is echoed unquoted in the server's own spelling, not the normalized name.
        header.append(algorithmName);
        header.append(", response=\"");
        header.append(response);
        char quote = '"';
        header.append(quote);
        // qop, nc and cnonce are sent only with qop=auth, and qop and nc go unquoted.
        if (qop != null) {
            header.append(", qop=");
            header.append(qop);
            header.append(", nc=");
            header.append(nc);
            header.append(", cnonce=\"");
            header.append(cnonce);
            header.append(quote);
        }
        String opaque = challenge.opaque;
        if (opaque != null) {
            header.append(", opaque=\"");
            header.append(escapeQuotes(opaque));
            header.append(quote);
        }
        return header.toString();
    }
}
