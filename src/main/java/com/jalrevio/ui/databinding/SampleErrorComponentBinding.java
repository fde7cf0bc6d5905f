/*
 * Holds typed references to the views of the sample_error_component layout: a close icon, an error
 * icon and an error text under a FrameLayout root. inflate builds the tree and hands it to bind.
 * bind finds the icons and the text by id and throws a NullPointerException naming the first
 * missing id. errorLayout is not looked up but is taken from the root.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class SampleErrorComponentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView errorIcon;

  @NonNull
  public final FrameLayout errorLayout;

  @NonNull
  public final TextView errorText;

  private SampleErrorComponentBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeIcon,
      @NonNull ImageView errorIcon, @NonNull FrameLayout errorLayout, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.errorIcon = errorIcon;
    this.errorLayout = errorLayout;
    this.errorText = errorText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SampleErrorComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SampleErrorComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the returned view is the layout root. When attaching is
    // requested, it is done by addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.sample_error_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SampleErrorComponentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.closeIcon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.errorIcon;
      ImageView errorIcon = ViewBindings.findChildViewById(rootView, id);
      if (errorIcon == null) {
        break missingId;
      }

      // errorLayout is the root view itself, so this field and getRoot return the same object, and
      // this step can never trigger the missing-view error.
      FrameLayout errorLayout = (FrameLayout) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      return new SampleErrorComponentBinding((FrameLayout) rootView, closeIcon, errorIcon,
          errorLayout, errorText);
    }
    // Since the errorLayout step does not change id, a failed errorText lookup is reported with
    // errorText's id, the last one assigned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
