/*
 * Stand-in for the Google Mobile Ads AdView: the ad service is not rebuilt here, so this view shows
 * no ad and ignores every call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void resume() {}

	public void pause() {}

	public void destroy() {}

	public void setAdSize(AdSize adSize) {}

	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest adRequest) {}
}
