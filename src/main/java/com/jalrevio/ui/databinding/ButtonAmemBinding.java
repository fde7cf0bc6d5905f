/*
 * Wraps a button_amem tree whose root is a CardView with no bound children, so the binding carries
 * only that root.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.jalrevio.ui.R;

public final class ButtonAmemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  private ButtonAmemBinding(@NonNull CardView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonAmemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonAmemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated CardView itself is returned; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.button_amem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonAmemBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is rejected explicitly
    // before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ButtonAmemBinding((CardView) rootView);
  }
}
