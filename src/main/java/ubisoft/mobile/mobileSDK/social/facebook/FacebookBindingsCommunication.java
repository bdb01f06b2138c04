/*
 * Shows Facebook request, feed, share and Open Graph dialogs for the game and reports their
 * outcome back through FacebookBindings. Most public entry points take the game activity's main
 * looper and hand the work to it, either as a posted Runnable or as a private Handler subclass
 * that stores the arguments and builds the dialog in handleMessage. The dialog code therefore runs
 * on the main thread, after the entry point has returned. Web dialogs use
 * FacebookBindings.s_session and report through FacebookInviteCallback (0 sent, 1 cancelled, 2
 * error) or FacebookRequestDialogCallback. Native FacebookDialog shares instead hand their pending
 * call to FacebookBindings.uiHelper. OpenWall is the exception: it starts an activity straight
 * away on the caller's thread.
 */
package ubisoft.mobile.mobileSDK.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import ubisoft.mobile.mobileSDK.FacebookBindings;
import ubisoft.mobile.mobileSDK.Utils;
import ubisoft.mobile.mobileSDK.social.communication.Invitation;

public class FacebookBindingsCommunication
{
    /**
     * Tag passed to every Utils.LogT call in this class, so these log lines can be filtered
     * together.
     */
    private static final String TAG = "[MSDK Social]";

    public static void
    CallSendRequest(final Invitation.msdk_InvitationRequest request)
    {
        Utils.Log(1, "-> CallSendRequest(request)");
        // Work is posted to a Handler on the activity's main looper, so the method returns before
        // the dialog exists. The closing log line below is printed before the Runnable runs.
        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();

        Handler l_handler = new Handler(l_gameLooper);

        l_handler.post(new Runnable(){
            public void run(){

                Bundle l_params = new Bundle();
                l_params.putString("message", request.message);

                // Recipient user ids are joined with commas and null entries are skipped. For
                // example, entries with userIds "11", null and "22" give "11,22". If no entry is
                // usable the string stays empty and no "to" parameter is added.
                if (request.recipients != null) {
                    String l_toIds = "";

                    for (int i = 0; i < request.recipients.length; ++i) {
                        if (request.recipients[i] != null) {
                            if (!l_toIds.equals("")) {
                                l_toIds += ",";
                            }
                            l_toIds += request.recipients[i].userId;
                        }
                    }

                    Utils.Log(1, "CallSendRequest to: " + l_toIds);

                    if (!l_toIds.equals("")) {
                        l_params.putString("to", l_toIds);
                    }
                }

                // The extras map becomes a JSON object string under "data". A null or empty map
                // adds no "data" key; the two cases differ only in what is logged.
                if (request.extras != null && request.extras.size() > 0) {
                    Utils.Log(1, "CallSendRequest adding extra data");
                    boolean firstData = true;
                    String l_extraDatas = "{";
                    // Entries follow the map's iteration order. For example, one entry k=v gives
                    // {"k":"v"}, and a second entry is joined with ", ". Keys and values are
                    // quoted as JSON strings.
                    for (Map.Entry<String, String> data : request.extras.entrySet()) {
                        if (!firstData) {
                            l_extraDatas += ", ";
                        }
                        l_extraDatas += JSONObject.quote(data.getKey()) + ":" + JSONObject.quote(data.getValue());
                        firstData = false;
                    }

                    l_extraDatas += "}";
                    Utils.LogT(TAG, 1, "Extra data: " + l_extraDatas);
                    l_params.putString("data", l_extraDatas);
                    Utils.Log(1, "CallSendRequest extra data string is : " + l_extraDatas);
                } else if (request.extras == null) {
                    Utils.Log(1, "CallSendRequest extra datas null");
                } else {
                    Utils.Log(1, "CallSendRequest extra datas size 0");
                }

                // The requests dialog is built with the shared session, and its single completion
                // listener turns every outcome into one FacebookInviteCallback call.
                WebDialog requestsDialog = (
                    new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),
                            FacebookBindings.s_session, l_params))
                    .setOnCompleteListener(new OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                FacebookException error) {
                            // A cancellation exception maps to status 1. Any other exception maps
                            // to status 2 and is logged as a network error, whatever its actual
                            // type.
                            if (error != null) {
                                if (error instanceof FacebookOperationCanceledException) {
                                    Utils.Log(1, "Request cancelled");
                                    FacebookBindings.FacebookInviteCallback(1, null, null);
                                } else {
                                    Utils.Log(1, "Network Error");
                                    FacebookBindings.FacebookInviteCallback(2, null, null);
                                }
                            } else {
                                // A "request" value marks a sent request. Finishing without an
                                // error and without that value is treated as a cancel (status 1).
                                final String requestId = values.getString("request");
                                if (requestId != null) {
                                    Vector<String> l_sentInvitationFacebookIds = new Vector<String>();

                                    // Recipient ids come back under keys starting with "to[", for
                                    // example "to[0]" and "to[1]". They are collected in whatever
                                    // order keySet yields and passed to the callback together with
                                    // the request id.
                                    for (String key: values.keySet()) {
                                        if (key.startsWith("to[")) {
                                            String value = values.getString(key);
                                            l_sentInvitationFacebookIds.add(value);
                                        }
                                    }

                                    Utils.Log(1, "Request sent");
                                    FacebookBindings.FacebookInviteCallback(0, requestId, l_sentInvitationFacebookIds);
                                } else {
                                    Utils.Log(1, "Request cancelled 1");
                                    FacebookBindings.FacebookInviteCallback(1, null, null);
                                }
                            }
                        }

                    })
                    .build();
                requestsDialog.show();

            }
        });
        Utils.Log(1, "<- CallSendRequest");

    }

    /**
     * Opens the same kind of requests dialog as CallSendRequest on the main looper, but with no
     * recipients or extras. The p_service argument is not read.
     */
    public static void 
    CallGetRequests(final Utils.msdk_Service p_service)
    {
        Utils.Log(1, "-> CallGetRequests(p_service)");
        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();

        Handler l_handler = new Handler(l_gameLooper);

        l_handler.post(new Runnable(){
            public void run(){

                Bundle l_params = new Bundle();
                // The literal "/me/apprequests" is sent as the dialog's message parameter, not as
                // a request path.
                l_params.putString("message", "/me/apprequests");

                WebDialog requestsDialog = (
                        new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),
                            FacebookBindings.s_session, l_params))
                        .setOnCompleteListener(new OnCompleteListener() {

                            @Override
                            public void onComplete(Bundle values,
                                    FacebookException error) {
                                if (error != null) {
                                    if (error instanceof FacebookOperationCanceledException) {
                                        Utils.Log(1, "Request cancelled");
                                        FacebookBindings.FacebookInviteCallback(1, null, null);
                                    } else {
                                        Utils.Log(1, "Network Error");
                                        FacebookBindings.FacebookInviteCallback(2, null, null);
                                    }
                                } else {
                                    // The outcome is reported through FacebookInviteCallback
                                    // exactly as in CallSendRequest, except that a success passes
                                    // null instead of a list of recipient ids.
                                    final String requestId = values.getString("request");
                                    if (requestId != null) {
                                        Utils.Log(1, "Request sent");
                                        FacebookBindings.FacebookInviteCallback(0, requestId, null);
                                    } else {
                                        Utils.Log(1, "Request cancelled 1");
                                        FacebookBindings.FacebookInviteCallback(1, null, null);
                                    }
                                }
                            }

                        })
                        .build();
                requestsDialog.show();
                
            }
        });
       Utils.Log(1, "<- CallGetRequests(p_service)");
    }

    public static void 
    ResultGetRequests(final Utils.msdk_Service p_service)
    {
    }

    public static void ReleaseGetRequests(final Utils.msdk_Service p_service)
    {
    }

    public static void
    StatusGetRequests(final Utils.msdk_Service p_service)
    {
    }

    /**
     * Sends an empty Message to a handler bound to the main looper. The handler ignores the
     * message and builds the requests dialog from the values it stored in its constructor.
     */
    public static void OpenFacebookRequestDialog(final String p_message, final String p_title, final String[] p_extraDatas)
    {
        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();
        OpenFacebookRequestDialogHandler handler = new OpenFacebookRequestDialogHandler(l_gameLooper, p_message, p_title, p_extraDatas);
        handler.sendMessage(handler.obtainMessage());
    }

    /**
     * Builds the same OpenFacebookRequestDialogHandler as OpenFacebookRequestDialog, so it shows a
     * requests web dialog with the given message, title and extra data.
     */
    public static void OpenFacebookShareDialog(final String p_message, final String p_title, final String[] p_extraDatas)
    {
        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();
        OpenFacebookRequestDialogHandler handler = new OpenFacebookRequestDialogHandler(l_gameLooper, p_message, p_title, p_extraDatas);
        handler.sendMessage(handler.obtainMessage());
    }

    /**
     * The Bundle is handed unchanged to the feed dialog on the main thread. Its keys become the
     * dialog parameters, and the outcome arrives through FacebookRequestDialogCallback.
     */
    public static void OpenFeedDialog(Bundle p_params)
    {
        Utils.Log(1, "->FacebookBindings.OpenFeedDialog(" + p_params + ")");

        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();
        OpenFacebookFeedDialogHandler handler = new OpenFacebookFeedDialogHandler(l_gameLooper, p_params);
        handler.sendMessage(handler.obtainMessage());

        Utils.Log(1, "<-FacebookBindings.OpenFeedDialog");
    }

    /**
     * Returns true only when the PHOTOS share feature is available at call time, and only then
     * posts the share handler. On false nothing is posted and the caller must choose another path.
     */
    public static boolean OpenShareDialog(Bundle p_params, String p_caption)
    {
        Utils.LogT(TAG, 1, "->FacebookBindingsCommunication.OpenShareDialog(p_params)");

        Activity l_gameActivity = Utils.GetGameActivity();
        Looper l_gameLooper = l_gameActivity.getMainLooper();
        boolean l_isShareDialog = false;

        if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(),
                FacebookDialog.ShareDialogFeature.PHOTOS))
        {
            OpenFacebookShareDialogHandler handler = new OpenFacebookShareDialogHandler(l_gameLooper, p_params, p_caption);
            handler.sendMessage(handler.obtainMessage());

            l_isShareDialog = true;
        }
        else
        {
            Utils.LogT(TAG, 4, "OpenShareDialog: Facebook return false for: FacebookDialog.canPresentShareDialog(Activity, ShareDialogFeature.PHOTOS)");
        }

        Utils.LogT(TAG, 1, "<-FacebookBindingsCommunication.OpenShareDialog");
        return l_isShareDialog;
    }

    /**
     * Returns true once the handler is posted, which happens only when SHARE_DIALOG can be
     * presented now. handleMessage checks again later, so a true result does not guarantee that a
     * dialog appears.
     */
    public static boolean OpenGraphActionShareDialog(final String p_namespace, final String p_actionType, final String p_objectType, final String[] p_actionProperties, final String[] p_objectProperties) {
        boolean res = false;

        if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

            Activity l_gameActivity = Utils.GetGameActivity();
            Looper l_gameLooper = l_gameActivity.getMainLooper();
            OpenGraphActionShareDialogHandler handler = new OpenGraphActionShareDialogHandler(l_gameLooper, p_namespace, p_actionType, p_objectType, p_actionProperties, p_objectProperties);
            handler.sendMessage(handler.obtainMessage());

            res = true;
        }
        return res;
    }

    /**
     * Builds an Open Graph action and, unless the story is app-owned, a custom object attached to
     * it. The result is presented as a native share dialog on the main looper.
     */
    private static class OpenGraphActionShareDialogHandler extends Handler
    {
        private final String m_fbNamespace;
        private final String m_actionType;
        private final String m_objectType;
        /**
         * The property arrays are flat key/value pairs, such as {k0, v0, k1, v1}. They are stored
         * by reference without copying, so changes the caller makes before the message is handled
         * are seen here.
         */
        String[] m_actionProperties;
        String[] m_objectProperties;

        OpenGraphActionShareDialogHandler(Looper looper, String p_fbNamespace, String p_actionType, String p_objectType, String[] p_actionProperties, String[] p_objectProperties)
        {
            super(looper);
            m_actionProperties = p_actionProperties;
            m_objectProperties = p_objectProperties;
            m_actionType = p_actionType;
            m_objectType = p_objectType;
            m_fbNamespace = p_fbNamespace;
        }

        public void handleMessage(Message msg)
        {
            int index;

            // The feature is checked again when the message is handled. If it is now unavailable,
            // only a log line is written and no callback is made.
            if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

                // Create an Open Graph action
                OpenGraphAction action = GraphObject.Factory.create(OpenGraphAction.class);
                action.setType(m_fbNamespace + ":" + m_actionType);
                Utils.LogT(TAG, 3, "action.setType("+m_fbNamespace + ":" + m_actionType+");");

                boolean appOwned = false;

                // This plain graph object collects the object properties that are not og:image or
                // og:title, and later becomes the custom object's data.
                GraphObject gameObject = GraphObject.Factory.create();

                if (m_actionProperties != null && m_actionProperties.length > 0)
                {
                    // The index steps by 2 over the key/value pairs. The value for the key at
                    // index is at index+1.
                    for (index = 0; index < m_actionProperties.length; index = index+2)
                    {
                        //set the action property
                        if (m_objectType.equals(m_actionProperties[index])) {
                            appOwned = true;
                            Utils.LogT(TAG, 3, "Share ogs : App owned story");
                        }
                        // A pair is copied onto the action only when both key and value are
                        // non-null and non-empty; otherwise that pair is skipped.
                        if (m_actionProperties[index] != null && m_actionProperties[index+1] != null && m_actionProperties[index].length() > 0 && m_actionProperties[index+1].length() > 0) {
                            action.setProperty(m_actionProperties[index], m_actionProperties[index + 1]);
                            Utils.LogT(TAG, 3, "action prop :" + m_actionProperties[index] + " = " + m_actionProperties[index + 1]);
                        }
                    }
                }

                if (!appOwned){
                    // Create a graph object
                    OpenGraphObject customObject = OpenGraphObject.Factory.createForPost(m_fbNamespace + ":" + m_objectType);
                    if (m_objectProperties != null && m_objectProperties.length > 0){
                        for (index = 0; index < m_objectProperties.length; index = index+2) {
                            //set the object property
                            if ("og:image".equals(m_objectProperties[index])){
                                Utils.LogT(TAG, 0, "ADD IMAGE : " + m_objectProperties[index+1]);
                                ArrayList<String> chooseImageUrl = new ArrayList<String>();
                                chooseImageUrl.add(m_objectProperties[index+1]);
                                customObject.setImageUrls(chooseImageUrl);
                            }else if ("og:title".equals(m_objectProperties[index])){
                                customObject.setTitle(m_objectProperties[index+1]);
                            }
                            else if (m_objectProperties[index] != null && m_objectProperties[index+1] != null && m_objectProperties[index].length() > 0 && m_objectProperties[index+1].length() > 0){
                                gameObject.setProperty(m_objectProperties[index], m_objectProperties[index + 1]);
                                Utils.LogT(TAG, 3, "obj prop : " + m_objectProperties[index] + " = " + m_objectProperties[index + 1]);
                            }
                        }
                    }

                    customObject.setData(gameObject);
                    // The custom object is attached to the action under the unqualified object
                    // type. That same name is passed to the dialog builder as the preview
                    // property.
                    action.setProperty(m_objectType, customObject);
                }

                // If the Open Graph action dialog cannot be presented, the prepared action is
                // dropped and nothing is reported.
                if (FacebookDialog.canPresentOpenGraphActionDialog(Utils.GetAppContext(), FacebookDialog.OpenGraphActionDialogFeature.OG_ACTION_DIALOG)) {
                    FacebookDialog shareDialog = new FacebookDialog.OpenGraphActionDialogBuilder(Utils.GetGameActivity(), action, m_objectType).build();
                    // No callback is made from this class. The pending call returned by present()
                    // is handed to FacebookBindings.uiHelper.
                    FacebookBindings.uiHelper.trackPendingDialogCall(shareDialog.present());
                }
            }else{
                Utils.LogT(TAG, 3, "Share dialog not supported");
            }
        }
    }


    // Helper class to run some code in main thread
    private static class OpenFacebookRequestDialogHandler extends Handler
    {
        String m_message;
        String m_title;
        String[] m_extraDatas;


        OpenFacebookRequestDialogHandler(Looper looper, String p_message, String p_title, String[] p_extraDatas)
        {
            super(looper);
            m_message = p_message;
            m_title = p_title;
            m_extraDatas = p_extraDatas;
        }

        public void handleMessage(Message msg)
        {
            Bundle params = new Bundle();
            params.putString("message", m_message);
            params.putString("title", m_title);

            //add extra datas
            String str_data = null;
            // A null or empty array leaves str_data null, so no "data" parameter is added.
            if (m_extraDatas != null && m_extraDatas.length>0)
            {
                str_data = "{";

                // Pairs are read two at a time and joined as JSON. For example,
                // {"level","3","mode","hard"} gives {"level":"3", "mode":"hard"}. The separator is
                // added for every pair after the first, because only the first pair has i equal to
                // 0.
                for (int i = 0; i < m_extraDatas.length; i+=2)
                {
                    if (i>0)
                    {
                        str_data += ", ";
                    }
                    str_data += JSONObject.quote(m_extraDatas[i]) + ":" + JSONObject.quote(m_extraDatas[i+1]);
                }

                str_data += "}";
                Utils.LogT(TAG, 1, "Extra data: " + str_data);
            }

            if (str_data != null)
            {
                params.putString("data", str_data);
            }

            WebDialog requestsDialog = (
                new WebDialog.RequestsDialogBuilder(Utils.GetGameActivity(),
                    FacebookBindings.s_session, params))
                .setOnCompleteListener(new OnCompleteListener()
                {
                    @Override
                    public void onComplete(Bundle values, FacebookException error)
                    {
                        // Cancellation maps to 1. For a service exception, error code 4201 also
                        // maps to 1 and every other code maps to 2. Any other exception type maps
                        // to 2.
                        if (error != null) 
                        {
                            Utils.Log(0, "FB invite onComplete error: " + error.getMessage());
                            if (error instanceof FacebookOperationCanceledException) 
                            {
                                FacebookBindings.FacebookInviteCallback(1, null, null);
                            } 
                            else if (error instanceof FacebookServiceException)
                            {
                                FacebookServiceException l_error = (FacebookServiceException)error;
                                Utils.Log(0, "FacebookServiceException: " + l_error.toString());
                                if (l_error.getRequestError().getErrorCode() == 4201)
                                {
                                    FacebookBindings.FacebookInviteCallback(1, null, null);
                                }
                                else
                                {
                                    FacebookBindings.FacebookInviteCallback(2, null, null);
                                }
                            }
                            else
                            {
                                Utils.Log(0, "error type: " + error.getClass().getName());
                                FacebookBindings.FacebookInviteCallback(2, null, null);
                            }
                        }
                        else
                        {
                            // A returned request id means success (0), and a missing one means
                            // cancel (1). The recipient keys are only logged here; unlike
                            // CallSendRequest, no id list is passed to the callback.
                            final String requestId = values.getString("request");
                            if (requestId != null) 
                            {
                                for (String key: values.keySet())
                                {
                                    Utils.Log(1, key + " is a key in the bundle");
                                    if (key.startsWith("to["))
                                    {
                                        String value = values.getString(key);
                                        Utils.Log(1, key + " is set to " + value);
                                    }
                                }
                                FacebookBindings.FacebookInviteCallback(0, requestId, null);
                            }
                            else
                            {
                                FacebookBindings.FacebookInviteCallback(1, null, null);
                            }
                        }
                    }

                })
                .build();
            requestsDialog.show();
        }
    }

    // Helper class to run some code in main thread
    private static class OpenFacebookShareDialogHandler extends Handler
    {
        Bundle m_params;

        OpenFacebookShareDialogHandler(Looper looper, Bundle p_params, String p_caption)
        {
            super(looper);
            m_params = p_params;
        }


        public void handleMessage(Message msg)
        {
            // A non-null "pictureLocal" value selects a photo share from that file path. Without
            // it, a link share is built from the link, picture, name, caption and description
            // keys.
            if (m_params.getString("pictureLocal") != null) {

                Utils.LogT(TAG, 1, "->OpenFacebookShareDialogHandler.handleMessage(msg)");

                List<File> l_photos = new ArrayList<File>();

                // Any exception here is logged and leaves l_photos empty. The photo dialog is
                // still built afterwards.
                try {
                    Utils.LogT(TAG, 1, "Try opening picture : " + m_params.getString("pictureLocal"));
                    File l_PictureFile = new File(m_params.getString("pictureLocal"));
                    if (l_PictureFile == null) {
                        Utils.LogT(TAG, 1, "image == null");
                    } else {
                        Utils.LogT(TAG, 1, "Image opened with success");

                        l_photos.add(l_PictureFile);
                    }

                } catch (Exception e) {
                    Utils.LogT(TAG, 1, "Error while opening image : ");
                    e.printStackTrace();
                }

                // The dialog is built before the feature check below, and it is presented only if
                // PHOTOS is still supported when the message is handled.
                FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(Utils.GetGameActivity())
                        .addPhotoFiles(l_photos)
                        .build();

                if (FacebookDialog.canPresentShareDialog(Utils.GetGameActivity(), FacebookDialog.ShareDialogFeature.PHOTOS)) {

                    FacebookBindings.uiHelper.trackPendingDialogCall(shareDialog.present());
                } else {
                    Utils.LogT(TAG, 1, "Sharedial cant present dial");
                }

                Utils.LogT(TAG, 1, "<-OpenFacebookShareDialogHandler.handleMessage");

            }else{
                Utils.LogT(TAG, 1, "->baba pic is null");
                Utils.LogT(TAG, 1, "->OpenFacebookShareDialogHandler.handleMessage(msg)");

                FacebookDialog.ShareDialogBuilder l_shareBuilder = new FacebookDialog.ShareDialogBuilder(Utils.GetGameActivity());
                l_shareBuilder.setRequestCode(8007);

                // Each key is applied only if present. A missing key leaves that builder setting
                // untouched, so an empty Bundle gives a share with none of these fields set.
                String link = m_params.getString("link");
                if (link != null) {
                    l_shareBuilder.setLink(link);
                }

                String picture = m_params.getString("picture");
                if (picture != null) {
                    l_shareBuilder.setPicture(picture);
                }

                String name = m_params.getString("name");
                if (name != null) {
                    l_shareBuilder.setName(name);
                }

                String caption = m_params.getString("caption");
                if (caption != null) {
                    l_shareBuilder.setCaption(caption);
                }

                String description = m_params.getString("description");
                if (description != null) {
                    l_shareBuilder.setDescription(description);
                }

                FacebookDialog l_shareDialog = l_shareBuilder.build();
                // The pending call returned by present() is handed to uiHelper, as in the other
                // native share paths. No callback is made from this class.
                FacebookBindings.uiHelper.trackPendingDialogCall(l_shareDialog.present());
                Utils.LogT(TAG, 1, "<-OpenFacebookShareDialogHandler.handleMessage");
            }
        }
    }

    // Helper class to run some code in main thread
    private static class OpenFacebookFeedDialogHandler extends Handler
    {
        Bundle m_params;

        OpenFacebookFeedDialogHandler(Looper looper, Bundle p_params)
        {
            super(looper);
            this.m_params = p_params;
        }

        public void handleMessage(Message msg)
        {
            WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(Utils.GetGameActivity(),
                    FacebookBindings.s_session,
                    m_params)
                ).setOnCompleteListener(new OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error == null) {
                            // A post id means the story was posted
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                FacebookBindings.FacebookRequestDialogCallback(0); // success
                            } else {
                                // User clicked the Cancel button
                                FacebookBindings.FacebookRequestDialogCallback(1); // cancelled
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            FacebookBindings.FacebookRequestDialogCallback(1); // cancelled
                        } else {
                            // Generic, ex: network error
                            FacebookBindings.FacebookRequestDialogCallback(2); // failed
                        }
                    }

                }).build();
            feedDialog.show();            
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no Handler involved.
     */
    public static void OpenWall(String path)
    {
        Utils.Log(1, "-> OpenWall(" + path + ")");
        try
        {
            // getPackageInfo throws if the named package is not installed, and control then jumps
            // to the catch block. When the package is present, the path is wrapped as an encoded
            // href; for example, "a b" becomes href=a%20b.
            Utils.GetAppContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            // The path is encoded as the href value.
            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + Uri.encode(path));
            Utils.GetGameActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception e)
        {
            // The fallback also runs if starting the first intent throws. It opens the raw path as
            // a URI with ACTION_VIEW.
            Utils.GetGameActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
        }
    }
}
