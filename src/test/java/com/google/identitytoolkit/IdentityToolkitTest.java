/*
 * Builds ID tokens by hand as three base64url segments (header, claims and signature) and checks
 * IdToken's parsing of them, its expiry test, its RSA signature check against a certificate and
 * its Parcel round trip. The last test covers UrlBuilder.replaceQueryParameter with no query,
 * single and repeated keys, valueless keys and percent-encoded values.
 */
package com.google.identitytoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.identitytoolkit.util.UrlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ID tokens and URL query parameters. */
@RunWith(RobolectricTestRunner.class)
public class IdentityToolkitTest {
    private static final String HEADER = "{\"kid\":\"key-1\"}";

    /**
     * URL-safe base64 with no padding, the form of each JWT segment.
     */
    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String body(long exp) throws Exception {
        return new JSONObject().put("email", "pat@example.com").put("user_id", "u1").put("aud", "app")
                .put("iat", 100).put("exp", exp).put("provider_id", "google.com").toString();
    }

    @Test
    public void parseReadsAGoodTokenAndRejectsMalformedOnes() throws Exception {
        // parse accepts "sig" as the third segment, so parsing alone does not check the signature.
        IdToken token = IdToken.parse(encode(HEADER) + "." + encode(body(200)) + ".sig");
        assertEquals("key-1", token.getKeyId());
        assertEquals("pat@example.com", token.getEmail());
        assertEquals("u1", token.getLocalId());
        assertEquals("app", token.getAudience());
        assertEquals(200, token.getExpireAt());
        assertEquals("google.com", token.getProviderId());

        // Malformed inputs give null rather than throwing: only two segments, a header that is not
        // base64url, and claims with only an email.
        assertNull(IdToken.parse(encode(HEADER) + "." + encode(body(200))));
        assertNull(IdToken.parse("***." + encode(body(200)) + ".sig"));
        assertNull(IdToken.parse(encode(HEADER) + "." + encode("{\"email\":\"pat@example.com\"}") + ".sig"));
    }

    @Test
    public void aTokenIsExpiredOnlyAfterItsExpiry() throws Exception {
        assertTrue(IdToken.parse(encode(HEADER) + "." + encode(body(200)) + ".sig").isExpired());
        // exp 200 seconds after the epoch is long past; now plus 3600 seconds is an hour ahead, so
        // that token is still live.
        long inAnHour = System.currentTimeMillis() / 1000 + 3600;
        assertFalse(IdToken.parse(encode(HEADER) + "." + encode(body(inAnHour)) + ".sig").isExpired());
    }

    @Test
    public void theSignatureIsCheckedAgainstACertificate() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "idtoken-" + System.nanoTime() + ".p12");
        // keytool from the running JDK makes an RSA key pair with a self-signed certificate;
        // waitFor holds the test until the store is written.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
                "-keyalg", "RSA", "-dname", "CN=test", "-keystore", store.getPath(), "-storetype", "PKCS12",
                "-storepass", "secret", "-keypass", "secret").inheritIO().start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        store.delete();
        KeyStore.PrivateKeyEntry key = (KeyStore.PrivateKeyEntry) keys.getEntry("k",
                new KeyStore.PasswordProtection("secret".toCharArray()));

        // The signed input is "header.body" in UTF-8, as in a JWT, so the same string must be
        // rebuilt exactly.
        String message = encode(HEADER) + "." + encode(body(200));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key.getPrivateKey());
        signer.update(message.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getUrlEncoder().withoutPadding().encodeToString(signer.sign());

        assertTrue(IdToken.parse(message + "." + signature).verifySignature(key.getCertificate()));
        // The same signature over a different body must fail, showing the body is covered.
        String otherBody = encode(body(300));
        assertFalse(IdToken.parse(encode(HEADER) + "." + otherBody + "." + signature)
                .verifySignature(key.getCertificate()));
    }

    @Test
    public void aTokenSurvivesAParcelRoundTrip() throws Exception {
        IdToken token = IdToken.parse(encode(HEADER) + "." + encode(body(200)) + ".sig");
        Parcel parcel = Parcel.obtain();
        token.writeToParcel(parcel, 0);
        // Rewinds the parcel: writing left the position at the end, where reading would find
        // nothing.
        parcel.setDataPosition(0);
        IdToken copy = IdToken.CREATOR.createFromParcel(parcel);
        assertEquals(token.getTokenString(), copy.getTokenString());
        assertEquals(token.getEmail(), copy.getEmail());
        assertEquals(token.getIssueAt(), copy.getIssueAt());
        assertEquals(token.getProviderId(), copy.getProviderId());
    }

    @Test
    public void aQueryParameterIsAddedOrReplacedEverywhereItStands() {
        assertEquals("http://h/p?a=1", new UrlBuilder("http://h/p").replaceQueryParameter("a", "1").toString());
        assertEquals("http://h/p?a=1&b=3", new UrlBuilder("http://h/p?a=1&b=2").replaceQueryParameter("b", "3").toString());
        // Both "a" entries are replaced in place, the valueless "flag" is kept as is, and a new
        // key goes on the end with "=" in its value left unescaped.
        assertEquals("http://h/p?a=3&a=3&flag&c=x=y", new UrlBuilder("http://h/p?a=1&a=2&flag")
                .replaceQueryParameter("a", "3").replaceQueryParameter("c", "x=y").toString());
        // Encoded "%26" and "%3D" inside q are not taken as separators, so only the real b
        // changes.
        assertEquals("http://h/p?q=a%26b%3D1&b=3", new UrlBuilder("http://h/p?q=a%26b%3D1&b=2")
                .replaceQueryParameter("b", "3").toString());
    }
}
