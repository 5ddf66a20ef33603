/*
 * Picks a dual-SIM implementation by trying a new MSimSlot, PhoneSimSlot and IndexedSimSlot in
 * turn. It returns the first non-null result, or null if all three fail.
 */
package com.dorverix.sim;

import android.content.Context;

/**
 * 依次尝试 MSimSlot、PhoneSimSlot、IndexedSimSlot
 */
public final class SimSlotChain implements SimDetector {

	@Override
	public final SimManager detect(final Context ctx, final boolean mtk) {
		SimManager si = null;
		
		si = new MSimSlot().detect(ctx, mtk);
		if (si == null) {
			si = new PhoneSimSlot().detect(ctx, mtk);
		}
		if (si == null) {
			si = new IndexedSimSlot().detect(ctx, mtk);
		}
		return si;
	}
	
}
