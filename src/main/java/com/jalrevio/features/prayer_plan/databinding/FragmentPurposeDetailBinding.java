/*
 * Binds the fragment_purpose_detail layout to twelve typed fields: a MaterialToolbar, a Button, a
 * ProgressBar, a RecyclerView, several TextViews and images, and two layout views. The inflate
 * overloads inflate the layout and pass the tree to bind. bind checks each id in declaration order
 * and either returns a binding with every field set or throws naming the first missing id.
 * Instances can come only from bind, since the constructor is private.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrevio.features.prayer_plan.R;

public final class FragmentPurposeDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button checkInBtn;

  /**
   * Typed as plain View, so any view class with the curveLayout id passes the lookup.
   */
  @NonNull
  public final View curveLayout;

  /**
   * date and dayNumber are both TextViews found only by id, so mixing up their ids in the layout
   * would not be caught here.
   */
  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dayNumber;

  @NonNull
  public final ImageView didCheckIn;

  @NonNull
  public final ConstraintLayout logoBackGround;

  /**
   * progressBar and progressText are independent lookups; this class does not keep them in step.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final MaterialToolbar purposeDetailToolbar;

  @NonNull
  public final TextView purposePeriod;

  @NonNull
  public final TextView purposeTitleName;

  @NonNull
  public final RecyclerView recyclerCheckIns;

  /**
   * Private so that only bind, after all twelve lookups have returned views, can create an
   * instance.
   */
  private FragmentPurposeDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button checkInBtn, @NonNull View curveLayout, @NonNull TextView date,
      @NonNull TextView dayNumber, @NonNull ImageView didCheckIn,
      @NonNull ConstraintLayout logoBackGround, @NonNull ProgressBar progressBar,
      @NonNull TextView progressText, @NonNull MaterialToolbar purposeDetailToolbar,
      @NonNull TextView purposePeriod, @NonNull TextView purposeTitleName,
      @NonNull RecyclerView recyclerCheckIns) {
    this.rootView = rootView;
    this.checkInBtn = checkInBtn;
    this.curveLayout = curveLayout;
    this.date = date;
    this.dayNumber = dayNumber;
    this.didCheckIn = didCheckIn;
    this.logoBackGround = logoBackGround;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.purposeDetailToolbar = purposeDetailToolbar;
    this.purposePeriod = purposePeriod;
    this.purposeTitleName = purposeTitleName;
    this.recyclerCheckIns = recyclerCheckIns;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurposeDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurposeDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the layout's own root, which bind needs,
    // instead of parent; parent only contributes layout parameters here, and attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_purpose_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurposeDetailBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the ID of the first one missing.
    int id;
    // The labeled block gives all twelve failed lookups one shared exit; falling out of it only
    // happens through break.
    missingId: {
      // Checks stop at the first miss: with didCheckIn and recyclerCheckIns both absent, id ends
      // at didCheckIn and the later lookups never run.
      id = R.id.checkInBtn;
      Button checkInBtn = ViewBindings.findChildViewById(rootView, id);
      if (checkInBtn == null) {
        break missingId;
      }

      id = R.id.curveLayout;
      View curveLayout = ViewBindings.findChildViewById(rootView, id);
      if (curveLayout == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.dayNumber;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      id = R.id.didCheckIn;
      // A view under this id that is not an ImageView throws ClassCastException at this
      // assignment, because the generic lookup casts to the declared type.
      ImageView didCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (didCheckIn == null) {
        break missingId;
      }

      id = R.id.logoBackGround;
      ConstraintLayout logoBackGround = ViewBindings.findChildViewById(rootView, id);
      if (logoBackGround == null) {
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

      id = R.id.purposeDetailToolbar;
      // MaterialToolbar comes from the Material Components library, so the layout must declare
      // that exact class or a subclass under this id.
      MaterialToolbar purposeDetailToolbar = ViewBindings.findChildViewById(rootView, id);
      if (purposeDetailToolbar == null) {
        break missingId;
      }

      id = R.id.purposePeriod;
      TextView purposePeriod = ViewBindings.findChildViewById(rootView, id);
      if (purposePeriod == null) {
        break missingId;
      }

      id = R.id.purposeTitleName;
      TextView purposeTitleName = ViewBindings.findChildViewById(rootView, id);
      if (purposeTitleName == null) {
        break missingId;
      }

      id = R.id.recyclerCheckIns;
      RecyclerView recyclerCheckIns = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCheckIns == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a
      // ConstraintLayout; that check runs only after every lookup succeeds.
      return new FragmentPurposeDetailBinding((ConstraintLayout) rootView, checkInBtn, curveLayout,
          date, dayNumber, didCheckIn, logoBackGround, progressBar, progressText,
          purposeDetailToolbar, purposePeriod, purposeTitleName, recyclerCheckIns);
    }
    // getResourceName converts the id left by the failed lookup into its resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
