/*
 * Builds the first sign-in dialog, which offers an email box and, when any are configured, one
 * button per preferred identity provider. onCreateDialog sets the layout, and onActivityCreated
 * then looks up the views in that dialog and wires them, so those lookups depend on the content
 * view already being set. Every user choice ends in a StartSignInRequest passed to the request
 * handler of uiManager, carrying either the typed email or the chosen IdProvider.
 */
package com.google.identitytoolkit.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.identitytoolkit.IdProvider;
import com.google.identitytoolkit.R;
import com.google.identitytoolkit.UiManager;

/**
 * StartSignInPage allows users to select an identity provider for sign-in, or to enter an email
 * to continue the sign-in.
 */
public class StartSignInPage extends Page {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setContentView(R.layout.identitytoolkit_start_sign_in_page);
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Dialog dialog = getDialog();
    initEmailInputBox(dialog);
    initIdpButtons(dialog);
  }

  private void initEmailInputBox(Dialog dialog) {
    final EditText emailInput = (EditText) dialog.findViewById(R.id.identitytoolkit_email);
    final Button nextButton = (Button) dialog.findViewById(R.id.identitytoolkit_next);
    emailInput.addTextChangedListener(new TextChangedListener() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Re-checked on every edit, so Next is enabled only while the whole text, not just a
        // prefix, matches the email pattern.
        if (Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
          nextButton.setEnabled(true);
        } else {
          nextButton.setEnabled(false);
        }
      }
    });
    emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String email = emailInput.getText().toString();
        // The keyboard Done action submits only a valid email, as Next does through its enabled
        // state; other actions or non-matching text are ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE && Patterns.EMAIL_ADDRESS.matcher(email)
            .matches()) {
          uiManager.getRequestHandler().handle(new UiManager.StartSignInRequest().setEmail(email));
        }
        // Returning false leaves the event unconsumed, so the default handling of the editor
        // action still runs.
        return false;
      }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String email = emailInput.getText().toString();
        // No check is repeated here: the click relies on the button having been enabled only for a
        // matching address.
        uiManager.getRequestHandler().handle(new UiManager.StartSignInRequest().setEmail(email));
      }
    });
  }

  private void initIdpButtons(Dialog dialog) {
    View separator = dialog.findViewById(R.id.identitytoolkit_or_separator);
    ViewGroup idpButtons = (ViewGroup) dialog.findViewById(R.id.identitytoolkit_idp_buttons);
    // With an empty provider list both the buttons container and the separator that divides it
    // from the email box are hidden.
    if (!uiManager.getPreferredIdProviders().isEmpty()) {
      IdpButtons.show(getActivity().getLayoutInflater(),
          getResources(),
          idpButtons,
          uiManager.getPreferredIdProviders(),
          new IdpButtons.OnIdpButtonClickListener() {
            @Override
            public void onIdpButtonClick(IdProvider idProvider) {
              uiManager.getRequestHandler().handle(
                  new UiManager.StartSignInRequest().setIdProvider(idProvider));
            }
          });
    } else {
      separator.setVisibility(View.GONE);
      idpButtons.setVisibility(View.GONE);
    }
  }
}
