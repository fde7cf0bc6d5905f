// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which the
// build can't use here: only the members this app calls.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrevio.ministries.DataBinderMapperImpl;

/** Inflates a data-binding layout and makes its binding through the app's (hand-kept) mapper. */
public class DataBindingUtil {
  private static final DataBinderMapperImpl sMapper = new DataBinderMapperImpl();

  @SuppressWarnings("unchecked")
  public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(layoutId, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set throws here, whereas the library simply does not
      // attach.
      parent.addView(view);
    }
    return (T) sMapper.getDataBinder(view, layoutId);
  }
}
