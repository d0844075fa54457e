/*
 * Stand-in for the Identity Toolkit service and the identity providers, which are not rebuilt
 * here. An email signs in as itself; a provider signs in the device's account of that provider's
 * type (its provider id reversed, "google.com" -> "com.google") from AccountManager, and is
 * refused (null) when the device has none. The answer is an ID token (a JWT) signed with a key
 * made for this process.
 */
package stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import com.google.identitytoolkit.IdProvider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInStandIn {
    private static KeyPair keyPair;

    /** The ID token for an email, or for the device's account of the provider; null if refused. */
    public static String signIn(Context context, String email, IdProvider idProvider) {
        // Email sign-in is reported under the provider id "password".
        String providerId = "password";
        if (idProvider != null) {
            providerId = idProvider.getProviderId();
            String[] parts = providerId.split("\\.");
            Account[] accounts = AccountManager.get(context).getAccountsByType(parts[1] + "." + parts[0]);
            if (accounts.length == 0) {
                return null;
            }
            email = accounts[0].name;
        }
        try {
            long now = System.currentTimeMillis() / 1000;
            String header = encode(new JSONObject().put("alg", "RS256").put("kid", "stand-in"));
            // user_id is a name-based UUID of the email, so one email gets the same id in every
            // run; the real service assigns its own local id.
            String body = encode(new JSONObject().put("email", email)
                    .put("user_id", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                    .put("aud", context.getPackageName()).put("iat", now).put("exp", now + 3600)
                    .put("provider_id", providerId));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update((header + "." + body).getBytes(StandardCharsets.UTF_8));
            return header + "." + body + "." + encode(signature.sign());
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair keyPair() throws GeneralSecurityException {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    private static String encode(JSONObject json) {
        return encode(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
