/*
 * Binds one checkin_item layout to typed references: an icon, title and description texts, a plain
 * View, and the root itself. The inflate overloads inflate the layout and delegate to bind. bind
 * checks four children in order and builds the binding only when each one exists.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;

public final class CheckinItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final TextView checkInDescription;

  /**
   * Same object as rootView; bind assigns it from the root without a lookup, so it can never be
   * the missing view.
   */
  @NonNull
  public final ConstraintLayout checkInItem;

  @NonNull
  public final TextView checkInTitle;

  /**
   * Typed as plain View, so any view kind carrying the lineLayout id satisfies the lookup.
   */
  @NonNull
  public final View lineLayout;

  private CheckinItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView checkIcon,
      @NonNull TextView checkInDescription, @NonNull ConstraintLayout checkInItem,
      @NonNull TextView checkInTitle, @NonNull View lineLayout) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.checkInDescription = checkInDescription;
    this.checkInItem = checkInItem;
    this.checkInTitle = checkInTitle;
    this.lineLayout = lineLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckinItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns this layout's root rather than parent, while
    // parent still provides layout parameters; attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.checkin_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckinItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the ID of the first one missing.
    int id;
    missingId: {
      id = R.id.checkIcon;
      // findChildViewById is generic, so a view of another type under this id fails with
      // ClassCastException at the assignment rather than the missing-view error.
      ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.checkInDescription;
      TextView checkInDescription = ViewBindings.findChildViewById(rootView, id);
      if (checkInDescription == null) {
        break missingId;
      }

      ConstraintLayout checkInItem = (ConstraintLayout) rootView;

      // If checkInTitle and lineLayout are both absent, the break happens here with id set to
      // checkInTitle, and that is the only name reported.
      id = R.id.checkInTitle;
      TextView checkInTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkInTitle == null) {
        break missingId;
      }

      id = R.id.lineLayout;
      View lineLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineLayout == null) {
        break missingId;
      }

      return new CheckinItemBinding((ConstraintLayout) rootView, checkIcon, checkInDescription,
          checkInItem, checkInTitle, lineLayout);
    }
    // getResourceName maps the numeric id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
