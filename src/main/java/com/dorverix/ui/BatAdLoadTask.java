/*
 * Runnable that builds a native-format ad request through BatmobiLib and loads it, with a
 * BatAdListener that receives this task and the stored context.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.MmsApp;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatmobiLib;

final class BatAdLoadTask
	implements Runnable
{

	public final void run()
	{
	// The builder gets the application instance from MmsApp, not the stored context, which only
	// goes to the listener.
	BatAdBuild batadbuild = (new BatAdBuild.Builder(MmsApp.getInstance(), "BATMOBI_PLACEMENT_ID", BatAdType.NATIVE.getType(), new BatAdListener(this, context))).build();
	BatmobiLib.load(batadbuild);
	}

	final ConversationListFragment fragment;
	private final Context context;

	BatAdLoadTask(ConversationListFragment conversationlistfragment, Context context1)
	{
		super();
		fragment = conversationlistfragment;
		context = context1;
	}
}
