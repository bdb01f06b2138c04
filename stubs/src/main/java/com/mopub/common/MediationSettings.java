// Stand-in for the MoPub ad SDK (an ad service): settings for one ad network.
package com.mopub.common;

public interface MediationSettings
{
}
