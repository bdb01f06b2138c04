// Stand-in for the MoPub ad SDK's AdColony adapter (an ad service): its global settings.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class AdColonyRewardedVideo
{
	public static class AdColonyGlobalMediationSettings implements MediationSettings
	{
		private final String mCustomId;

		public AdColonyGlobalMediationSettings(String customId, String zoneId)
		{
			mCustomId = customId;
		}
	}
}
