/*
 * Generated-style binding for the project row layout. bind finds the nomeProjeto TextView under a
 * LinearLayout root and wraps both. setItem keeps the item and writes its name straight into the
 * TextView, with no deferred binding pass.
 */
package com.jalrevio.ministries.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ministries.R;
import com.jalrevio.ministries.presentation.social_project.adapter.ItemProject;

/**
 * Data binding for R.layout.item_projeto_ministerio, with its variable item: setting item shows
 * its name in nomeProjeto. DataBindingUtil.inflate makes it through the ministries' mapper.
 */
public final class ItemProjetoMinisterioBinding extends ViewDataBinding {
  @NonNull
  public final TextView nomeProjeto;

  @Nullable
  private ItemProject mItem;

  private ItemProjetoMinisterioBinding(@NonNull LinearLayout rootView, @NonNull TextView nomeProjeto) {
    super(rootView);
    this.nomeProjeto = nomeProjeto;
  }

  /**
   * A null item clears the text, and getItem gives back the last item set.
   */
  public void setItem(@Nullable ItemProject item) {
    mItem = item;
    nomeProjeto.setText(item == null ? null : item.getName());
  }

  @Nullable
  public ItemProject getItem() {
    return mItem;
  }

  @NonNull
  public static ItemProjetoMinisterioBinding bind(@NonNull View rootView) {
    int id = R.id.nomeProjeto;
    TextView nomeProjeto = ViewBindings.findChildViewById(rootView, id);
    // If the layout lacks nomeProjeto, this throws a NullPointerException whose message names the
    // missing id's resource.
    if (nomeProjeto == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout, or this cast throws a ClassCastException.
    return new ItemProjetoMinisterioBinding((LinearLayout) rootView, nomeProjeto);
  }
}
