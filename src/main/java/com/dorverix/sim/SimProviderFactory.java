/*
 * Chooses the SimManager from the lowercased device model, trying detectors in a fixed order and
 * keeping the first result that is not null; a null model counts as empty, so every substring
 * check fails.
 */
package com.dorverix.sim;

import android.content.Context;

import com.dorverix.sim.util.TelephonyUtils;

public final class SimProviderFactory implements SimDetector {

	public SimProviderFactory() {
	}

	@Override
	public SimManager detect(Context context, boolean extend) {
		SimManager sim = null;
		String model = TelephonyUtils.getModel();
		if (model == null)
			model = "";
		model = model.toLowerCase();
		if (model.indexOf("xt390") >= 0)
			sim = new MtkDualSimDetector().detect(context, extend);
		// A model containing "xt532" uses DefaultSimSupport alone and replaces any earlier result;
		// otherwise an earlier non-null result skips the chain below.
		if (model.indexOf("xt532") >= 0) {
			sim = new DefaultSimSupport().detect(context, extend);
		} else {
			if (sim == null) {
				sim = new MSimProvider().detect(context, extend);
			}
			if (sim == null) {
				sim = new DualSimDetector().detect(context, extend);
			}
			if (sim == null) {
				sim = new MotorolaMSimAltDetector().detect(context, extend);
			}
		}

		return sim;
	}

}
