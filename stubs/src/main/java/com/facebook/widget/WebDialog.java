// Stand-in for the Facebook SDK 3 (a sign-in service): the requests and feed dialogs. A plain
// dialog shows what would be sent; its positive button completes as the service does on send or
// post, back or its negative button cancels.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicLong;

public class WebDialog extends AlertDialog
{
	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private static final AtomicLong sNextId = new AtomicLong(1000);

	private final boolean mIsRequest;
	private final Bundle mParameters;
	private OnCompleteListener mListener = null;
	private boolean mCompleted = false;

	private WebDialog(Context context, boolean isRequest, Bundle parameters)
	{
		super(context);
		mIsRequest = isRequest;
		mParameters = parameters;
		setMessage(String.valueOf(parameters.get(isRequest ? "message" : "name")));
		// Unlike the SDK's web page, which sends to the service, this button completes at once
		// with a locally made answer.
		setButton(BUTTON_POSITIVE, isRequest ? "Send" : "Post", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				complete(sent(), null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				cancel();
			}
		});
		setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	/** What the service answers on send: a new request id and the recipients, or a post id. */
	private Bundle sent()
	{
		Bundle values = new Bundle();
		String id = Long.toString(sNextId.incrementAndGet());
		if (mIsRequest)
		{
			values.putString("request", id);
			String to = mParameters.getString("to");
			if (to != null && !to.isEmpty())
			{
				String[] recipients = to.split(",");
				for (int i = 0; i < recipients.length; i++)
				{
					values.putString("to[" + i + "]", recipients[i]);
				}
			}
		}
		else
		{
			values.putString("post_id", id);
		}
		return values;
	}

	/** Ends the dialog with the service's answer, once. */
	public void complete(Bundle values, FacebookException error)
	{
		if (mCompleted)
		{
			return;
		}
		mCompleted = true;
		if (isShowing())
		{
			dismiss();
		}
		if (mListener != null)
		{
			mListener.onComplete(values, error);
		}
	}

	public Bundle getParameters()
	{
		return mParameters;
	}

	private static class Builder<B extends Builder<B>>
	{
		private final Context mContext;
		private final boolean mIsRequest;
		private final Bundle mParameters;
		private OnCompleteListener mListener = null;

		Builder(Context context, boolean isRequest, Bundle parameters)
		{
			mContext = context;
			mIsRequest = isRequest;
			mParameters = parameters != null ? parameters : new Bundle();
		}

		@SuppressWarnings("unchecked")
		public B setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return (B) this;
		}

		public WebDialog build()
		{
			WebDialog dialog = new WebDialog(mContext, mIsRequest, mParameters);
			dialog.mListener = mListener;
			return dialog;
		}
	}

	public static class RequestsDialogBuilder extends Builder<RequestsDialogBuilder>
	{
		/**
		 * The session is ignored here, so a null or closed one is accepted; the Facebook SDK's
		 * builders refuse a session that is not open.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, true, parameters);
		}
	}

	public static class FeedDialogBuilder extends Builder<FeedDialogBuilder>
	{
		public FeedDialogBuilder(Context context, Session session, Bundle parameters)
		{
			super(context, false, parameters);
		}
	}
}
