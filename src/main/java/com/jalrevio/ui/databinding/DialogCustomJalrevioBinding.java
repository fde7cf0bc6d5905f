/*
 * Binds a dialog_custom_jalrevio tree, a ConstraintLayout with one Button and three TextViews
 * exposed as public fields. inflate creates the tree and passes it to bind. bind checks the four
 * ids in a fixed order and returns a binding only when all are present; otherwise it throws naming
 * the first absent one.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

/**
 * Holds the four required views of R.layout.dialog_custom_jalrevio. The ids mix camelCase and
 * snake_case, for example text_unique_account_jalrevio becomes textUniqueAccountJalrevio.
 */
public final class DialogCustomJalrevioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonUnderstood;

  @NonNull
  public final TextView textDescricao;

  @NonNull
  public final TextView textTitulo;

  @NonNull
  public final TextView textUniqueAccountJalrevio;

  private DialogCustomJalrevioBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonUnderstood, @NonNull TextView textDescricao,
      @NonNull TextView textTitulo, @NonNull TextView textUniqueAccountJalrevio) {
    this.rootView = rootView;
    this.buttonUnderstood = buttonUnderstood;
    this.textDescricao = textDescricao;
    this.textTitulo = textTitulo;
    this.textUniqueAccountJalrevio = textUniqueAccountJalrevio;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCustomJalrevioBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomJalrevioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root itself is returned. When attachToParent is true, parent
    // must be non-null.
    View root = inflater.inflate(R.layout.dialog_custom_jalrevio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomJalrevioBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      // buttonUnderstood is checked first, so if it is absent the later text views are never
      // looked up and only its id is reported.
      id = R.id.buttonUnderstood;
      Button buttonUnderstood = ViewBindings.findChildViewById(rootView, id);
      if (buttonUnderstood == null) {
        break missingId;
      }

      id = R.id.textDescricao;
      // A view with this id that is not a TextView throws ClassCastException here rather than
      // being reported as missing.
      TextView textDescricao = ViewBindings.findChildViewById(rootView, id);
      if (textDescricao == null) {
        break missingId;
      }

      id = R.id.textTitulo;
      TextView textTitulo = ViewBindings.findChildViewById(rootView, id);
      if (textTitulo == null) {
        break missingId;
      }

      id = R.id.text_unique_account_jalrevio;
      TextView textUniqueAccountJalrevio = ViewBindings.findChildViewById(rootView, id);
      if (textUniqueAccountJalrevio == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; another root type throws
      // ClassCastException.
      return new DialogCustomJalrevioBinding((ConstraintLayout) rootView, buttonUnderstood,
          textDescricao, textTitulo, textUniqueAccountJalrevio);
    }
    // Example: if textTitulo and text_unique_account_jalrevio are both absent, the loop breaks at
    // textTitulo. id therefore holds R.id.textTitulo, and that is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
