/*
 * Builds one coloured button per identity provider and reports clicks through a listener.
 */
package com.google.identitytoolkit.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.identitytoolkit.IdProvider;
import com.google.identitytoolkit.R;

import java.util.List;

/** The sign-in buttons of the identity providers. */
public class IdpButtons {
  /**
   * Only used statically, so no instances are made.
   */
  private IdpButtons() {}

  /** Called when the user picks an identity provider. */
  public interface OnIdpButtonClickListener {
    void onIdpButtonClick(IdProvider idProvider);
  }

  /** Adds a button for each provider, up to the configured maximum, to the container. */
  public static void show(LayoutInflater inflater, Resources resources, ViewGroup container,
      List<IdProvider> idProviders, final OnIdpButtonClickListener listener) {
    int max = resources.getInteger(R.integer.identitytoolkit_max_number_of_idp_buttons);
    // Stops at whichever limit comes first: with 8 providers and a maximum of 3, only the first 3
    // get buttons, in list order.
    for (int i = 0; i < idProviders.size() && i < max; i++) {
      // Final, so each click listener keeps its own iteration's provider.
      final IdProvider idProvider = idProviders.get(i);
      // Inflated without attaching, so the container's layout params apply, then added once below.
      Button button = (Button) inflater.inflate(R.layout.identitytoolkit_idp_button, container, false);
      button.setText(idProvider.getDisplayName());
      button.setBackgroundColor(resources.getColor(idProvider.getColorId()));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onIdpButtonClick(idProvider);
        }
      });
      container.addView(button);
    }
  }
}
