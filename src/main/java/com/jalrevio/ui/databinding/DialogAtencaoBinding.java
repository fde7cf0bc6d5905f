/*
 * Binds a dialog_atencao tree, a ConstraintLayout with eight required children: an image, a title,
 * two question text views, a description, yes and no buttons, and a LinearLayout holder. Both
 * inflate overloads end in bind. bind checks the ids in the same order as the fields and returns
 * only when every one is present. Otherwise it throws a NullPointerException naming the first
 * absent id, so a caller never sees a binding with a null field.
 */
package com.jalrevio.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrevio.ui.R;

public final class DialogAtencaoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button alertNoButton;

  @NonNull
  public final Button alertYesButton;

  @NonNull
  public final TextView aletTextviewNomeTroca;

  @NonNull
  public final TextView aletTextviewQuestion;

  @NonNull
  public final ImageView atencaoImage;

  @NonNull
  public final TextView atencaoTitle;

  /**
   * Typed as LinearLayout, so the view under buttons_yes_no_holder must be a LinearLayout or a
   * subclass.
   */
  @NonNull
  public final LinearLayout buttonsYesNoHolder;

  @NonNull
  public final TextView descriptionTextview;

  private DialogAtencaoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button alertNoButton, @NonNull Button alertYesButton,
      @NonNull TextView aletTextviewNomeTroca, @NonNull TextView aletTextviewQuestion,
      @NonNull ImageView atencaoImage, @NonNull TextView atencaoTitle,
      @NonNull LinearLayout buttonsYesNoHolder, @NonNull TextView descriptionTextview) {
    this.rootView = rootView;
    this.alertNoButton = alertNoButton;
    this.alertYesButton = alertYesButton;
    this.aletTextviewNomeTroca = aletTextviewNomeTroca;
    this.aletTextviewQuestion = aletTextviewQuestion;
    this.atencaoImage = atencaoImage;
    this.atencaoTitle = atencaoTitle;
    this.buttonsYesNoHolder = buttonsYesNoHolder;
    this.descriptionTextview = descriptionTextview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAtencaoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAtencaoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root is returned; the parent only supplies layout params. A
    // true attachToParent requires a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.dialog_atencao, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAtencaoBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id still in "id".
    int id;
    missingId: {
      // Lookups follow field order, so if both buttons are missing the error names
      // alert_no_button.
      id = R.id.alert_no_button;
      Button alertNoButton = ViewBindings.findChildViewById(rootView, id);
      if (alertNoButton == null) {
        break missingId;
      }

      id = R.id.alert_yes_button;
      Button alertYesButton = ViewBindings.findChildViewById(rootView, id);
      if (alertYesButton == null) {
        break missingId;
      }

      id = R.id.alet_textview_nome_troca;
      TextView aletTextviewNomeTroca = ViewBindings.findChildViewById(rootView, id);
      if (aletTextviewNomeTroca == null) {
        break missingId;
      }

      id = R.id.alet_textview_question;
      TextView aletTextviewQuestion = ViewBindings.findChildViewById(rootView, id);
      if (aletTextviewQuestion == null) {
        break missingId;
      }

      id = R.id.atencao_image;
      // The view under atencao_image must be an ImageView or a subclass. Any other class throws
      // ClassCastException here rather than the missing-view error.
      ImageView atencaoImage = ViewBindings.findChildViewById(rootView, id);
      if (atencaoImage == null) {
        break missingId;
      }

      id = R.id.atencao_title;
      TextView atencaoTitle = ViewBindings.findChildViewById(rootView, id);
      if (atencaoTitle == null) {
        break missingId;
      }

      id = R.id.buttons_yes_no_holder;
      // A holder of another ViewGroup type fails the same way at this cast.
      LinearLayout buttonsYesNoHolder = ViewBindings.findChildViewById(rootView, id);
      if (buttonsYesNoHolder == null) {
        break missingId;
      }

      // description_textview is the same R.id constant that DialogAlertJalrevioBinding uses. The
      // lookup is confined to this rootView, so the two layouts do not collide.
      id = R.id.description_textview;
      TextView descriptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (descriptionTextview == null) {
        break missingId;
      }

      // The cast requires the root of dialog_atencao to be a ConstraintLayout.
      return new DialogAtencaoBinding((ConstraintLayout) rootView, alertNoButton, alertYesButton,
          aletTextviewNomeTroca, aletTextviewQuestion, atencaoImage, atencaoTitle,
          buttonsYesNoHolder, descriptionTextview);
    }
    // Example: if only description_textview is absent, the seven earlier lookups pass and id still
    // holds R.id.description_textview. The message then ends with that resource name.
    // getResourceName throws Resources.NotFoundException instead if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
