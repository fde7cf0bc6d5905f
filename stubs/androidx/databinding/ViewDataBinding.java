// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which the
// build can't use here: only the members this app calls.
package androidx.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/** The base of the data-binding classes: holds the layout's root view. */
public abstract class ViewDataBinding implements ViewBinding {
  private final View mRoot;

  /**
   * The library's constructor also takes a binding component and a local field count.
   */
  protected ViewDataBinding(@NonNull View root) {
    mRoot = root;
  }

  @NonNull
  @Override
  public View getRoot() {
    return mRoot;
  }
}
