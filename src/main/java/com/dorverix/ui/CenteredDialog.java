package com.dorverix.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Dialog whose window is centred (gravity 17 is Gravity.CENTER). It dismisses itself once it loses
 * focus.
 */
public final class CenteredDialog extends Dialog {
   private View contentView;
   Context context;

   public CenteredDialog(Context context) {
      this(context, 2131624294);
   }

   private CenteredDialog(Context context, int theme) {
      super(context, 2131624294);
      this.context = context;
      this.setContentView(2130903106);
      android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes();
      params.gravity = 17;
   }

   /**
    * Each call adds another child to the container, so a second call stacks views.
    */
   public final void setDialogContent(View view) {
      FrameLayout container = (FrameLayout)this.findViewById(2131492937);
      container.setVisibility(View.VISIBLE);
      container.addView(view);
      this.contentView = view;
   }

   @Override
   public final void onWindowFocusChanged(boolean hasFocus) {
      if(!hasFocus) {
         try {
            // dismiss can throw IllegalArgumentException when the window is no longer attached,
            // and that is ignored here.
            this.dismiss();
         } catch (IllegalArgumentException e) {
            ;
         }
      }
   }
}
