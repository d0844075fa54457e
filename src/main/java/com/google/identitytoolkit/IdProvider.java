/*
 * Lists the identity providers the sign-in page can offer, each with a label for its button, the
 * provider id that signed-in users are saved with, and a colour resource.
 */
package com.google.identitytoolkit;

/** The identity providers a user can sign in with, each with its name and button colour. */
public enum IdProvider {
  /**
   * DocIn60 maps resource strings to these constants by their Java names, so renaming a constant
   * breaks that lookup.
   */
  AMAZON("Amazon", "amazon.com", R.color.identitytoolkit_idp_color_amazon),
  AOL("AOL", "aol.com", R.color.identitytoolkit_idp_color_aol),
  FACEBOOK("Facebook", "facebook.com", R.color.identitytoolkit_idp_color_facebook),
  GOOGLE("Google", "google.com", R.color.identitytoolkit_idp_color_google),
  LINKEDIN("LinkedIn", "linkedin.com", R.color.identitytoolkit_idp_color_linkedin),
  MICROSOFT("Microsoft", "microsoft.com", R.color.identitytoolkit_idp_color_microsoft),
  PAYPAL("PayPal", "paypal.com", R.color.identitytoolkit_idp_color_paypal),
  YAHOO("Yahoo", "yahoo.com", R.color.identitytoolkit_idp_color_yahoo);

  private final String displayName;
  private final String providerId;
  /**
   * A color resource id, which IdpButtons resolves into the button's background.
   */
  private final int colorId;

  IdProvider(String displayName, String providerId, int colorId) {
    this.displayName = displayName;
    this.providerId = providerId;
    this.colorId = colorId;
  }

  public String getDisplayName() {
    return displayName;
  }

  /** The provider's id, as an ID token's provider_id claim gives it. */
  public String getProviderId() {
    return providerId;
  }

  public int getColorId() {
    return colorId;
  }
}
