package app.model.ui;

import java.io.EOFException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import a.a_2;

import o0.o_2;

import p3.n_2;

import x2.k_2;
import x2.q_2;

import y3.c0_2;
import y3.p_2;
import y3.r_2;
import y3.s_2;
import y3.z_2;

/**
 * Answers 401 challenges with Digest, falling back to Basic, and in a() adds remembered
 * credentials to later requests. digestChallenge, nonceCount and basicSent are touched only under
 * the lock on this.
 */
public final class DigestAuthenticator implements y3.b_2, s_2 {
    public final String password;
    public o_2 digestChallenge;
    public int nonceCount;
    public boolean basicSent;
    public final String username;

    public static final SecureRandom random = new SecureRandom();

    public DigestAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Backslashes are doubled before quotes are escaped; the reverse order would double the
     * backslash added for each quote. Example: a"b\ becomes a\"b\\.
     */
    public static String escapeQuotes(String input) {
        return n_2.N(n_2.N(input, "\\", "\\\\"), "\"", "\\\"");
    }

    @Override
    public final d0.e_2 b(c0_2 route, z_2 response) {
        if (response.k != 401) {
            return null;
        }
        // Header the failed request carried; a prior Digest or any prior value stops another retry
        // below.
        String previous = ((p_2) response.h.d).a("Authorization");
        p_2 headers = response.m;
        int code = response.k;
        String headerName;
        if (code == 401) {
            headerName = "WWW-Authenticate";
        } else if (code == 407) {
            headerName = "Proxy-Authenticate";
        } else {
            headerName = null;
        }
        Collection challenges;
        if (headerName == null) {
            challenges = q_2.h;
        } else {
            ArrayList list = new ArrayList<>();
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                // Header names match case-insensitively and every matching header feeds the same
                // list; a header that fails to parse is logged and skipped.
                if (headerName.equalsIgnoreCase(headers.b(i))) {
                    o4.i_2 buffer = new o4.i_2();
                    buffer.K(headers.e(i));
                    try {
                        // lets the checked EOFException of the parser be caught here
                        if (false) {
                            throw new EOFException();
                        }
                        d4.f_2.b(buffer, list);
                    } catch (EOFException e) {
                        g4.n_2.i("Unable to parse challenge", 5, e);
                    }
                }
            }
            challenges = list;
        }
        y3.g_2 digest = null;
        // The first Digest challenge wins, and Digest is always preferred over Basic.
        for (Object item : challenges) {
            if (((y3.g_2) item).a.equalsIgnoreCase("Digest")) {
                digest = (y3.g_2) item;
                break;
            }
        }
        if (digest != null) {
            Map params = digest.b;
            o_2 parsed = null;
            String nonce = a_2.r("nonce", params);
            if (nonce != null) {
                String algorithm = a_2.r("algorithm", params);
                if (algorithm == null) {
                    algorithm = "MD5";
                }
                // Any -SESS suffix is ignored here, so MD5-sess and SHA-256-sess pass; any other
                // algorithm leaves parsed null.
                String base = p3.f_2.Z(algorithm.toUpperCase(Locale.ROOT), "-SESS");
                if (base.equals("MD5") || base.equals("SHA-256")) {
                    String qopValue = a_2.r("qop", params);
                    List qops;
                    if (qopValue != null) {
                        Iterable parts = p3.f_2.a0(qopValue, new char[]{','}, 6);
                        ArrayList list = new ArrayList<>(k_2.M(parts));
                        for (String part : (Iterable<String>) parts) {
                            list.add(p3.f_2.e0(part).toString().toLowerCase(Locale.ROOT));
                        }
                        qops = list;
                    } else {
                        qops = q_2.h;
                    }
                    String realm = a_2.r("realm", params);
                    if (realm == null) {
                        realm = "";
                    }
                    String opaque = a_2.r("opaque", params);
                    String qop = null;
                    boolean supported = true;
                    // An absent qop keeps qop null and the older response form; a qop list without
                    // auth, such as only auth-int, is refused.
                    if (!qops.isEmpty()) {
                        if (qops.contains("auth")) {
                            qop = "auth";
                        } else {
                            supported = false;
                        }
                    }
                    if (supported) {
                        boolean stale = n_2.L(a_2.r("stale", params), "true");
                        parsed = new o_2(realm, nonce, opaque, algorithm, qop, stale);
                    }
                }
            }
            // a digest answer was already sent and the nonce is not stale: give up
            if (parsed == null || previous != null && n_2.P(previous, "Digest", true) && !parsed.a) {
                return null;
            }
            String digestHeader;
            // Held across the build because buildDigestHeader increments nonceCount.
            synchronized (this) {
                // A fresh challenge restarts the count, so the first header sends nc=00000001.
                this.digestChallenge = parsed;
                this.nonceCount = 0;
                d0.e_2 request = response.h;
                digestHeader = this.buildDigestHeader(parsed, (String) request.c, (r_2) request.b);
            }
            h2.b_2 builder = response.h.j();
            builder.m("Authorization", digestHeader);
            return builder.d();
        }
        boolean hasBasic = false;
        for (Object item : challenges) {
            if (((y3.g_2) item).a.equalsIgnoreCase("Basic")) {
                hasBasic = true;
                break;
            }
        }
        if (!hasBasic) {
            return null;
        }
        // Basic is tried once: if the failed request carried any Authorization, give up.
        if (previous != null) {
            return null;
        }
        synchronized (this) {
            this.basicSent = true;
        }
        h2.b_2 builder = response.h.j();
        String basicHeader = android.support.v4.media.session.b_2.b(this.username, this.password, p3.a_2.a);
        builder.m("Authorization", basicHeader);
        return builder.d();
    }

    @Override
    public final z_2 a(d4.g_2 chain) {
        d0.e_2 request = chain.e;
        if (((p_2) request.d).a("Authorization") != null) {
            return chain.b(request);
        }
        String header;
        synchronized (this) {
            o_2 challenge = this.digestChallenge;
            // A stored Digest challenge takes precedence; Basic goes only to urls whose i flag is
            // set, and only after a Basic retry.
            if (challenge != null) {
                header = this.buildDigestHeader(challenge, (String) request.c, (r_2) request.b);
            } else if (this.basicSent && ((r_2) request.b).i) {
                header = android.support.v4.media.session.b_2.b(this.username, this.password, p3.a_2.a);
            } else {
                header = null;
            }
        }
        if (header != null) {
            h2.b_2 builder = request.j();
            builder.m("Authorization", header);
            request = builder.d();
        }
        return chain.b(request);
    }

    /**
     * Callers must hold the lock on this, since nonceCount is incremented here; each call also
     * draws a new cnonce.
     */
    public final String buildDigestHeader(o_2 challenge, String method, r_2 url) {
        String uri = url.b();
        String query = url.d();
        String querySuffix = "";
        if (query != null) {
            querySuffix = "?".concat(query);
        }
        uri = uri.concat(querySuffix);
        int count = this.nonceCount + 1;
        this.nonceCount = count;
        // nc is eight lowercase hex digits: count 1 gives 00000001, count 26 gives 0000001a.
        String nc = String.format("%08x", Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1));
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        int index = 0;
        // Each byte formats as two hex digits, negative ones included, so the cnonce is always 32
        // characters.
        for (byte b : bytes) {
            index++;
            if (index > 1) {
                stringBuilder.append("");
            }
            stringBuilder.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        stringBuilder.append("");
        String cnonce = stringBuilder.toString();
        String qop = (String) challenge.f;
        String nonce = (String) challenge.c;
        String realm = (String) challenge.b;
        String algorithmName = (String) challenge.e;
        Locale locale = Locale.ROOT;
        String upperCase = algorithmName.toUpperCase(locale);
        String base = p3.f_2.Z(upperCase, "-SESS");
        String algorithm;
        if (base.equals("MD5")) {
            algorithm = "MD5";
        } else if (base.equals("SHA-256")) {
            algorithm = "SHA-256";
        } else {
            algorithm = null;
        }
        String ha1;
        // b stores only MD5 or SHA-256 families, so challenges from b never reach this throw.
        if (algorithm == null) {
            throw new IllegalStateException("unsupported digest algorithm");
        }
        ha1 = g4.l_2.x(algorithm, this.username + ":" + realm + ":" + this.password);
        String upperCase2 = algorithmName.toUpperCase(locale);
        // For -sess variants ha1 goes through x again together with nonce and cnonce.
        if (upperCase2.endsWith("-SESS")) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(ha1);
            sb2.append(':');
            sb2.append(nonce);
            sb2.append(':');
            sb2.append(cnonce);
            ha1 = g4.l_2.x(algorithm, sb2.toString());
        }
        String ha2 = g4.l_2.x(algorithm, method + ":" + uri);
        String target;
        // Without qop the response covers ha1:nonce:ha2; with qop it covers
        // ha1:nonce:nc:cnonce:qop:ha2.
        if (qop == null) {
            target = new StringBuilder().append(ha1).append(':').append(nonce).toString();
        } else {
            target = new StringBuilder().append(ha1).append(':').append(nonce).append(':').append(nc).append(':').append(cnonce).append(':').append(qop).toString();
        }
        StringBuilder sb4 = new StringBuilder();
        sb4.append(target);
        sb4.append(':');
        sb4.append(ha2);
        String response = g4.l_2.x(algorithm, sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        sb5.append("Digest username=\"");
        sb5.append(DigestAuthenticator.escapeQuotes(this.username));
        sb5.append("\", realm=\"");
        sb5.append(DigestAuthenticator.escapeQuotes(realm));
        sb5.append("\", nonce=\"");
        sb5.append(DigestAuthenticator.escapeQuotes(nonce));
        sb5.append("\", uri=\"");
        sb5.append(DigestAuthenticator.escapeQuotes(uri));
        // algorithm, qop and nc go out unquoted; algorithm keeps the challenge's own case.
        sb5.append("\", algorithm=");
        sb5.append(algorithmName);
        sb5.append(", response=\"");
        sb5.append(response);
        char quote = '"';
        sb5.append(quote);
        if (qop != null) {
            sb5.append(", qop=");
            sb5.append(qop);
            sb5.append(", nc=");
            sb5.append(nc);
            sb5.append(", cnonce=\"");
            sb5.append(cnonce);
            sb5.append(quote);
        }
        String opaque = (String) challenge.d;
        if (opaque != null) {
            sb5.append(", opaque=\"");
            sb5.append(DigestAuthenticator.escapeQuotes(opaque));
            sb5.append(quote);
        }
        return sb5.toString();
    }
}
