/*
 * Blurs a bitmap with a stack blur, where each pixel's weight falls off linearly with its distance
 * from the centre pixel. A horizontal pass slides a window along each row and stores the results
 * in separate red, green and blue arrays. A vertical pass then slides the same kind of window down
 * each column of those arrays. It writes the final colours into the pixel array, which is copied
 * back into the bitmap.
 */
package com.dorverix.util;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public final class FastBlur {
	// Stack blur of the RGB channels, done in place on the given bitmap; alpha is kept.
	public static Bitmap blur(Bitmap bitmap, int radius,
			boolean flag) {
		Bitmap result;

		// A radius below 1 returns null and leaves the bitmap untouched.
		if (radius < 1) {
			result = null;
			return result;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			int wm = width - 1;
			int hm = height - 1;
			int wh = width * height;
			// This is the window length; for example, radius 2 gives a window of 5 pixels.
			int div = radius + radius + 1;
			int[] red = new int[wh];
			int[] green = new int[wh];
			int[] blue = new int[wh];
			int[] vmin = new int[Math.max(width, height)];
			// divsum becomes (radius + 1) squared, which is the sum of the weights; for radius 2
			// the weights are 1, 2, 3, 2, 1, giving 9.
			int divsum = div + 1 >> 1;
			divsum *= divsum;
			int[] dv = new int[divsum * 256];
			// dv turns division by that total into a table lookup. A weighted sum is at most 255 ×
			// divsum, which is below the table size; for radius 2, dv[2295] = 2295 / 9 = 255.
			for (int i = 0; i < divsum * 256; i++)
				dv[i] = (i / divsum);
			// A ring of div slots, each holding the red, green and blue of one pixel currently in
			// the window.
			int[][] stack = (int[][]) Array.newInstance(Integer.TYPE,
					new int[] { div, 3 });
			int r1 = radius + 1;
			int yw = 0;
			int yi = 0;

			for (int y = 0; y < height; y++) {
				int rinsum = 0;
				int ginsum = 0;
				int binsum = 0;
				int routsum = 0;
				int goutsum = 0;
				int boutsum = 0;
				int rsum = 0;
				int gsum = 0;
				int bsum = 0;
				// Fills the window for a row: positions left of the edge repeat column 0, and
				// positions right of it repeat column wm. The centre and left half go into the
				// out-sums, the right half into the in-sums.
				for (int k = -radius; k <= radius; k++) {
					int p = pixels[Math.min(wm, Math.max(k, 0)) + yi];
					int[] sir = stack[k + radius];
					sir[0] = (p & 0xFF0000) >> 16;
					sir[1] = (p & 0xFF00) >> 8;
					sir[2] = p & 0xFF;
					int weight = r1 - Math.abs(k);
					rsum += sir[0] * weight;
					gsum += sir[1] * weight;
					bsum += weight * sir[2];
					if (k > 0) {
						rinsum += sir[0];
						ginsum += sir[1];
						binsum += sir[2];
					} else {
						routsum += sir[0];
						goutsum += sir[1];
						boutsum += sir[2];
					}
				}
				int stackPointer = radius;
				for (int x = 0; x < width; x++) {
					red[yi] = dv[rsum];
					green[yi] = dv[gsum];
					blue[yi] = dv[bsum];
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					// Subtracting the out-sums lowers each left-half weight by one. This slot
					// holds the leftmost pixel, which now has weight zero, so it leaves the
					// out-sums and is overwritten with the entering pixel.
					int[] sir = stack[(stackPointer - radius + div) % div];
					routsum -= sir[0];
					goutsum -= sir[1];
					boutsum -= sir[2];
					if (y == 0)
						vmin[x] = Math.min(x + radius + 1, wm);
					int p = pixels[vmin[x] + yw];
					sir[0] = (p & 0xFF0000) >> 16;
					sir[1] = (p & 0xFF00) >> 8;
					sir[2] = p & 0xFF;
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
					// Adding the in-sums, which now include the entering pixel, raises each
					// right-half weight by one.
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer++;
					stackPointer %= div;
					// The slot that has just become the centre moves from the in-sums to the
					// out-sums.
					sir = stack[stackPointer % div];
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
					rinsum -= sir[0];
					ginsum -= sir[1];
					binsum -= sir[2];
					yi++;
				}
				yw += width;
			}

			for (int x = 0; x < width; x++) {
				int rinsum = 0;
				int ginsum = 0;
				int binsum = 0;
				int routsum = 0;
				int goutsum = 0;
				int boutsum = 0;
				int rsum = 0;
				int gsum = 0;
				int bsum = 0;
				// Starts radius rows above the top, and Math.max clamps those rows to row 0.
				int yp = -radius * width;
				for (int k = -radius; k <= radius; k++) {
					int index = Math.max(0, yp) + x;
					int[] sir = stack[k + radius];
					sir[0] = red[index];
					sir[1] = green[index];
					sir[2] = blue[index];
					int weight = r1 - Math.abs(k);
					rsum = red[index] * weight + rsum;
					gsum = green[index] * weight + gsum;
					bsum = blue[index] * weight + bsum;
					if (k > 0) {
						rinsum += sir[0];
						ginsum += sir[1];
						binsum += sir[2];
					} else {
						routsum += sir[0];
						goutsum += sir[1];
						boutsum += sir[2];
					}
					// yp stops moving once k reaches hm, so rows below the bottom repeat the last
					// row; the row used for k is max(0, min(k, hm)).
					if (k < hm)
						yp += width;
				}
				int stackPointer = radius;
				int index = x;
				for (int y = 0; y < height; y++) {
					// Keeps the original alpha and replaces only the three colour channels.
					pixels[index] = 0xFF000000 & pixels[index] | dv[rsum] << 16
							| dv[gsum] << 8 | dv[bsum];
					rsum -= routsum;
					gsum -= goutsum;
					bsum -= boutsum;
					int[] sir = stack[(stackPointer - radius + div) % div];
					routsum -= sir[0];
					goutsum -= sir[1];
					boutsum -= sir[2];
					// vmin is reused here for row offsets, filled while the first column runs; it
					// is big enough because it was sized for the larger of width and height.
					if (x == 0)
						vmin[y] = Math.min(y + r1, hm) * width;
					int p = vmin[y] + x;
					sir[0] = red[p];
					sir[1] = green[p];
					sir[2] = blue[p];
					rinsum += sir[0];
					ginsum += sir[1];
					binsum += sir[2];
					rsum += rinsum;
					gsum += ginsum;
					bsum += binsum;
					stackPointer++;
					stackPointer %= div;
					sir = stack[stackPointer];
					routsum += sir[0];
					goutsum += sir[1];
					boutsum += sir[2];
					rinsum -= sir[0];
					ginsum -= sir[1];
					binsum -= sir[2];
					index += width;
				}
			}
			// setPixels needs a mutable bitmap; the blurred input bitmap is itself the return
			// value.
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			result = bitmap;
			return result;
		}
	}
}
