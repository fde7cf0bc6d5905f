/*
 * Binds a common_dialog tree and exposes its six required child views as typed public fields.
 * inflate builds the tree and hands it to bind. bind looks up the ids in alphabetical order and
 * throws a NullPointerException naming the first absent one, so it never returns a binding with a
 * null field. The root must be a LinearLayout.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class CommonDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ImageButton closeButton;

  /**
   * BirthdayDialogBinding uses the same coloredButton id for a nested CardView binding; here that
   * id must resolve to a Button. Each lookup is confined to its own root, so the two layouts do
   * not clash.
   */
  @NonNull
  public final Button coloredButton;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button whiteButton;

  private CommonDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull ImageButton closeButton,
      @NonNull Button coloredButton, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle, @NonNull Button whiteButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.closeButton = closeButton;
    this.coloredButton = coloredButton;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.whiteButton = whiteButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root itself is returned; the parent only supplies layout
    // params. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.common_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.coloredButton;
      // The generic lookup result is cast to the declared type. A view with this id that is not a
      // Button throws ClassCastException rather than being reported as missing.
      Button coloredButton = ViewBindings.findChildViewById(rootView, id);
      if (coloredButton == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.whiteButton;
      Button whiteButton = ViewBindings.findChildViewById(rootView, id);
      if (whiteButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new CommonDialogBinding((LinearLayout) rootView, buttonsLayout, closeButton,
          coloredButton, dialogMessage, dialogTitle, whiteButton);
    }
    // Example: if only whiteButton is absent, the five earlier lookups pass and id still holds
    // R.id.whiteButton. The message then ends with that id's resource name in package:type/entry
    // form. getResourceName throws Resources.NotFoundException instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
