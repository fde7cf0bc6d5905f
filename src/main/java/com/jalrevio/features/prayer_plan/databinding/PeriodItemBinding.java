/*
 * Holds typed references to one period row: a LinearLayout root with two TextViews, period and
 * timeIndicator. The inflate overloads inflate the row and pass its root to bind, which requires
 * both children before constructing the binding. An inflate call with a parent gives the row that
 * parent's layout params without attaching it unless asked.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;

public final class PeriodItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView period;

  @NonNull
  public final TextView timeIndicator;

  private PeriodItemBinding(@NonNull LinearLayout rootView, @NonNull TextView period,
      @NonNull TextView timeIndicator) {
    this.rootView = rootView;
    this.period = period;
    this.timeIndicator = timeIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PeriodItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PeriodItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the row's own root is returned even when a parent is given.
    View root = inflater.inflate(R.layout.period_item, parent, false);
    // The parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PeriodItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the id of the first missing one.
    int id;
    // If period is found but timeIndicator is not, id still holds R.id.timeIndicator at the break,
    // so the error names that view.
    missingId: {
      id = R.id.period;
      TextView period = ViewBindings.findChildViewById(rootView, id);
      if (period == null) {
        break missingId;
      }

      id = R.id.timeIndicator;
      TextView timeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (timeIndicator == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, or ClassCastException is thrown.
      return new PeriodItemBinding((LinearLayout) rootView, period, timeIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
