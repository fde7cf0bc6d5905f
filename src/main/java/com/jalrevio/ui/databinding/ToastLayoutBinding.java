/*
 * Binds the toast layout's image, text and inner root container to typed fields. inflate loads the
 * layout and passes its root to bind. bind looks up the three children by id beneath that root and
 * returns a binding only when all are present; otherwise it throws, naming the first one missing.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class ToastLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView toastImage;

  /**
   * Looked up beneath the root by id, so it is a separate view from rootView, not the root itself.
   */
  @NonNull
  public final ConstraintLayout toastLayoutRoot;

  @NonNull
  public final TextView toastText;

  private ToastLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView toastImage,
      @NonNull ConstraintLayout toastLayoutRoot, @NonNull TextView toastText) {
    this.rootView = rootView;
    this.toastImage = toastImage;
    this.toastLayoutRoot = toastLayoutRoot;
    this.toastText = toastText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout's root is always inflated unattached so that bind receives it rather than the
    // parent; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.toast_layout, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToastLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // Order of checks is image, inner root, then text; if only toast_text is missing, id still
      // holds R.id.toast_text when the block is left.
      id = R.id.toast_image;
      ImageView toastImage = ViewBindings.findChildViewById(rootView, id);
      if (toastImage == null) {
        break missingId;
      }

      id = R.id.toast_layout_root;
      ConstraintLayout toastLayoutRoot = ViewBindings.findChildViewById(rootView, id);
      if (toastLayoutRoot == null) {
        break missingId;
      }

      id = R.id.toast_text;
      TextView toastText = ViewBindings.findChildViewById(rootView, id);
      if (toastText == null) {
        break missingId;
      }

      // Fails with ClassCastException if the bound root is not a ConstraintLayout.
      return new ToastLayoutBinding((ConstraintLayout) rootView, toastImage, toastLayoutRoot,
          toastText);
    }
    // The message carries the full "package:id/name" form, for example one ending in
    // ":id/toast_image".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
