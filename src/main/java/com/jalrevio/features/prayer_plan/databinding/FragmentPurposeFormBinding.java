/*
 * Holds typed references to the views of the purpose form layout: a scrolling form with title and
 * description texts, two LoginEditText inputs, a period RecyclerView, a RadioGroup with yesButton
 * and noButton, a TimePicker, a confirm Button and a TransparentToolbar. Both inflate overloads
 * funnel into bind, which resolves all sixteen children by id before any instance exists. Callers
 * can also pass an already inflated view straight to bind. Because every field is final and set
 * once by the private constructor, a binding never sees views added or replaced after bind ran.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;
import com.jalrevio.ui.components.LoginEditText;
import com.jalrevio.ui.components.TransparentToolbar;

public final class FragmentPurposeFormBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, so callers get the ConstraintLayout root
   * without a separate public field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final Button confirmBtn;

  @NonNull
  public final TextView formDescription;

  @NonNull
  public final NestedScrollView formScroll;

  @NonNull
  public final TextView formTitle;

  @NonNull
  public final TransparentToolbar formToolbar;

  @NonNull
  public final LinearLayout newPurposeHeader;

  @NonNull
  public final RadioButton noButton;

  @NonNull
  public final LoginEditText optionalDaysEd;

  @NonNull
  public final RecyclerView periodRecycler;

  @NonNull
  public final TextView periodTitle;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final LinearLayout timeForNotificationLayout;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final LoginEditText titleEd;

  @NonNull
  public final RadioButton yesButton;

  /**
   * Private, so the only way to obtain an instance is bind, which has already checked that every
   * argument is non-null.
   */
  private FragmentPurposeFormBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomLine,
      @NonNull Button confirmBtn, @NonNull TextView formDescription,
      @NonNull NestedScrollView formScroll, @NonNull TextView formTitle,
      @NonNull TransparentToolbar formToolbar, @NonNull LinearLayout newPurposeHeader,
      @NonNull RadioButton noButton, @NonNull LoginEditText optionalDaysEd,
      @NonNull RecyclerView periodRecycler, @NonNull TextView periodTitle,
      @NonNull RadioGroup radioGroup, @NonNull LinearLayout timeForNotificationLayout,
      @NonNull TimePicker timePicker, @NonNull LoginEditText titleEd,
      @NonNull RadioButton yesButton) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.confirmBtn = confirmBtn;
    this.formDescription = formDescription;
    this.formScroll = formScroll;
    this.formTitle = formTitle;
    this.formToolbar = formToolbar;
    this.newPurposeHeader = newPurposeHeader;
    this.noButton = noButton;
    this.optionalDaysEd = optionalDaysEd;
    this.periodRecycler = periodRecycler;
    this.periodTitle = periodTitle;
    this.radioGroup = radioGroup;
    this.timeForNotificationLayout = timeForNotificationLayout;
    this.timePicker = timePicker;
    this.titleEd = titleEd;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so the inflated root gets no layout params from any
   * parent.
   */
  @NonNull
  public static FragmentPurposeFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurposeFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, because LayoutInflater would otherwise return the
    // parent instead of the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.fragment_purpose_form, parent, false);
    // The parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurposeFormBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the id of the first missing one.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, and id is assigned
    // before each lookup so it still names the view that failed; for example, if confirmBtn is
    // absent, id equals R.id.confirmBtn at the break even though bottomLine was found.
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.confirmBtn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = R.id.formDescription;
      TextView formDescription = ViewBindings.findChildViewById(rootView, id);
      if (formDescription == null) {
        break missingId;
      }

      id = R.id.formScroll;
      NestedScrollView formScroll = ViewBindings.findChildViewById(rootView, id);
      if (formScroll == null) {
        break missingId;
      }

      id = R.id.formTitle;
      TextView formTitle = ViewBindings.findChildViewById(rootView, id);
      if (formTitle == null) {
        break missingId;
      }

      id = R.id.formToolbar;
      TransparentToolbar formToolbar = ViewBindings.findChildViewById(rootView, id);
      if (formToolbar == null) {
        break missingId;
      }

      id = R.id.newPurposeHeader;
      LinearLayout newPurposeHeader = ViewBindings.findChildViewById(rootView, id);
      if (newPurposeHeader == null) {
        break missingId;
      }

      id = R.id.noButton;
      RadioButton noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.optionalDaysEd;
      LoginEditText optionalDaysEd = ViewBindings.findChildViewById(rootView, id);
      if (optionalDaysEd == null) {
        break missingId;
      }

      id = R.id.periodRecycler;
      RecyclerView periodRecycler = ViewBindings.findChildViewById(rootView, id);
      if (periodRecycler == null) {
        break missingId;
      }

      id = R.id.periodTitle;
      TextView periodTitle = ViewBindings.findChildViewById(rootView, id);
      if (periodTitle == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.timeForNotificationLayout;
      LinearLayout timeForNotificationLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeForNotificationLayout == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.titleEd;
      LoginEditText titleEd = ViewBindings.findChildViewById(rootView, id);
      if (titleEd == null) {
        break missingId;
      }

      id = R.id.yesButton;
      RadioButton yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // root of the given view is not a ConstraintLayout.
      return new FragmentPurposeFormBinding((ConstraintLayout) rootView, bottomLine, confirmBtn,
          formDescription, formScroll, formTitle, formToolbar, newPurposeHeader, noButton,
          optionalDaysEd, periodRecycler, periodTitle, radioGroup, timeForNotificationLayout,
          timePicker, titleEd, yesButton);
    }
    // Turns the failing id into its full resource name, such as the package followed by
    // :id/confirmBtn, so the message identifies the view; an id unknown to these resources makes
    // getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers get an exception at bind time rather than a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
