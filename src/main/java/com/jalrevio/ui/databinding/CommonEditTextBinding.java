/*
 * Binds a common_edit_text tree, a ConstraintLayout holding a Material TextInputLayout and a
 * TextInputEditText, exposed as edLayout and ed. inflate builds the tree and passes it to bind.
 * bind returns only when both ids are found; otherwise it throws naming the first one missing.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrevio.ui.R;

public final class CommonEditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText ed;

  @NonNull
  public final TextInputLayout edLayout;

  private CommonEditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText ed, @NonNull TextInputLayout edLayout) {
    this.rootView = rootView;
    this.ed = ed;
    this.edLayout = edLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.common_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonEditTextBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      id = R.id.ed;
      // ed is checked before edLayout, so when both are absent the error names ed.
      TextInputEditText ed = ViewBindings.findChildViewById(rootView, id);
      if (ed == null) {
        break missingId;
      }

      id = R.id.edLayout;
      TextInputLayout edLayout = ViewBindings.findChildViewById(rootView, id);
      if (edLayout == null) {
        break missingId;
      }

      // The cast requires the root of common_edit_text to be a ConstraintLayout.
      return new CommonEditTextBinding((ConstraintLayout) rootView, ed, edLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
