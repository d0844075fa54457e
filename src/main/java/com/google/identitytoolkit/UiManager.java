/*
 * Bundles the providers a sign-in page should offer with the handler that receives its sign-in
 * requests; DocIn60 builds one and hands it to StartSignInPage.
 */
package com.google.identitytoolkit;

import java.util.List;

/** Holds what the sign-in pages offer and where their requests go. */
public class UiManager {
  private final List<IdProvider> preferredIdProviders;
  private final RequestHandler requestHandler;

  public UiManager(List<IdProvider> preferredIdProviders, RequestHandler requestHandler) {
    // The list is stored as given, not copied, so later changes by the caller show through.
    this.preferredIdProviders = preferredIdProviders;
    this.requestHandler = requestHandler;
  }

  public List<IdProvider> getPreferredIdProviders() {
    return preferredIdProviders;
  }

  public RequestHandler getRequestHandler() {
    return requestHandler;
  }

  /** Takes the requests that the pages make. */
  public interface RequestHandler {
    void handle(StartSignInRequest request);
  }

  /** A sign-in with an email, or with an identity provider. */
  public static class StartSignInRequest {
    private String email;
    private IdProvider idProvider;

    /**
     * The setters return the request, so it can be built in one chained expression.
     */
    public StartSignInRequest setEmail(String email) {
      this.email = email;
      return this;
    }

    public StartSignInRequest setIdProvider(IdProvider idProvider) {
      this.idProvider = idProvider;
      return this;
    }

    public String getEmail() {
      return email;
    }

    public IdProvider getIdProvider() {
      return idProvider;
    }
  }
}
