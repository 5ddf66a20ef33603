/*
 * Delegates detection to a new HtcSimProvider on each call, passing the context and flag
 * unchanged.
 */
package com.dorverix.sim;

import android.content.Context;

/**
 * 通过 HtcSimProvider 识别双卡
 */
public final class MtkSimInfoFinder implements SimDetector {

	@Override
	public final SimManager detect(final Context ctx, final boolean zte) {
		return new HtcSimProvider().detect(ctx, zte);
	}

}
