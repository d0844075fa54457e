package com.google.identitytoolkit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import com.google.identitytoolkit.util.Preconditions;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a client-side ID Token. It contains the identity of a user.
 * The signature is not checked on construction; use
 * {@link #verifySignature(Certificate)} for that.
 */
public class IdToken implements Parcelable {
  private static final String TAG = IdToken.class.getSimpleName();
  private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

  private final String tokenString;
  private final String keyId;

  private final String email;
  private final String localId;
  private final String audience;
  private final long issueAt;
  private final long expireAt;
  private final String providerId;

  private IdToken(
      String tokenString,
      String keyId,
      String email,
      String localId,
      String audience,
      long issueAt,
      long expireAt,
      String providerId) {
    this.tokenString = Preconditions.checkNotNull(tokenString);
    this.keyId = Preconditions.checkNotNull(keyId);
    this.email = Preconditions.checkNotNull(email);
    this.localId = Preconditions.checkNotNull(localId);
    this.audience = Preconditions.checkNotNull(audience);
    this.issueAt = issueAt;
    this.expireAt = expireAt;
    // providerId is the only field allowed to be null.
    this.providerId = providerId;
  }

  /**
   * Parses an IdToken string and construct an instance from it.
   * Note that it DOESN'T throw an exception on any error.
   * It will return null and log the error instead, so it's caller's
   * responsibility to check the return value.
   */
  public static IdToken parse(String tokenString) {
    // split drops trailing empty strings, so a token ending in a dot yields two parts and is
    // rejected. A null tokenString throws instead of returning null.
    String[] parts = tokenString.split("\\.");
    if (parts.length != 3) {
      // This means the string doesn't have correct JWT format.
      Log.e(TAG, "Invalid IdToken format");
      return null;
    }

    try {
      byte[] decodedHeader = Base64.decode(parts[0], Base64.URL_SAFE);
      JSONObject header = new JSONObject(new String(decodedHeader));

      // Header info
      String key = header.getString("kid");

      byte[] decodedBody = Base64.decode(parts[1], Base64.URL_SAFE);
      JSONObject body = new JSONObject(new String(decodedBody));

      // User info
      String email = body.getString("email");
      String localId = body.getString("user_id");
      String audience = body.getString("aud");
      long issueAt = body.getLong("iat");
      long expireAt = body.getLong("exp");
      // provider_id is optional and stays null when absent, unlike the other claims, which throw
      // JSONException when missing.
      String providerId = body.optString("provider_id", null);
      return new IdToken(
          tokenString,
          key,
          email,
          localId,
          audience,
          issueAt,
          expireAt,
          providerId);
    } catch (IllegalArgumentException e) {
      Log.e(TAG, "Invalid Base64 payload", e);
      return null;
    } catch (JSONException e) {
      Log.e(TAG, "Invalid JSON payload", e);
      return null;
    }
  }

  public String getKeyId() {
    return keyId;
  }

  public String getTokenString() {
    return tokenString;
  }

  public String getEmail() {
    return email;
  }

  public String getLocalId() {
    return localId;
  }

  public String getAudience() {
    return audience;
  }

  public long getIssueAt() {
    return issueAt;
  }

  public long getExpireAt() {
    return expireAt;
  }

  public String getProviderId() {
    return providerId;
  }

  public boolean isExpired() {
    Date now = new Date();
    // expireAt holds seconds while the clock gives milliseconds, so exp 100 becomes 100000 ms;
    // because the test is strictly greater-than, the token still counts as valid at that exact
    // millisecond.
    return now.getTime() > TimeUnit.MILLISECONDS.convert(expireAt, TimeUnit.SECONDS);
  }

  /**
   * Verify the signature of the token with a certificate.
   */
  public boolean verifySignature(Certificate certificate) {
    try {
      Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
      signature.initVerify(certificate);

      // Assumes three dot-separated parts, which parse requires before building an instance.
      String[] parts = tokenString.split("\\.");
      // The signature covers the header and body exactly as encoded in the token string, not their
      // decoded JSON.
      String message = parts[0] + "." + parts[1];
      signature.update(message.getBytes());

      byte[] signatureBytes = Base64.decode(parts[2], Base64.NO_PADDING | Base64.URL_SAFE);
      return signature.verify(signatureBytes);
    } catch (InvalidKeyException e) {
      // Treat the token as invalid if this happens.
      Log.e(TAG, "Cannot get public key from the certificate.", e);
      return false;
    } catch (SignatureException | IllegalArgumentException e) {
      // A signature part of the wrong length or encoding rejects the token.
      return false;
    } catch (NoSuchAlgorithmException e) {
      // A missing algorithm surfaces as an unchecked exception rather than as false.
      throw new RuntimeException(e);
    }
  }

  @Override
  public int describeContents() {
    // No file descriptors are written to the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // This field order is the parcel format read back by CREATOR, so change both together.
    parcel.writeString(tokenString);
    parcel.writeString(keyId);
    parcel.writeString(email);
    parcel.writeString(localId);
    parcel.writeString(audience);
    parcel.writeLong(issueAt);
    parcel.writeLong(expireAt);
    parcel.writeString(providerId);
  }

  public static final Creator<IdToken> CREATOR = new Creator<IdToken>() {
    @Override
    public IdToken createFromParcel(Parcel source) {
      // Reads must follow the exact order writeToParcel writes. providerId is the only field that
      // may come back null; a null in any other field fails the constructor's checks.
      return new IdToken(
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readString(),
          source.readLong(),
          source.readLong(),
          source.readString());
    }

    @Override
    public IdToken[] newArray(int size) {
      return new IdToken[size];
    }
  };
}
