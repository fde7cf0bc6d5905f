/*
 * Holds typed references to one pray card: a CardView root with four TextViews for the like count,
 * description, leader and topic. The inflate overloads inflate the card and pass its root to bind,
 * which looks up the four children in declaration order and throws on the first missing one,
 * naming it by resource name. Only a fully resolved card yields a binding, so code using the
 * fields needs no null checks.
 */
package com.jalrevio.features.prayer_plan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.features.prayer_plan.R;

public final class PraysItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView numberLikes;

  @NonNull
  public final TextView prayDescription;

  @NonNull
  public final TextView prayLeader;

  @NonNull
  public final TextView prayTopic;

  /**
   * Private, so every instance comes from bind with all four TextViews present.
   */
  private PraysItemBinding(@NonNull CardView rootView, @NonNull TextView numberLikes,
      @NonNull TextView prayDescription, @NonNull TextView prayLeader,
      @NonNull TextView prayTopic) {
    this.rootView = rootView;
    this.numberLikes = numberLikes;
    this.prayDescription = prayDescription;
    this.prayLeader = prayLeader;
    this.prayTopic = prayTopic;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PraysItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PraysItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the card root is returned and the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.prays_item, parent, false);
    // The parent must be non-null when attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PraysItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; breaks out with the id of the first missing one.
    int id;
    // The id is assigned before each lookup, so a missing prayLeader leaves id at R.id.prayLeader
    // when the block is left and the message reports it, not an earlier view.
    missingId: {
      id = R.id.numberLikes;
      TextView numberLikes = ViewBindings.findChildViewById(rootView, id);
      if (numberLikes == null) {
        break missingId;
      }

      id = R.id.prayDescription;
      TextView prayDescription = ViewBindings.findChildViewById(rootView, id);
      if (prayDescription == null) {
        break missingId;
      }

      id = R.id.prayLeader;
      TextView prayLeader = ViewBindings.findChildViewById(rootView, id);
      if (prayLeader == null) {
        break missingId;
      }

      id = R.id.prayTopic;
      TextView prayTopic = ViewBindings.findChildViewById(rootView, id);
      if (prayTopic == null) {
        break missingId;
      }

      // The cast needs a CardView root; any other root type throws ClassCastException.
      return new PraysItemBinding((CardView) rootView, numberLikes, prayDescription, prayLeader,
          prayTopic);
    }
    // Converts the numeric id into its resource name so the exception text names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
