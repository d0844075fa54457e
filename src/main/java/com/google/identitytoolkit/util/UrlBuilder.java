package com.google.identitytoolkit.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Allows for easy manipulation of URLs. */
public class UrlBuilder {
  private String url;

  /**
   * The URL must be non-null. Each replace call parses it again, so calls can be chained.
   */
  public UrlBuilder(String url) {
    this.url = Preconditions.checkNotNull(url);
  }

  /** Replaces the value of a query parameter if present or adds a new parameter. */
  public UrlBuilder replaceQueryParameter(String name, String value) {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(value);
    Uri uri = Uri.parse(url);
    String query = uri.getEncodedQuery();
    if (query == null) {
      // Name and value are added as given, with no percent-encoding.
      url += "?" + name + "=" + value;
    } else {
      boolean found = false;
      List<String> queryData = new ArrayList<>();
      for (String nameValue : query.split("&")) {
        // Use at most 2 to ensure the '=' in token belongs to value.
        String[] parts = nameValue.split("=", 2);
        // Every occurrence of a repeated name is replaced: "a=1&a=2" with a=3 becomes "a=3&a=3".
        if (parts[0].equals(name)) {
          queryData.add(name + "=" + value);
          found = true;
        } else {
          // A parameter with no '=' such as "flag" is rejoined unchanged.
          queryData.add(TextUtils.join("=", parts));
        }
      }
      if (!found) {
        queryData.add(name + "=" + value);
      }
      // Everything after the first '?' is rebuilt from queryData.
      url = url.split("\\?", 2)[0] + "?" + TextUtils.join("&", queryData);
    }
    return this;
  }

  @Override
  public String toString() {
    return url;
  }
}
