/*
 * Facebook ad callbacks for the conversation list. When an ad loads, its title, body, icon URL and
 * call-to-action are copied into the shared AdInfo, which goes to fragment.applyLoadedAd. Clicks,
 * load successes and errors are each logged as analytics events.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.ad.AdInfo;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.tracking.events.Analytics;

final class FbAdListener
	implements AdListener
{

	public final void onAdClicked(Ad ad)
	{
	Analytics.logEvent(context, "ad_click_fbad_from_conv_list");
	}

	public final void onAdLoaded(Ad ad)
	{
	// With no context or application context, nothing is filled or shown, and the two success
	// events are not logged either.
	if(context != null && context.getApplicationContext()!= null)
	{
	// The fields come from fragment.facebookAd rather than the ad argument, so that field must
	// hold the ad that fired this callback.
	adInfo.title = fragment.facebookAd.getAdTitle();
	adInfo.body = fragment.facebookAd.getAdBody();
	adInfo.iconUrl = fragment.facebookAd.getAdIcon().getUrl();
	adInfo.callToAction = fragment.facebookAd.getAdCallToAction();
	fragment.applyLoadedAd(context, adInfo);
	Analytics.logEvent(context, "ad_show_fbad_request_para", "succ");
	Analytics.logEvent(context, "ad_show_fbad_from_conv_list");
	}
	}

	public final void onError(Ad ad, AdError adError)
	{
	Analytics.logEvent(context, "ad_show_fbad_request_para", "error");
	}

	final ConversationListFragment fragment;
	private final Context context;
	private final AdInfo adInfo;


	FbAdListener(ConversationListFragment conversationlistfragment, Context context1, AdInfo adinfo1)
	{
		super();
		fragment = conversationlistfragment;
		context = context1;
		adInfo=adinfo1;
	}
}
