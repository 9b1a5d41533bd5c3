/*
 * Tests DigestAuthenticator, used as both interceptor and authenticator of an OkHttpClient,
 * against a MockWebServer whose dispatcher records each Authorization header in sent and answers
 * 401 with a given challenge until the header checks out. Digest headers are verified by
 * recomputing the response from the known user, realm, password and nonce with MessageDigest;
 * Basic is checked against the Base64 of user:pä in UTF-8. The size of sent shows how many
 * requests were made, which is how the tests prove retry limits and credentials sent up front.
 */
package app.model.ui;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Test;

public class DigestAuthenticatorTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * One entry per request that reached the server, null when the request carried no
     * Authorization header.
     */
    private final List<String> sent = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Answers 401 with challenge unless the Authorization header is right. */
    private void serve(String challenge, String algorithm) throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String auth = request.getHeader("Authorization");
                sent.add(auth);
                // With algorithm null only the exact Basic header passes; otherwise the header
                // must be a Digest one whose response matches.
                boolean ok = auth != null && (algorithm == null
                        ? auth.equals("Basic " + java.util.Base64.getEncoder().encodeToString("user:pä".getBytes(StandardCharsets.UTF_8)))
                        : digestOk(auth, algorithm, request.getMethod()));
                return ok ? new MockResponse().setBody("ok")
                        : new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", challenge);
            }
        });
        server.start();
    }

    private static boolean digestOk(String auth, String algorithm, String method) {
        Map<String, String> p = new HashMap<>();
        // Captures key="quoted" or key=bare pairs; quoted values land in group 2, bare ones such
        // as nc=00000002 in group 3.
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String ha1 = md(algorithm, "user:tv@example:pä");
        String ha2 = md(algorithm, method + ":" + p.get("uri"));
        // Without qop the middle part is just the nonce; with qop it is nonce:nc:cnonce:auth, so a
        // client that chose auth-int would not match.
        String mid = p.get("qop") == null ? "n0nce"
                : "n0nce:" + p.get("nc") + ":" + p.get("cnonce") + ":auth";
        // The uri must include the query, so a header hashed over the path alone is refused.
        return auth.startsWith("Digest ") && p.get("uri").equals("/media?x=1")
                && p.get("response").equals(md(algorithm, ha1 + ":" + mid + ":" + ha2));
    }

    /** The lowercase hex digest of s, computed here apart from the code under test. */
    private static String md(String algorithm, String s) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            // Pads to two hex digits per byte, since BigInteger drops leading zeros: a 16-byte MD5
            // gives %032x, and a digest starting with byte 0x0a keeps its 0.
            return String.format("%0" + hash.length * 2 + "x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private int get(OkHttpClient client) throws Exception {
        Request request = new Request.Builder().url(server.url("/media?x=1")).build();
        try (Response response = client.newCall(request).execute()) {
            return response.code();
        }
    }

    private OkHttpClient client() {
        // The same instance serves as interceptor and authenticator; the second get in the SHA-256
        // test shows the interceptor adding the header without a new 401.
        DigestAuthenticator auth = new DigestAuthenticator("user", "pä");
        return new OkHttpClient.Builder().addInterceptor(auth).authenticator(auth).build();
    }

    @Test
    public void md5WithoutQop() throws Exception {
        serve("Digest realm=\"tv@example\", nonce=\"n0nce\"", "MD5");
        assertEquals(200, get(client()));
        // Two requests: the bare one answered 401, then the retry with a Digest header that the
        // server accepts.
        assertEquals(2, sent.size());
    }

    @Test
    public void sha256WithQopAuthAndLaterRequestsCarryIt() throws Exception {
        serve("Digest realm=\"tv@example\", nonce=\"n0nce\", qop=\"auth,auth-int\", algorithm=SHA-256, opaque=\"op\"", "SHA-256");
        OkHttpClient client = client();
        assertEquals(200, get(client));
        assertEquals(200, get(client));
        // Three requests in all: the second get sends the Digest header up front, with nonce count
        // 2 and the opaque value echoed back.
        assertEquals(3, sent.size());
        assertEquals(true, sent.get(2).contains("nc=00000002") && sent.get(2).contains("opaque=\"op\""));
    }

    @Test
    public void wrongDigestStopsAfterOneTry() throws Exception {
        // The realm differs from the one digestOk hashes, so the retry is refused; the client
        // stops after that single retry, leaving two requests and a 401.
        serve("Digest realm=\"other\", nonce=\"n0nce\"", "MD5");
        assertEquals(401, get(client()));
        assertEquals(2, sent.size());
    }

    @Test
    public void basicOnlyOnce() throws Exception {
        serve("Basic realm=\"tv\"", null);
        assertEquals(200, get(client()));
        sent.clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                sent.add(request.getHeader("Authorization"));
                return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"tv\"");
            }
        });
        // A new client against a server that refuses everything: one bare request and one Basic
        // retry, then the 401 is returned.
        assertEquals(401, get(client()));
        assertEquals(2, sent.size());
    }
}
