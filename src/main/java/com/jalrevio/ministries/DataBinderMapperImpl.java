/*
 * Maps a layout id to its generated binding. Only item_projeto_ministerio is known here, and every
 * other layout gives null.
 */
package com.jalrevio.ministries;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.jalrevio.ministries.databinding.ItemProjetoMinisterioBinding;

/** The ministries' data-binding layouts and their binding classes, for DataBindingUtil. */
public class DataBinderMapperImpl {

  /** The binding of a view inflated from the layout; null when the layout has no data binding. */
  @Nullable
  public ViewDataBinding getDataBinder(View view, int layoutId) {
    if (layoutId == R.layout.item_projeto_ministerio) {
      return ItemProjetoMinisterioBinding.bind(view);
    }
    return null;
  }
}
