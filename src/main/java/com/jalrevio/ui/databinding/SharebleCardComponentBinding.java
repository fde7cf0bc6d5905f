/*
 * Binds the card layout's calendar image, live indicator, share button, title, description and
 * inner ConstraintLayout to typed fields. Either inflate overload loads the layout and passes its
 * root to bind. bind looks up each of the six children by id beneath that root and builds the
 * binding only when all of them are found; otherwise it throws, naming the first absent id.
 * Callers then reach the views through the public fields and the root through getRoot.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class SharebleCardComponentBinding implements ViewBinding {
  /**
   * Root of the bound layout, cast from the view given to bind; getRoot returns this object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView calendarImage;

  /**
   * Found by its own id beneath the root, so it is a different view from rootView even though both
   * are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final LinearLayout liveIndicator;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final TextView sharebleDescription;

  @NonNull
  public final TextView sharebleTitle;

  private SharebleCardComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView calendarImage, @NonNull ConstraintLayout constraintLayout,
      @NonNull LinearLayout liveIndicator, @NonNull ImageButton shareButton,
      @NonNull TextView sharebleDescription, @NonNull TextView sharebleTitle) {
    this.rootView = rootView;
    this.calendarImage = calendarImage;
    this.constraintLayout = constraintLayout;
    this.liveIndicator = liveIndicator;
    this.shareButton = shareButton;
    this.sharebleDescription = sharebleDescription;
    this.sharebleTitle = sharebleTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharebleCardComponentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharebleCardComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here so that inflate returns the layout's own root, not the
    // parent; parent still supplies layout params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.shareble_card_component, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharebleCardComponentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // The checks run in this order, so a layout lacking both liveIndicator and shareButton
      // reports liveIndicator.
      id = R.id.calendarImage;
      ImageView calendarImage = ViewBindings.findChildViewById(rootView, id);
      if (calendarImage == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.liveIndicator;
      LinearLayout liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.sharebleDescription;
      TextView sharebleDescription = ViewBindings.findChildViewById(rootView, id);
      if (sharebleDescription == null) {
        break missingId;
      }

      id = R.id.sharebleTitle;
      TextView sharebleTitle = ViewBindings.findChildViewById(rootView, id);
      if (sharebleTitle == null) {
        break missingId;
      }

      // The cast requires the bound view to be a ConstraintLayout; any other root type throws
      // ClassCastException even when all six children exist.
      return new SharebleCardComponentBinding((ConstraintLayout) rootView, calendarImage,
          constraintLayout, liveIndicator, shareButton, sharebleDescription, sharebleTitle);
    }
    // getResourceName gives a "package:id/name" string, so a missing title yields a message ending
    // in ":id/sharebleTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
