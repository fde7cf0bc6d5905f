/*
 * Binds a layout whose root view is itself a MaterialToolbar. inflate passes that root to bind,
 * which does no child lookups: it checks for null and casts, so the toolbar field and getRoot
 * return the same object.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalrevio.ui.R;

public final class ToolbarColoredBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  private ToolbarColoredBinding(@NonNull MaterialToolbar rootView, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarColoredBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarColoredBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the toolbar itself, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.toolbar_colored, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarColoredBinding bind(@NonNull View rootView) {
    // A null argument fails here with the message "rootView".
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a MaterialToolbar.
    MaterialToolbar toolbar = (MaterialToolbar) rootView;

    return new ToolbarColoredBinding((MaterialToolbar) rootView, toolbar);
  }
}
