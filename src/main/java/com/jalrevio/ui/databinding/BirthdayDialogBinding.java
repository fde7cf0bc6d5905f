/*
 * Wraps an inflated birthday_dialog tree and holds typed references to its four required child
 * views. One of these, coloredButton, is itself wrapped by ButtonAmemBinding. Both inflate
 * overloads funnel into bind, which looks up each id in turn and throws naming the first absent
 * one, so no partly filled binding is ever returned. Callers use the public fields for the
 * children and getRoot for the whole tree.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class BirthdayDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  /**
   * The view under this id is reached through coloredButton.getRoot(), not through a field of this
   * class.
   */
  @NonNull
  public final ButtonAmemBinding coloredButton;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  private BirthdayDialogBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull ButtonAmemBinding coloredButton,
      @NonNull TextView dialogMessage, @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.coloredButton = coloredButton;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BirthdayDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BirthdayDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false so the call returns the inflated root rather than the parent. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.birthday_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BirthdayDialogBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.buttonsLayout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.coloredButton;
      View coloredButton = ViewBindings.findChildViewById(rootView, id);
      if (coloredButton == null) {
        break missingId;
      }
      // ButtonAmemBinding.bind casts this view to CardView, so the coloredButton element here must
      // be a CardView or a ClassCastException follows.
      ButtonAmemBinding binding_coloredButton = ButtonAmemBinding.bind(coloredButton);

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

      // The cast requires the root of birthday_dialog to be a LinearLayout; binding any other view
      // type throws ClassCastException.
      return new BirthdayDialogBinding((LinearLayout) rootView, buttonsLayout,
          binding_coloredButton, dialogMessage, dialogTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
