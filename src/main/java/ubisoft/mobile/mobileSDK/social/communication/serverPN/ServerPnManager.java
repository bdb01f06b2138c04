/*
 * Registers the device for cloud push messages and reports the registration to a game service over
 * HTTP. Register reuses a registration id cached in preferences when it was saved under the
 * current app version code; otherwise it asks GoogleCloudMessaging for a new one. Either way, it
 * sends a register_device GET request through MakeServerRegistration. A newly obtained id is
 * cached only when that request returns status 200, so a failed report leads to a fresh
 * registration on the next call.
 */
package ubisoft.mobile.mobileSDK.social.communication.serverPN;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import ubisoft.mobile.mobileSDK.Utils;

public class ServerPnManager
{
   private static final String      TAG                = "MSDK Comm";

   /**
    * Preference keys for the cached id and the version code it was saved under.
    */
   private static final String      PROPERTY_REG_ID    = "GCM_Registration_Id";

   private static final String      PROPERTY_APP_VERSION = "GCM_App_Version";

   /**
    * Created on the first registration that needs a new id and reused afterwards.
    */
   private static GoogleCloudMessaging gcm              = null;

   /**
    * Returns true only when the service answers status 200. Every other status, and any encoding,
    * protocol, I/O or other exception, gives false. senderId is only logged.
    */
   private static boolean MakeServerRegistration(String regId, String senderId, String serviceUri, String productId,
      String deviceUid, String storeName) {
      Utils.LogT(TAG, 1, "->MakeServerRegistration(" +
         regId + ", " + senderId + ", " + serviceUri +
         ", ...)");

      String response;

      HttpClient httpclient = new DefaultHttpClient();

      // Every parameter is UTF-8 URL-encoded and starts with &, so the query reads
      // ?action=register_device&productid=... A space in Build.MODEL, for instance, becomes +.
      String url = serviceUri + "?action=register_device";
      String params;
      try {
         params =
            "&productid=" + URLEncoder.encode(productId, "UTF-8") +
               "&devicetype=google&deviceuid=" + URLEncoder.encode(deviceUid, "UTF-8") +
               "&gcm_regid=" + URLEncoder.encode(regId, "UTF-8") +
               "&timezone=" + URLEncoder.encode(Utils.getTimezone(), "UTF-8") +
               "&os_model=" + URLEncoder.encode(Build.MODEL, "UTF-8") +
               "&os_device=" + URLEncoder.encode(Build.DEVICE, "UTF-8") +
               "&lang=" + URLEncoder.encode(Utils.getLanguage(), "UTF-8") +
               "&appversion=" + URLEncoder.encode(Utils.getDeviceGameVersion(), "UTF-8") +
               "&store=" + URLEncoder.encode(storeName, "UTF-8") +
               "&msdk_version=" + URLEncoder.encode("1.15h", "UTF-8");
      } catch (UnsupportedEncodingException e) {
         Utils.LogT(TAG, 4, "UnsupportedEncodingException: " + e.getMessage());
         Utils.LogT(TAG, 1, "<-MakeServerRegistration false");
         return false;
      }

      url += params;

      Utils.LogT(TAG, 0, "requete: " + url);

      HttpGet httpget = new HttpGet(url);

      // A negative proxy port means no proxy; otherwise the request goes through the configured
      // host and port.
      if (Utils.getProxyPort() >= 0) { // proxy is defined
         HttpHost proxy = new HttpHost(Utils.getProxyName(), Utils.getProxyPort());
         httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
      }

      try {
         HttpResponse result = httpclient.execute(httpget);

         if (result.getStatusLine().getStatusCode() == 200) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The body is read fully for logging only; its content does not affect the result.
            result.getEntity().writeTo(baos);
            baos.close();
            response = baos.toString();

            Utils.LogT(TAG, 2, "Server answer: " + response);
            Utils.LogT(TAG, 1, "<-MakeServerRegistration true");
            return true;

         } else {
            // failed
            result.getEntity().getContent().close();
            Utils.LogT(TAG, 1, "<-MakeServerRegistration false");
         }

      } catch (ClientProtocolException e) {
         Utils.LogT(TAG, 4, "ClientProtocolException: " + e.getMessage());
         Utils.LogT(TAG, 1, "<-MakeServerRegistration false");
      } catch (IOException e) {
         Utils.LogT(TAG, 4, "IOException: " + e.getMessage());
         Utils.LogT(TAG, 1, "<-MakeServerRegistration false");
      } catch (Exception e) {
         Utils.LogT(TAG, 4, "Exception: " + e.getMessage());
         Utils.LogT(TAG, 1, "<-MakeServerRegistration false");
      }

      return false;
   }

   /**
    * Returns the registration id, or null when obtaining a new id throws IOException. An id is
    * returned even if the service report failed. With a cached id, the service is contacted again
    * on every call and its result is ignored.
    */
   public static String Register(String sender_id, String serviceUri, String productId, String deviceUid,
      String storeName) {
      Utils.LogT(TAG, 0, "->Register(" +
         sender_id + ", " + serviceUri + ", " + productId + ", " + deviceUid + ", " + storeName);
      String registrationId = getRegistrationId(Utils.GetGameActivity());
      // Empty means either no id is cached or the app was updated since the id was saved.
      if (registrationId.isEmpty()) {
         try {
            if (gcm == null) {
               gcm = GoogleCloudMessaging.getInstance(Utils.GetGameActivity());
            }

            registrationId = gcm.register(sender_id);

            if (MakeServerRegistration(
               registrationId,
               sender_id,
               serviceUri,
               productId,
               deviceUid,
               storeName)) {
               // Because the id is cached only after a successful report, a failed report is
               // retried with a fresh id on the next call.
               setRegistrationId(registrationId);
            }
            Utils.LogT(TAG, 0, "<-Register: " + registrationId);

         } catch (IOException e) {
            Utils.LogT(TAG, 4, e.getMessage());
            Utils.LogT(TAG, 0, "<-Register: null");
            return null;
         }
      } else {
         MakeServerRegistration(
            registrationId,
            sender_id,
            serviceUri,
            productId,
            deviceUid,
            storeName);

         Utils.LogT(TAG, 0, "<-Register: " + registrationId);
      }

      return registrationId;
   }

   /**
    * Preferences file named after the game activity's simple class name, opened in private mode.
    */
   private static SharedPreferences getGCMPreferences(Context context) {
      return Utils.GetGameActivity().getSharedPreferences(
         Utils.GetGameActivity().getClass().getSimpleName(),
         Context.MODE_PRIVATE);
   }

   /**
    * Returns the cached id, or an empty string when none is stored or when the stored version code
    * differs from the installed one.
    */
   private static String getRegistrationId(Context context) {
      final SharedPreferences prefs = getGCMPreferences(context);
      String registrationId = prefs.getString(PROPERTY_REG_ID, "");
      if (registrationId.isEmpty()) {
         Utils.LogT(TAG, 3, "Registration not found.");
         return "";
      }else{
         // Check if app was updated; if so, it must clear the registration ID
         // since the existing regID is not guaranteed to work with the new
         // app version.
         int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
         // If the version lookup fails, the current version stays 0. A stored version defaults to
         // Integer.MIN_VALUE, so a missing one never equals 0 or any positive code. Example: an id
         // saved under 12 with 13 installed gives an empty result and forces a new registration.
         int currentVersion = 0;
         try {
            currentVersion =
               Utils.GetGameActivity().getPackageManager().getPackageInfo(
                  Utils.GetGameActivity().getPackageName(),
                  0).versionCode;
         } catch (PackageManager.NameNotFoundException e1) {
            Utils.LogT(TAG, 4, "Exception while getting version code !");
         }

         if (registeredVersion != currentVersion) {
            Utils.LogT(TAG, 3, "App version changed.");
            return "";
         }
      }
      return registrationId;
   }

   /**
    * Stores the id together with the installed version code, or 0 if the code cannot be read.
    * commit writes both keys synchronously before returning.
    */
   private static void setRegistrationId(String registrationId) {
      final SharedPreferences prefs = getGCMPreferences(Utils.GetGameActivity());
      int appVersion = 0;
      try {
         appVersion =
            Utils.GetGameActivity().getPackageManager().getPackageInfo(
               Utils.GetGameActivity().getPackageName(),
               0).versionCode;
      } catch (PackageManager.NameNotFoundException e1) {
         Utils.LogT(TAG, 4, "Exception while getting version code !");
      }
      Utils.LogT(TAG, 0, "Saving regId on app version " + appVersion);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(PROPERTY_REG_ID, registrationId);
      editor.putInt(PROPERTY_APP_VERSION, appVersion);
      editor.commit();
   }
}
