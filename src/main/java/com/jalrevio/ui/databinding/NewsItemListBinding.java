/*
 * Wraps the news_item_list layout, whose LinearLayout root holds one DetailedLargeImageComponent
 * view. inflate creates the tree and passes it to bind. bind looks up that single child and
 * returns the binding, or throws a NullPointerException naming its id when it is absent.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;
import com.jalrevio.ui.components.DetailedLargeImageComponent;

public final class NewsItemListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DetailedLargeImageComponent newsItemList;

  private NewsItemListBinding(@NonNull LinearLayout rootView,
      @NonNull DetailedLargeImageComponent newsItemList) {
    this.rootView = rootView;
    this.newsItemList = newsItemList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewsItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation itself never attaches the view. Attaching happens only below, and a true
    // attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.news_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewsItemListBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.newsItemList;
      // The view found under this id is assigned as DetailedLargeImageComponent, so a view of a
      // different class with the same id fails with ClassCastException.
      DetailedLargeImageComponent newsItemList = ViewBindings.findChildViewById(rootView, id);
      if (newsItemList == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException when the layout's root is not a LinearLayout.
      return new NewsItemListBinding((LinearLayout) rootView, newsItemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
