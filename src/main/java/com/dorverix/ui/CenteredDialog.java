/*
 * Shows a dialog built from the centered_dialog layout that holds a caller's view, and dismisses
 * itself as soon as its window loses focus.
 */
package com.dorverix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.dorverix.R;

public final class CenteredDialog extends Dialog {
   private View contentView;
   Context context;

   public CenteredDialog(Context context) {
      this(context, R.style.CenteredDialog);
   }

   private CenteredDialog(Context context, int theme) {
      super(context, R.style.CenteredDialog);
      this.context = context;
      this.setContentView(R.layout.centered_dialog);
      android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
      params.gravity = 17;
   }

   public final void setDialogContent(View view) {
      // The layout must contain centered_dialog_content, or container is null here. Each call adds
      // another child, while contentView keeps only the last view passed.
      FrameLayout container = (FrameLayout)this.findViewById(R.id.centered_dialog_content);
      container.setVisibility(View.VISIBLE);
      container.addView(view);
      this.contentView = view;
   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      if(!hasFocus) {
         // An IllegalArgumentException thrown by dismiss is ignored, so a focus change never
         // propagates it.
         try {
            this.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }
   }
}
