/*
 * Receives load callbacks for native ads and turns a loaded ad set into the fragment's adBean.
 * Each SDK Ad is copied into an AdInfo. The list is filtered through AdRecorder, and one entry is
 * chosen by a stored index. The chosen bean is then passed to the adapter, and a header row is
 * added to the shared conversations list. All results go into fields on owner.fragment, so they
 * are visible to any other code holding that fragment.
 */
package com.dorverix.ui;

import android.content.Context;

import com.dorverix.ad.AdChecker;
import com.dorverix.ad.AdEvent;
import com.dorverix.ad.AdInfo;
import com.dorverix.ad.AdRecorder;
import com.dorverix.ad.AdSource;
import com.dorverix.security.AppLockManager;
import com.dorverix.sim.util.DebugLog;
import com.analytics.event.Analytics;
import com.batmobi.Ad;
import com.batmobi.AdError;
import com.batmobi.BatNativeAd;
import com.batmobi.IAdListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class BatAdListener implements IAdListener {
	final BatAdLoadTask owner;
	private final Context context;

	BatAdListener(BatAdLoadTask batAdLoadTask, Context context) {
		owner = batAdLoadTask;
		this.context = context;
	}

	@Override
	public final void onAdError(AdError error) {
		// Errors are only logged, so any adBean from an earlier load stays in place.
		DebugLog.traceDebug(new StringBuilder("onAdError: ").append(error.getMsg()).toString());
	}

	@Override
	public final void onAdLoadFinish(Object obj) {
		int lipi = 0;
		if (obj != null && (obj instanceof BatNativeAd)) {
			// The raw ad is stored on the fragment before the ad list is checked, so it is
			// replaced even when it holds no ads.
			owner.fragment.batAd = (BatNativeAd) obj;
			List ads = owner.fragment.batAd.getAds();
			if (ads != null && ads.size() > 0) {
				ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();
				Ad ad;
				AdInfo info;
				for (Iterator iterator = ads.iterator(); iterator.hasNext(); adInfos
						.add(info)) {
					ad = (Ad) iterator.next();
					info = new AdInfo();
					info.name = ad.getName();
					info.description = ad.getDescription();
					info.icon = ad.getIcon();
					info.packageName = ad.getPackageName();
				}

				if (ads.size() > 0) {
				    List listAds = AdRecorder.filterAds(context, adInfos);
				    // A stored index past the end of the filtered list wraps to 0: index 3 with
				    // two filtered ads picks entry 0.
				    lipi = AdRecorder.getAdIndex(context);
				    if (lipi >= listAds.size()) {
				    	lipi = 0;
				    }
				    owner.fragment.adBean = owner.fragment.createAdBean(context, listAds, lipi);
				}
				
				if (owner.fragment.adBean != null) {
				    Ad shownAd = null;

					// Finds the SDK Ad whose package matches the chosen bean, for setBatAdData; if
					// several match, the last wins, and if none match, shownAd stays null.
					for (Iterator i = ads.iterator(); i.hasNext();) {
						Ad tmp = (Ad) i.next();
						if (tmp.getPackageName().equals(owner.fragment.adBean.packageName)) {
							shownAd = tmp;
						}
					}

					if (owner.fragment.adBean != null
							&& owner.fragment.adBean.packageName != null) {
						owner.fragment.adBean.source = AdSource.BAT;
						owner.fragment.setBatAdData(owner.fragment.batAd, shownAd);
						AdChecker.recordEvent(owner.fragment.adBean.packageName,
								AdEvent.SHOW_COUNT);
						Analytics.logEvent(context,
								"ad_show_batad_from_conv_list");
					}

					if (owner.fragment.conversationAdapter != null) {
						owner.fragment.conversationAdapter
								.setAdData(owner.fragment.adBean);
					}
					// The header row is inserted only once conversations have loaded or the app
					// lock is on; notifyDataSetChanged redraws the list with it.
					if (owner.fragment.isLoaded || AppLockManager.isLockEnabled(context)) {
						ConversationListFragment.insertHeader(
								ConversationListFragment.conversations);
						if (owner.fragment.conversationAdapter != null) {
							owner.fragment.conversationAdapter
									.notifyDataSetChanged();
						}
					}
					// Set whenever a bean exists, even one without a package name.
					owner.fragment.isAdLoaded = true;
				}
			}
		}
	}

	@Override
	public final void onAdClicked() {
		// Lets the fragment react to the click first, then logs the click event.
		owner.fragment.onAdClicked();
		Analytics.logEvent(context, "ad_click_batad_from_conv_list");
	}

	@Override
	public void onAdShowed() {
	}

	@Override
	public void onAdClosed() {
	}

}
