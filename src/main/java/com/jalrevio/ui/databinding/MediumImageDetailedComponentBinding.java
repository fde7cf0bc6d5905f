/*
 * Holds typed references to the views of the medium_image_detailed_component layout, whose root is
 * a LinearLayout rather than a ConstraintLayout: a card-wrapped image, title and description
 * texts, and a FlowLayout of tags. inflate creates the tree and passes it to bind. bind resolves
 * the five children in order and either builds the binding or throws a NullPointerException naming
 * the first id with no view.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;
import com.jalrevio.ui.old.flowlayout.FlowLayout;

public final class MediumImageDetailedComponentBinding implements ViewBinding {
  /**
   * This field is typed as LinearLayout so that getRoot can return that type; bind casts whatever
   * root it receives to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardImage;

  @NonNull
  public final TextView descriptionMediumComponent;

  @NonNull
  public final ImageView imageMediumComponent;

  @NonNull
  public final FlowLayout layoutTags;

  @NonNull
  public final TextView titleMediumComponent;

  private MediumImageDetailedComponentBinding(@NonNull LinearLayout rootView,
      @NonNull CardView cardImage, @NonNull TextView descriptionMediumComponent,
      @NonNull ImageView imageMediumComponent, @NonNull FlowLayout layoutTags,
      @NonNull TextView titleMediumComponent) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.descriptionMediumComponent = descriptionMediumComponent;
    this.imageMediumComponent = imageMediumComponent;
    this.layoutTags = layoutTags;
    this.titleMediumComponent = titleMediumComponent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediumImageDetailedComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MediumImageDetailedComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns this layout's root. A non-null parent
    // only supplies layout params, and the optional addView needs that parent.
    View root = inflater.inflate(R.layout.medium_image_detailed_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediumImageDetailedComponentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // Lookups go in field order, so if cardImage and layoutTags were both absent, the error
      // would name only cardImage.
      id = R.id.cardImage;
      CardView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.descriptionMediumComponent;
      TextView descriptionMediumComponent = ViewBindings.findChildViewById(rootView, id);
      if (descriptionMediumComponent == null) {
        break missingId;
      }

      id = R.id.imageMediumComponent;
      ImageView imageMediumComponent = ViewBindings.findChildViewById(rootView, id);
      if (imageMediumComponent == null) {
        break missingId;
      }

      id = R.id.layoutTags;
      // Like every lookup here, the result is assigned to its declared type. A view with this id
      // of another class throws ClassCastException before it reaches the null check.
      FlowLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = R.id.titleMediumComponent;
      TextView titleMediumComponent = ViewBindings.findChildViewById(rootView, id);
      if (titleMediumComponent == null) {
        break missingId;
      }

      return new MediumImageDetailedComponentBinding((LinearLayout) rootView, cardImage,
          descriptionMediumComponent, imageMediumComponent, layoutTags, titleMediumComponent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
