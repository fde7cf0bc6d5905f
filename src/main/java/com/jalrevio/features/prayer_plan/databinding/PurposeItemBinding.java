/*
 * Holds typed references to one purpose card: a CardView root containing a ConstraintLayout, a
 * LinearLayout, a notification ImageView, a ProgressBar, a progress TextView and TextViews for
 * days and title. The inflate overloads inflate the card and hand its root to bind, which resolves
 * the seven children in a fixed order and stops at the first id it cannot find. A binding
 * therefore exists only when every one of the seven views is present, and its final fields keep
 * pointing at those views for the binding's lifetime.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;

public final class PurposeItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout cardLayout;

  @NonNull
  public final LinearLayout newItemLayout;

  @NonNull
  public final ImageView notificationIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView purposeDays;

  @NonNull
  public final TextView purposeTitle;

  /**
   * Private, so instances exist only after bind has found all seven children.
   */
  private PurposeItemBinding(@NonNull CardView rootView, @NonNull ConstraintLayout cardLayout,
      @NonNull LinearLayout newItemLayout, @NonNull ImageView notificationIcon,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText,
      @NonNull TextView purposeDays, @NonNull TextView purposeTitle) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
    this.newItemLayout = newItemLayout;
    this.notificationIcon = notificationIcon;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.purposeDays = purposeDays;
    this.purposeTitle = purposeTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent without attachment, so the card's root has no parent layout params.
   */
  @NonNull
  public static PurposeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurposeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the card root, not the parent, is returned and bound.
    View root = inflater.inflate(R.layout.purpose_item, parent, false);
    // The parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurposeItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the id of the first missing one.
    int id;
    // Lookups run in a fixed order and id is set before each, so the error names the first missing
    // view; for example, if progressBar and purposeTitle are both absent, the block breaks at
    // progressBar and purposeTitle is never looked up.
    missingId: {
      id = R.id.cardLayout;
      ConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      id = R.id.newItemLayout;
      LinearLayout newItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (newItemLayout == null) {
        break missingId;
      }

      id = R.id.notificationIcon;
      ImageView notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.purposeDays;
      TextView purposeDays = ViewBindings.findChildViewById(rootView, id);
      if (purposeDays == null) {
        break missingId;
      }

      id = R.id.purposeTitle;
      TextView purposeTitle = ViewBindings.findChildViewById(rootView, id);
      if (purposeTitle == null) {
        break missingId;
      }

      // Reached only with all seven views found; the cast throws ClassCastException if the root is
      // not a CardView.
      return new PurposeItemBinding((CardView) rootView, cardLayout, newItemLayout,
          notificationIcon, progressBar, progressText, purposeDays, purposeTitle);
    }
    // Turns the id into its resource name for the message; an id unknown to these resources makes
    // getResourceName throw its own exception instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means callers see the missing id at bind time rather than a null field later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
