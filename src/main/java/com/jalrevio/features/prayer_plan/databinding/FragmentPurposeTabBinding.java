/*
 * Holds typed references to the purpose tab screen: an add-purpose CardView, a TransparentToolbar,
 * a TabLayout and a ViewPager2. The inflate overloads inflate the layout and hand its root to
 * bind, which checks each of the four children in a fixed order and fails on the first one
 * missing. The root must be a ConstraintLayout.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.jalrevio.features.prayer_plan.R;
import com.jalrevio.ui.components.TransparentToolbar;

public final class FragmentPurposeTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView addPurposeBtn;

  @NonNull
  public final TransparentToolbar purposeToolbar;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so instances come only from bind after all four views were found.
   */
  private FragmentPurposeTabBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView addPurposeBtn, @NonNull TransparentToolbar purposeToolbar,
      @NonNull TabLayout tabLayout, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.addPurposeBtn = addPurposeBtn;
    this.purposeToolbar = purposeToolbar;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurposeTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurposeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root rather than parent;
    // attachment, if asked for, happens next.
    View root = inflater.inflate(R.layout.fragment_purpose_tab, parent, false);
    // The parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurposeTabBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the id of the first missing one.
    int id;
    // The id is set before each lookup, so when viewPager alone is missing the break leaves id at
    // R.id.viewPager and the message names it.
    missingId: {
      id = R.id.addPurposeBtn;
      CardView addPurposeBtn = ViewBindings.findChildViewById(rootView, id);
      if (addPurposeBtn == null) {
        break missingId;
      }

      id = R.id.purposeToolbar;
      TransparentToolbar purposeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (purposeToolbar == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPurposeTabBinding((ConstraintLayout) rootView, addPurposeBtn,
          purposeToolbar, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
