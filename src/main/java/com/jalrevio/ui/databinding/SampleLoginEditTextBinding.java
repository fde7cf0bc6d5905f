/*
 * Holds typed references to the views of the sample_login_edit_text layout: a Material
 * TextInputLayout and a TextInputEditText, a title text and an error text, under a
 * ConstraintLayout root. inflate creates the tree and passes it to bind. bind resolves the four
 * children in order and either builds the binding or throws a NullPointerException naming the
 * first id with no view.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalrevio.ui.R;

public final class SampleLoginEditTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText ed;

  @NonNull
  public final TextInputLayout edLayout;

  @NonNull
  public final TextView edTitle;

  @NonNull
  public final TextView errorText;

  private SampleLoginEditTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText ed, @NonNull TextInputLayout edLayout, @NonNull TextView edTitle,
      @NonNull TextView errorText) {
    this.rootView = rootView;
    this.ed = ed;
    this.edLayout = edLayout;
    this.edTitle = edTitle;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SampleLoginEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SampleLoginEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns this layout's root rather than the parent. parent,
    // if given, only supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.sample_login_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SampleLoginEditTextBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // ed is looked up before edLayout, so when both are absent the message names ed, as
      // package:id/ed from getResourceName.
      id = R.id.ed;
      TextInputEditText ed = ViewBindings.findChildViewById(rootView, id);
      if (ed == null) {
        break missingId;
      }

      id = R.id.edLayout;
      TextInputLayout edLayout = ViewBindings.findChildViewById(rootView, id);
      if (edLayout == null) {
        break missingId;
      }

      id = R.id.edTitle;
      TextView edTitle = ViewBindings.findChildViewById(rootView, id);
      if (edTitle == null) {
        break missingId;
      }

      // errorText must be a TextView found by id below the root. A view of another class with this
      // id throws ClassCastException instead of the missing-view error.
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new SampleLoginEditTextBinding((ConstraintLayout) rootView, ed, edLayout, edTitle,
          errorText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
