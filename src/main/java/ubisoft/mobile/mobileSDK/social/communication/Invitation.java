package ubisoft.mobile.mobileSDK.social.communication;

import java.util.Map;

/**
 * An app request the game sends to its players' friends.
 */
public class Invitation
{
	/** Someone an invitation goes to. */
	public static class msdk_Recipient
	{
		public String userId;
	}

	public static class msdk_InvitationRequest
	{
		public String message;
		public msdk_Recipient[] recipients;
		public Map<String, String> extras;
	}
}
