/*
 * Chooses the dual-SIM handler for the running device from its lowercased model string. Model
 * families map to specific detectors, and every branch's result then passes through chooseHandler,
 * which tries a fixed list of detectors in order until one returns non-null. Any exception during
 * selection makes detect return null.
 */
package com.dorverix.sim;

import android.content.Context;

import com.dorverix.sim.util.TelephonyUtils;

/**
 * Picks a SimManager by device model substring, then fills any null result through chooseHandler.
 */
public final class SimHandlerSelector implements SimDetector
{
	@Override
	public SimManager detect(Context context, boolean context_missing)
	{
		SimManager superDetector = null;
		try
		{
			// Matching uses indexOf on the lowercased model, so a substring anywhere counts, and
			// the first matching branch wins.
			String modelName = TelephonyUtils.getModel().toLowerCase();

			if (modelName.indexOf("s6802") >= 0)
				superDetector = new MultiSimSmsSender().detect(context, context_missing);
			else if (modelName.indexOf("gt-n7102") >= 0 || modelName.indexOf("sch-i829") >= 0 || modelName.indexOf("sch-i959") >= 0
				 || modelName.indexOf("gt-i9502") >= 0 || modelName.indexOf("sch-n719") >= 0 || modelName.indexOf("gt-n7102") >= 0)
				superDetector = new ReflectMultipartSmsSender().detect(context, context_missing);
			else if (modelName.indexOf("sm-n9002") >= 0)
				superDetector = new ExtendedSmsSender().detect(context, context_missing);
			else if (!modelName.equals("gt-s6352") && modelName.indexOf("gt-s6102") < 0
				 && (modelName.indexOf("s5282") >= 0 || modelName.indexOf("i9152") >= 0))
			{
				// the detection result is discarded; the common chain below decides
				new SimIdSimHandler().detect(context, context_missing);
			}
			else if (modelName.indexOf("n920") >= 0 || modelName.indexOf("sm-j5") >= 0)
				superDetector = new SamsungSmsSender().detect(context, context_missing);
			else if (modelName.indexOf("i9082") >= 0)
				superDetector = new MultiSimSupport().detect(context, context_missing);
			else if (modelName.indexOf("s7562") >= 0 || modelName.indexOf("s7572") >= 0 || modelName.indexOf("i8262d") >= 0
				 || modelName.indexOf("i9192") >= 0 || modelName.indexOf("i8552") >= 0)
			{
				if (modelName.indexOf("i9192") >= 0)
					TelephonyUtils.isKitKatOrLater();
				// Three detectors are tried in turn here before the common chain.
				superDetector = new SimIdSimHandler().detect(context, context_missing);
				if (superDetector == null)
					superDetector = new MsimSupport().detect(context, context_missing);
				if (superDetector == null)
					superDetector = new MsimIccSupport().detect(context, context_missing);
			}
			else if (modelName.indexOf("g7106") >= 0)
				superDetector = new SimIdSimHandler().detect(context, context_missing);
			else
			// common case, going step to step
			{
				superDetector =
						chooseHandler(context, context_missing, new DualSimTelephony().detect(context, context_missing));
			}

			// Applied after every branch, so a null from a model-specific detector still falls
			// through the full chain; a non-null result passes unchanged.
			superDetector = chooseHandler(context, context_missing, superDetector);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			superDetector = null;
		}
		return superDetector;
	}

	private static SimManager chooseHandler(Context context, boolean context_missing, SimManager superDetector)
	{
		// Order sets priority, MultiSlotSimHandler first and FallbackSimHandler last; null comes
		// back only if every detector returns null.
		if (superDetector == null)
			superDetector = new MultiSlotSimHandler().detect(context, context_missing);
		if (superDetector == null)
			superDetector = new SimIdSimHandler().detect(context, context_missing);
		if (superDetector == null)
			superDetector = new MsimSupport().detect(context, context_missing);
		if (superDetector == null)
			superDetector = new MsimIccSupport().detect(context, context_missing);
		if (superDetector == null)
			superDetector = new DualSimTelephony().detect(context, context_missing);
		if (superDetector == null)
			superDetector = new FallbackSimHandler().detect(context, context_missing);
		return superDetector;
	}
}
