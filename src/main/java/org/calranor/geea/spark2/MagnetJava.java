/*
 * Static bridge from native code to the cross-promotion library. MagnetInitialize must be called
 * first; callers then poll the loaded and dismissed states and show or hide each component. The
 * int mode selects a component: 1 is urgent news, 2 is web news and 3 is the info badge.
 */
package org.calranor.geea.spark2;

import com.calranor.assassin.pirates.SparkActivity;
import com.calranor.crosspromotion.CrossPromotionWrapper;
import com.calranor.crosspromotion.InfoBadge;
import com.calranor.crosspromotion.UrgentNews;
import com.calranor.crosspromotion.WebNews;

public class MagnetJava
{
	public static boolean CheckWebNews()
	{
		return WebNews.getInstance().hasNewWebNews();
	}

	public static boolean GetMagnetDismissedState(int mode)
	{
		// Any other mode returns false, the same answer as an undismissed component.
		switch(mode)
		{
			case 1:
				return UrgentNews.GetUrgentNewsDismissedState();
			case 2:
				return WebNews.GetWebNewsDismissedState();
			case 3:
				return InfoBadge.GetInfoBadgeDismissedState();
		}
		return false;
	}

	public static boolean GetMagnetLoadedState(int mode)
	{
		// Unknown modes return false, which cannot be told apart from "not loaded".
		switch(mode)
		{
			case 1:
				return UrgentNews.GetUrgentNewsLoadedState();
			case 2:
				return WebNews.GetWebNewsLoadedState();
			case 3:
				return InfoBadge.GetInfoBadgeLoadedState();
		}
		return false;
	}

	public static boolean HaveWebNews()
	{
		return WebNews.getInstance().isNewsAvailable();
	}

	public static void HideInfoBadge()
	{
		CrossPromotionWrapper.hideInfoBadge();
	}

	public static void MagnetInitialize(String projectNumber, String projectName, String urgentNewsFileName, String webNewsFileName, String infoBadgeFileName, String configFileName)
	{
		CrossPromotionWrapper cpw = CrossPromotionWrapper.getInstance();
		// The order is: activity, init, URLs, refresh intervals, then start. startComponents
		// receives true for all three components.
		CrossPromotionWrapper.setCurrentActivity(SparkActivity.thiz);
		cpw.init();
		CrossPromotionWrapper.setURL(projectNumber, projectName, urgentNewsFileName, webNewsFileName, infoBadgeFileName, configFileName);
		// Each of the three components gets a 60000 ms, or 60-second, update interval.
		CrossPromotionWrapper.setUpdateTimeInterval(60000L, 60000L, 60000L);
		CrossPromotionWrapper.startComponents(true, true, true);
		CrossPromotionWrapper.setInfoBadgeParameters(3, 0, 0, 0, 0);
	}

	public static void ResetMagnetDismissedState(int mode)
	{
		// Unknown modes do nothing, here and in ResetMagnetLoadedState.
		switch(mode)
		{
			case 1:
				UrgentNews.ResetUrgentNewsDismissedState();
				break;
			case 2:
				WebNews.ResetWebNewsDismissedState();
				break;
			case 3:
				InfoBadge.ResetInfoBadgeDismissedState();
				break;
		}
	}

	public static void ResetMagnetLoadedState(int mode)
	{
		switch(mode)
		{
			case 1:
				UrgentNews.ResetUrgentNewsLoadedState();
				break;
			case 2:
				WebNews.ResetWebNewsLoadedState();
				break;
			case 3:
				InfoBadge.ResetInfoBadgeLoadedState();
				break;
		}
	}

	public static void ShowInfoBadge()
	{
		CrossPromotionWrapper.showInfoBadge();
	}

	public static void ShowUrgentNews()
	{
		CrossPromotionWrapper.showUrgentNewsDialog();
	}

	public static void ShowWebNews()
	{
		CrossPromotionWrapper.showWebNewsDialog();
	}
}
