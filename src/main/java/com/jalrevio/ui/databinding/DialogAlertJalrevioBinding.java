/*
 * Binds a dialog_alert_jalrevio tree: a ConstraintLayout root with a title TextView, a description
 * TextView and one Button. Both inflate overloads end in bind. bind checks description_textview,
 * dialog_button and then title_textview, and returns a binding only when all three exist.
 * Otherwise it throws with the first missing id's resource name.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

/**
 * Holds the three required views of R.layout.dialog_alert_jalrevio. Field names are the camel-case
 * forms of the snake_case ids, for example description_textview becomes descriptionTextview.
 */
public final class DialogAlertJalrevioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView descriptionTextview;

  @NonNull
  public final Button dialogButton;

  @NonNull
  public final TextView titleTextview;

  private DialogAlertJalrevioBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView descriptionTextview, @NonNull Button dialogButton,
      @NonNull TextView titleTextview) {
    this.rootView = rootView;
    this.descriptionTextview = descriptionTextview;
    this.dialogButton = dialogButton;
    this.titleTextview = titleTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertJalrevioBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build the root's layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAlertJalrevioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, and attachToRoot stays false so the root is
    // returned. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_alert_jalrevio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertJalrevioBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.description_textview;
      TextView descriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextview == null) {
        break missingId;
      }

      id = R.id.dialog_button;
      // A view with this id that is not a Button throws ClassCastException at this assignment
      // instead of being reported as missing.
      Button dialogButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogButton == null) {
        break missingId;
      }

      id = R.id.title_textview;
      TextView titleTextview = ViewBindings.findChildViewById(rootView, id);
      if (titleTextview == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new DialogAlertJalrevioBinding((ConstraintLayout) rootView, descriptionTextview,
          dialogButton, titleTextview);
    }
    // Example: if only title_textview is absent, id still holds R.id.title_textview here and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
