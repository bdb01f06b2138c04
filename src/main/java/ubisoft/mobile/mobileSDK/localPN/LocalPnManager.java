/*
 * Schedules and cancels local notifications by setting alarms that broadcast to LocalPnReceiver. A
 * lazily created singleton keeps the context from the first GetInstance call. Each notification's
 * id is encoded as the intent's data URI, so scheduling and cancelling build matching
 * PendingIntents.
 */
package ubisoft.mobile.mobileSDK.localPN;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

public class LocalPnManager {
	
	//PRIVATE OBJECTS
	private static LocalPnManager m_instance = null;
	private Context m_context;

	public static final String MSDK_PN_TITLE = "msdk_pn_title";
	public static final String MSDK_PN_BODY = "msdk_pn_body";
	public static final String MSDK_PN_SOUND = "msdk_pn_sound";
	public static final String MSDK_PN_ID = "msdk_pn_id";
	
	enum MSDK_PN_TYPE{
		MSDK_RTC,
		MSDK_ELAPSED_REALTIME;
	}
	
	/**
	 * The first caller's context is kept. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static LocalPnManager GetInstance(Context p_context){
		if (m_instance == null){
			m_instance = new LocalPnManager(p_context);
		}
		
		return m_instance;
	}

	private LocalPnManager(Context p_context){
		m_context = p_context;
	}
	
	//p_pnFireTime -> wall clock time in milli seconds for MSDK_RTC, offset in milli seconds for MSDK_ELAPSED_REALTIME
	public void SchedulePn(int p_pnId, MSDK_PN_TYPE p_pnType, long p_pnFireTime, String p_pnTitle, String p_pnBody, String p_pnSound){
		AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		// Intent matching ignores extras, so the id-based data URI is what keeps pending intents
		// for different ids apart.
		Intent i = new Intent(null, Uri.parse(Integer.toString(p_pnId)), m_context, LocalPnReceiver.class);
		
		if (p_pnTitle != null){
			i.putExtra(MSDK_PN_TITLE, p_pnTitle);
		}
		
		if (p_pnBody != null){
			i.putExtra(MSDK_PN_BODY, p_pnBody);
		}
		
		if (p_pnSound != null){
			i.putExtra(MSDK_PN_SOUND, p_pnSound);
		}
		
		i.putExtra(MSDK_PN_ID, p_pnId);

		// Scheduling an id again replaces the extras of its pending intent.
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if (p_pnType == MSDK_PN_TYPE.MSDK_RTC){
			// RTC takes an absolute wall-clock time in milliseconds. ELAPSED_REALTIME takes an
			// offset; for example, 60000 fires one minute after scheduling. A null type sets no
			// alarm.
			am.set(AlarmManager.RTC, p_pnFireTime, pi);
		}else{
			if (p_pnType == MSDK_PN_TYPE.MSDK_ELAPSED_REALTIME){
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + p_pnFireTime, pi);
			}
		}
	}
	
	public boolean CancelPn(int p_pnId){
		AlarmManager am = (AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(null, Uri.parse(Integer.toString(p_pnId)), m_context, LocalPnReceiver.class);
		
		// This rebuilds the same data, component and request code 0, so it matches the scheduled
		// alarm for p_pnId. It returns true in every case.
		PendingIntent pi = PendingIntent.getBroadcast(m_context, 0, i, 0);
		am.cancel(pi);
		
		return true;
	}
	
	public Integer IsLaunchByPN(){
		return null;
	}
}
