/*
 * Stand-in for the Google Mobile Ads AdRequest: the ad service is not rebuilt here, so a request
 * carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final class Builder
	{
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
