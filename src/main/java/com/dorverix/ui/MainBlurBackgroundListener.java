/*
 * Replaces the content layout's bitmap background with a blurred, downscaled copy just before
 * drawing, then gives the toolbar a fixed color. backgroundBusy guards the work. It becomes true
 * after a successful blur, so later pre-draw passes skip the work instead of blurring the already
 * blurred drawable again.
 */
package com.dorverix.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dorverix.sim.util.DebugLog;
import com.dorverix.util.FastBlur;

final class MainBlurBackgroundListener implements ViewTreeObserver.OnPreDrawListener {
   final MainActivity activity;

   MainBlurBackgroundListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final boolean onPreDraw() {
      if(!this.activity.backgroundBusy) {
         Drawable background = this.activity.contentLayout.getBackground();
         if(background instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)background;

            try {
               MainActivity mainActivity = this.activity;
               Bitmap bitmap = bitmapDrawable.getBitmap();
               View view = this.activity.contentLayout;
               Resources resources = this.activity.getResources();
               int height;
               if(Build.VERSION.SDK_INT >= 21) {
                  // On API 21 and later the full display height is used instead of the view's
                  // measured height.
                  height = resources.getDisplayMetrics().heightPixels;
               } else {
                  height = view.getMeasuredHeight();
               }

               boolean blurred;
               if(height > 0 && view.getMeasuredWidth() > 0) {
                  // Draws the background at a fifth of its size, then blurs it
                  Bitmap scaled = Bitmap.createBitmap((int)(view.getMeasuredWidth() / 5.0F), (int)(height / 5.0F), Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(scaled);
                  // Translating by minus left and top over 5 and then scaling by 0.2 maps a source
                  // point p to (p - offset) / 5. With top 120, the bitmap's row 120 lands on row 0
                  // of the copy.
                  canvas.translate(-view.getLeft() / 5.0F, -view.getTop() / 5.0F);
                  canvas.scale(0.2F, 0.2F);
                  Paint paint = new Paint();
                  paint.setFlags(2);
                  canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
                  Bitmap blurredBitmap = FastBlur.blur(scaled, 20, true);
                  if(Build.VERSION.SDK_INT >= 16) {
                     view.setBackground(new BitmapDrawable(resources, blurredBitmap));
                  } else {
                     view.setBackgroundDrawable(new BitmapDrawable(resources, blurredBitmap));
                  }

                  blurred = true;
               } else {
                  blurred = false;
               }

               // This is false when the view had no size, so the next pre-draw tries again.
               mainActivity.backgroundBusy = blurred;
            } catch (Exception e) {
               this.activity.backgroundBusy = false;
               e.printStackTrace();
               DebugLog.logError("setNavigationBackground:" + e);
            }

            // Runs whether or not the blur succeeded, as long as the background is a bitmap.
            this.activity.toolbar.setBackgroundColor(1006632960);
         }
      }

      // Returning true lets the current draw go ahead.
      return true;
   }
}
