/*
 * Binds a layout holding a header title and a "see more" text to typed fields. inflate loads the
 * layout and passes its root to bind. bind finds both TextViews by id beneath the root and builds
 * the binding only when both exist; otherwise it throws, naming the missing id.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class TitleAndSeeMoreComponentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final TextView seeMore;

  private TitleAndSeeMoreComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerTitle, @NonNull TextView seeMore) {
    this.rootView = rootView;
    this.headerTitle = headerTitle;
    this.seeMore = seeMore;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleAndSeeMoreComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleAndSeeMoreComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false so that the layout's own root, not the parent, reaches bind;
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.title_and_see_more_component, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TitleAndSeeMoreComponentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // headerTitle is checked before seeMore, so when both are absent the error names
      // headerTitle.
      id = R.id.headerTitle;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.seeMore;
      TextView seeMore = ViewBindings.findChildViewById(rootView, id);
      if (seeMore == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new TitleAndSeeMoreComponentBinding((ConstraintLayout) rootView, headerTitle, seeMore);
    }
    // The id is turned into its "package:id/name" form for the message, for example one ending in
    // ":id/seeMore".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
