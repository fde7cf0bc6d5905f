/*
 * Binds the user photo layout's image and name-abbreviation text to typed fields. inflate loads
 * the layout and passes its root to bind. bind finds both children by id beneath the root and
 * builds the binding only when both exist; otherwise it throws, naming the first id not found.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.jalrevio.ui.R;

public final class UserPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound alongside userPhoto; both views are required, since bind throws if either is absent.
   */
  @NonNull
  public final TextView nameAbbreviation;

  @NonNull
  public final ShapeableImageView userPhoto;

  private UserPhotoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nameAbbreviation, @NonNull ShapeableImageView userPhoto) {
    this.rootView = rootView;
    this.nameAbbreviation = nameAbbreviation;
    this.userPhoto = userPhoto;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false so bind gets the layout's own root; parent only provides layout
    // params.
    View root = inflater.inflate(R.layout.user_photo, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first child view that is missing.
    int id;
    missingId: {
      // nameAbbreviation is checked first, so a layout lacking both views reports
      // nameAbbreviation.
      id = R.id.nameAbbreviation;
      TextView nameAbbreviation = ViewBindings.findChildViewById(rootView, id);
      if (nameAbbreviation == null) {
        break missingId;
      }

      id = R.id.userPhoto;
      ShapeableImageView userPhoto = ViewBindings.findChildViewById(rootView, id);
      if (userPhoto == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws ClassCastException.
      return new UserPhotoBinding((ConstraintLayout) rootView, nameAbbreviation, userPhoto);
    }
    // The message ends with the "package:id/name" form of the id, for example ":id/userPhoto".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
