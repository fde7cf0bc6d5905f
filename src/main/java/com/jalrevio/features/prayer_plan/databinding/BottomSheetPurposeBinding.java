/*
 * Wraps the bottom_sheet_purpose layout in typed fields for its two LinearLayout sections and its
 * CardView bar. Both inflate overloads inflate the layout and hand the tree to bind. bind resolves
 * the three children in a fixed order and builds the binding only once all are found, otherwise it
 * throws.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;

public final class BottomSheetPurposeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final LinearLayout excludeLayout;

  @NonNull
  public final CardView layoutBar;

  private BottomSheetPurposeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout editLayout, @NonNull LinearLayout excludeLayout,
      @NonNull CardView layoutBar) {
    this.rootView = rootView;
    this.editLayout = editLayout;
    this.excludeLayout = excludeLayout;
    this.layoutBar = layoutBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetPurposeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetPurposeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root itself, since attachToRoot true would
    // return parent instead; parent still shapes the layout parameters, and addView needs it
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_purpose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetPurposeBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the ID of the first one missing.
    int id;
    missingId: {
      // Lookups run editLayout, excludeLayout, layoutBar; id keeps the last id tried, so if
      // editLayout and layoutBar are both absent the error names editLayout only.
      id = R.id.editLayout;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.excludeLayout;
      LinearLayout excludeLayout = ViewBindings.findChildViewById(rootView, id);
      if (excludeLayout == null) {
        break missingId;
      }

      id = R.id.layoutBar;
      CardView layoutBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBar == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a non-ConstraintLayout root fails here with
      // ClassCastException after all three lookups succeed.
      return new BottomSheetPurposeBinding((ConstraintLayout) rootView, editLayout, excludeLayout,
          layoutBar);
    }
    // getResourceName turns the numeric id into its full resource name so the message identifies
    // the view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
