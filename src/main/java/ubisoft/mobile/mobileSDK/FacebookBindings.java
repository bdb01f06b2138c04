package ubisoft.mobile.mobileSDK;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.util.Vector;

/**
 * The Facebook state the social bridges share, and the engine's Facebook callbacks.
 */
public class FacebookBindings
{
	/** The Facebook session; null until a login, and the dialogs then work without one. */
	public static Session s_session = null;

	/** Tracks the share dialogs the game activity waits on; made with the class, on first use. */
	public static UiLifecycleHelper uiHelper = new UiLifecycleHelper(Utils.GetGameActivity());

	/** An app request's outcome: 0 sent (with its id and recipients), 1 cancelled, 2 failed. */
	public static native void FacebookInviteCallback(int result, String requestId, Vector<String> ids);

	/** A feed post's outcome: 0 posted, 1 cancelled, 2 failed. */
	public static native void FacebookRequestDialogCallback(int result);
}
