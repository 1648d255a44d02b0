/*
 * Reports whether the process named fr.drarinex.speedometer has foreground importance, by scanning
 * the running processes. It returns false when that process is not listed.
 */
package fr.drarinex.speedometer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class Tools {
    public static Boolean isForeground(Context context) {
    	final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for(final RunningAppProcessInfo pinfo : procInfos){
            final String pname = pinfo.processName;
            if("fr.drarinex.speedometer".equals(pname)){
            	// Only the first process whose name matches is checked.
            	return pinfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
