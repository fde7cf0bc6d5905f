/*
 * Holds typed references to the ten child views of the large_image_detailed_component layout under
 * a ConstraintLayout root. They include an image inside a card, title, description and date texts,
 * a live indicator, play and share icons, and a FlowLayout of tags. inflate creates the tree and
 * hands it to bind. bind resolves each child by id in a fixed order and passes all of them, with
 * the root, to the private constructor. If a lookup fails, bind stops at that id and throws a
 * NullPointerException carrying its resource name, so no partly filled binding is ever returned.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;
import com.jalrevio.ui.old.flowlayout.FlowLayout;

public final class LargeImageDetailedComponentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardImage;

  @NonNull
  public final TextView dateInfo;

  @NonNull
  public final TextView descriptionLargeComponent;

  @NonNull
  public final ImageView imageLargeComponent;

  /**
   * The layout must declare this view as com.jalrevio.ui.old.flowlayout.FlowLayout. The generic
   * lookup is assigned to that type, so another class fails with ClassCastException.
   */
  @NonNull
  public final FlowLayout layoutTags;

  @NonNull
  public final LinearLayout liveIndicator;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final ImageView sharableIcon;

  @NonNull
  public final ConstraintLayout titleComponent;

  @NonNull
  public final TextView titleLargeComponent;

  private LargeImageDetailedComponentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardImage, @NonNull TextView dateInfo,
      @NonNull TextView descriptionLargeComponent, @NonNull ImageView imageLargeComponent,
      @NonNull FlowLayout layoutTags, @NonNull LinearLayout liveIndicator,
      @NonNull ImageView playIcon, @NonNull ImageView sharableIcon,
      @NonNull ConstraintLayout titleComponent, @NonNull TextView titleLargeComponent) {
    this.rootView = rootView;
    this.cardImage = cardImage;
    this.dateInfo = dateInfo;
    this.descriptionLargeComponent = descriptionLargeComponent;
    this.imageLargeComponent = imageLargeComponent;
    this.layoutTags = layoutTags;
    this.liveIndicator = liveIndicator;
    this.playIcon = playIcon;
    this.sharableIcon = sharableIcon;
    this.titleComponent = titleComponent;
    this.titleLargeComponent = titleLargeComponent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LargeImageDetailedComponentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LargeImageDetailedComponentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is false, the returned view only takes its layout params from parent and
    // stays detached, so the caller decides where it goes. When it is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.large_image_detailed_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LargeImageDetailedComponentBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    // All ten lookups share one exit. Each miss breaks out of this labeled block with id still set
    // to the view it was searching for.
    missingId: {
      id = R.id.cardImage;
      CardView cardImage = ViewBindings.findChildViewById(rootView, id);
      if (cardImage == null) {
        break missingId;
      }

      id = R.id.dateInfo;
      TextView dateInfo = ViewBindings.findChildViewById(rootView, id);
      if (dateInfo == null) {
        break missingId;
      }

      id = R.id.descriptionLargeComponent;
      TextView descriptionLargeComponent = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLargeComponent == null) {
        break missingId;
      }

      id = R.id.imageLargeComponent;
      ImageView imageLargeComponent = ViewBindings.findChildViewById(rootView, id);
      if (imageLargeComponent == null) {
        break missingId;
      }

      id = R.id.layoutTags;
      FlowLayout layoutTags = ViewBindings.findChildViewById(rootView, id);
      if (layoutTags == null) {
        break missingId;
      }

      id = R.id.liveIndicator;
      LinearLayout liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.sharableIcon;
      ImageView sharableIcon = ViewBindings.findChildViewById(rootView, id);
      if (sharableIcon == null) {
        break missingId;
      }

      id = R.id.titleComponent;
      // titleComponent is a nested ConstraintLayout that is distinct from the root. The lookup
      // searches the subtrees under the root, so views nested inside it can still be found.
      ConstraintLayout titleComponent = ViewBindings.findChildViewById(rootView, id);
      if (titleComponent == null) {
        break missingId;
      }

      id = R.id.titleLargeComponent;
      TextView titleLargeComponent = ViewBindings.findChildViewById(rootView, id);
      if (titleLargeComponent == null) {
        break missingId;
      }

      // At this point every lookup has returned non-null, which is what the @NonNull fields
      // promise. The root cast is unchecked and throws ClassCastException for any other root type.
      return new LargeImageDetailedComponentBinding((ConstraintLayout) rootView, cardImage, dateInfo,
          descriptionLargeComponent, imageLargeComponent, layoutTags, liveIndicator, playIcon,
          sharableIcon, titleComponent, titleLargeComponent);
    }
    // getResourceName gives a qualified name of the form package:id/entry, so a missing playIcon
    // yields a message ending in id/playIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
