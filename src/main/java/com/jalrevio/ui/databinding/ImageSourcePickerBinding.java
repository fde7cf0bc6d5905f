/*
 * Holds typed references to the views of the image_source_picker layout: two LinearLayout buttons,
 * a divider and a CardView, under a ConstraintLayout root. inflate creates the layout and
 * delegates to bind, and bind can also wrap a root inflated elsewhere. The fields are final and
 * are set once in the private constructor, so a binding always refers to the views it found at
 * bind time.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class ImageSourcePickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout buttonCamera;

  @NonNull
  public final LinearLayout buttonGalery;

  @NonNull
  public final View divider1;

  @NonNull
  public final CardView topView;

  private ImageSourcePickerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout buttonCamera, @NonNull LinearLayout buttonGalery,
      @NonNull View divider1, @NonNull CardView topView) {
    this.rootView = rootView;
    this.buttonCamera = buttonCamera;
    this.buttonGalery = buttonGalery;
    this.divider1 = divider1;
    this.topView = topView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSourcePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSourcePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. A parent given here only shapes the layout
    // params, and addView below runs only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.image_source_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSourcePickerBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out to report its resource name.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first miss. If both buttons were absent, only
      // button_camera would be named, as a string of the form package:id/button_camera from
      // getResourceName.
      id = R.id.button_camera;
      LinearLayout buttonCamera = ViewBindings.findChildViewById(rootView, id);
      if (buttonCamera == null) {
        break missingId;
      }

      id = R.id.button_galery;
      LinearLayout buttonGalery = ViewBindings.findChildViewById(rootView, id);
      if (buttonGalery == null) {
        break missingId;
      }

      id = R.id.divider1;
      // divider1 is looked up as a plain View, so a view of any type with that id satisfies it.
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.topView;
      CardView topView = ViewBindings.findChildViewById(rootView, id);
      if (topView == null) {
        break missingId;
      }

      return new ImageSourcePickerBinding((ConstraintLayout) rootView, buttonCamera, buttonGalery,
          divider1, topView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
