/*
 * Gives typed access to the eleven views of the fragment_prayer_plan layout, including two
 * RecyclerViews, two TitleWithSeeMoreComponent headers, a TransparentToolbar and two nested
 * ConstraintLayouts. The inflate overloads create the tree and delegate to bind. bind looks each
 * view up in a fixed order and either returns a fully populated binding or throws naming the first
 * id it could not find. Because the constructor is private and only bind calls it, every public
 * field of a built instance is non-null.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;
import com.jalrevio.ui.components.TitleWithSeeMoreComponent;
import com.jalrevio.ui.components.TransparentToolbar;

public final class FragmentPrayerPlanBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout createPurposeBtn;

  @NonNull
  public final TextView createPurposeTitle;

  /**
   * Nested ConstraintLayout found by id; unlike some other bindings here, no field aliases the
   * root.
   */
  @NonNull
  public final ConstraintLayout emptyLayout;

  /**
   * headerPrays and headerSeeMore share one type and are told apart only by their layout ids.
   */
  @NonNull
  public final TitleWithSeeMoreComponent headerPrays;

  @NonNull
  public final TitleWithSeeMoreComponent headerSeeMore;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TransparentToolbar prayerPlanToolbar;

  /**
   * praysRecycler and purposesRecycler are separate RecyclerViews under distinct ids; swapping the
   * ids in the layout would swap which field each adapter ends up on.
   */
  @NonNull
  public final RecyclerView praysRecycler;

  @NonNull
  public final ConstraintLayout purposeLayout;

  @NonNull
  public final RecyclerView purposesRecycler;

  @NonNull
  public final CardView roundedIc;

  /**
   * Private so that instances come only from bind, after every lookup has returned a view.
   */
  private FragmentPrayerPlanBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout createPurposeBtn, @NonNull TextView createPurposeTitle,
      @NonNull ConstraintLayout emptyLayout, @NonNull TitleWithSeeMoreComponent headerPrays,
      @NonNull TitleWithSeeMoreComponent headerSeeMore, @NonNull ImageView infoIcon,
      @NonNull TransparentToolbar prayerPlanToolbar, @NonNull RecyclerView praysRecycler,
      @NonNull ConstraintLayout purposeLayout, @NonNull RecyclerView purposesRecycler,
      @NonNull CardView roundedIc) {
    this.rootView = rootView;
    this.createPurposeBtn = createPurposeBtn;
    this.createPurposeTitle = createPurposeTitle;
    this.emptyLayout = emptyLayout;
    this.headerPrays = headerPrays;
    this.headerSeeMore = headerSeeMore;
    this.infoIcon = infoIcon;
    this.prayerPlanToolbar = prayerPlanToolbar;
    this.praysRecycler = praysRecycler;
    this.purposeLayout = purposeLayout;
    this.purposesRecycler = purposesRecycler;
    this.roundedIc = roundedIc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPrayerPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPrayerPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root, which bind requires,
    // rather than parent; parent still supplies layout parameters, and addView below needs it
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_prayer_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPrayerPlanBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the ID of the first one missing.
    int id;
    // The labeled block lets every failed lookup share one error path after it; the only normal
    // exit from the block is the return.
    missingId: {
      // Order matters only for reporting: with createPurposeTitle and roundedIc both missing, id
      // is left at createPurposeTitle and roundedIc is never checked.
      id = R.id.createPurposeBtn;
      LinearLayout createPurposeBtn = ViewBindings.findChildViewById(rootView, id);
      if (createPurposeBtn == null) {
        break missingId;
      }

      id = R.id.createPurposeTitle;
      TextView createPurposeTitle = ViewBindings.findChildViewById(rootView, id);
      if (createPurposeTitle == null) {
        break missingId;
      }

      id = R.id.emptyLayout;
      ConstraintLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.headerPrays;
      // The generic lookup casts to the declared type, so a view of another class under this id
      // throws ClassCastException here instead of the missing-view exception.
      TitleWithSeeMoreComponent headerPrays = ViewBindings.findChildViewById(rootView, id);
      if (headerPrays == null) {
        break missingId;
      }

      id = R.id.headerSeeMore;
      TitleWithSeeMoreComponent headerSeeMore = ViewBindings.findChildViewById(rootView, id);
      if (headerSeeMore == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.prayerPlanToolbar;
      TransparentToolbar prayerPlanToolbar = ViewBindings.findChildViewById(rootView, id);
      if (prayerPlanToolbar == null) {
        break missingId;
      }

      id = R.id.praysRecycler;
      RecyclerView praysRecycler = ViewBindings.findChildViewById(rootView, id);
      if (praysRecycler == null) {
        break missingId;
      }

      id = R.id.purposeLayout;
      ConstraintLayout purposeLayout = ViewBindings.findChildViewById(rootView, id);
      if (purposeLayout == null) {
        break missingId;
      }

      id = R.id.purposesRecycler;
      RecyclerView purposesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (purposesRecycler == null) {
        break missingId;
      }

      id = R.id.roundedIc;
      CardView roundedIc = ViewBindings.findChildViewById(rootView, id);
      if (roundedIc == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a
      // ConstraintLayout, and only after all eleven lookups have succeeded.
      return new FragmentPrayerPlanBinding((ConstraintLayout) rootView, createPurposeBtn,
          createPurposeTitle, emptyLayout, headerPrays, headerSeeMore, infoIcon, prayerPlanToolbar,
          praysRecycler, purposeLayout, purposesRecycler, roundedIc);
    }
    // getResourceName resolves the id left by the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
