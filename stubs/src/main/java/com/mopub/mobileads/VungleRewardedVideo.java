// Stand-in for the MoPub ad SDK's Vungle adapter (an ad service): its settings.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class VungleRewardedVideo
{
	public static class VungleMediationSettings implements MediationSettings
	{
		private final String mUserId;

		private VungleMediationSettings(String userId)
		{
			mUserId = userId;
		}

		public static class Builder
		{
			private String mUserId = null;

			public Builder withUserId(String userId)
			{
				mUserId = userId;
				return this;
			}

			public VungleMediationSettings build()
			{
				return new VungleMediationSettings(mUserId);
			}
		}
	}
}
