/*
 * Stand-in for the Google Mobile Ads AdSize: the two banner sizes the app names, which the
 * stand-in AdView ignores.
 */
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize LEADERBOARD = new AdSize();
	public static final AdSize FULL_BANNER = new AdSize();

	private AdSize() {}
}
