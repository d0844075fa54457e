/*
 * Base for the sign-in dialogs; uiManager stays null until setUiManager is called, which returns
 * the page for chaining.
 */
package com.google.identitytoolkit.ui;

import android.app.DialogFragment;

import com.google.identitytoolkit.UiManager;

/** A sign-in page, shown as a dialog; it hands the user's requests to its UiManager. */
public abstract class Page extends DialogFragment {
  protected UiManager uiManager;

  public Page setUiManager(UiManager uiManager) {
    this.uiManager = uiManager;
    return this;
  }
}
