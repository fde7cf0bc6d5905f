/*
 * Binds a layout whose root view is itself a RecyclerView, so bind performs no child lookup and
 * cannot fail for a missing id. The single public field and getRoot both refer to that same root
 * object.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jalrevio.features.prayer_plan.R;

public final class FragmentPurposesRecyclerBinding implements ViewBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView horizontalPurposesRecycler;

  private FragmentPurposesRecyclerBinding(@NonNull RecyclerView rootView,
      @NonNull RecyclerView horizontalPurposesRecycler) {
    this.rootView = rootView;
    this.horizontalPurposesRecycler = horizontalPurposesRecycler;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPurposesRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPurposesRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_purposes_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPurposesRecyclerBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at runtime, so this explicit check gives a clear
    // error for a null argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The recycler is the root itself, so both fields hold the same object; a root of another type
    // throws ClassCastException here.
    RecyclerView horizontalPurposesRecycler = (RecyclerView) rootView;

    return new FragmentPurposesRecyclerBinding((RecyclerView) rootView,
        horizontalPurposesRecycler);
  }
}
