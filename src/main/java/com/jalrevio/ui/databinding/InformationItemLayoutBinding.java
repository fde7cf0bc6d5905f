/*
 * Holds typed references to the views of the information_item_layout layout: a CardView, an icon,
 * title and description texts and a button, under a ConstraintLayout root. inflate builds the view
 * tree and passes it to bind. bind resolves five children by id and builds the binding through the
 * private constructor, or throws a NullPointerException naming the first id that has no matching
 * view. getRoot returns the same root that bind received.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class InformationItemLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView iconCircle;

  @NonNull
  public final TextView infoDescription;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final Button openMapBnt;

  private InformationItemLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView iconCircle, @NonNull TextView infoDescription, @NonNull ImageView infoIcon,
      @NonNull TextView infoTitle, @NonNull Button openMapBnt) {
    this.rootView = rootView;
    this.iconCircle = iconCircle;
    this.infoDescription = infoDescription;
    this.infoIcon = infoIcon;
    this.infoTitle = infoTitle;
    this.openMapBnt = openMapBnt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InformationItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InformationItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so that the inflater returns the layout's own root rather
    // than the parent. Attaching is left to the addView call, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.information_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InformationItemLayoutBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // The id local is set again before each lookup, so after a break it still holds the id that
      // failed, and the code after the block can name it.
      id = R.id.iconCircle;
      CardView iconCircle = ViewBindings.findChildViewById(rootView, id);
      if (iconCircle == null) {
        break missingId;
      }

      id = R.id.infoDescription;
      TextView infoDescription = ViewBindings.findChildViewById(rootView, id);
      if (infoDescription == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.infoTitle;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.openMapBnt;
      // A view with this id that is not a Button fails with ClassCastException on assignment, not
      // with the missing-view error.
      Button openMapBnt = ViewBindings.findChildViewById(rootView, id);
      if (openMapBnt == null) {
        break missingId;
      }

      return new InformationItemLayoutBinding((ConstraintLayout) rootView, iconCircle,
          infoDescription, infoIcon, infoTitle, openMapBnt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
