package fr.drarinex.utils;

import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.UUID;

public class DeviceUtils {


    /**
     * Overwritten by every getScreenCap call.
     */
    public static int screenCapWidth;
    public static int screenCapHeight;

    public static Point getScreenCap(Context context)
    {
        //SCREEN SIZE
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display ecran = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        ecran.getMetrics(dm);

        // Pixels to dp, rounded up, plus one. For example, 1080 px at density 3.0 gives 360 + 1 =
        // 361.
        screenCapWidth = (int) Math.ceil(ecran.getWidth() / dm.density) + 1;
        screenCapHeight = (int) Math.ceil(ecran.getHeight() / dm.density) + 1;

        // Result is always landscape: width is at least height.
        if (screenCapHeight > screenCapWidth)
        {
            int tmp = screenCapWidth;   //switch
            screenCapWidth = screenCapHeight;
            screenCapHeight = tmp;
        }

        return new Point(screenCapWidth, screenCapHeight);
    }

    /**
     * Recup et calcul un identifiant unique pour le device
     * <li>
     * 		<ul>Prend en compte l'IMEI</ul>
     * 		<ul>Prend en compte le numéro de serie (SIM)</ul>
     * 		<ul>Prend en compte l'android ID</ul>
     * </li>
     */
    public static String getDeviceUnid(Context ctx){

        String unid = null;
        try{
            final  TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);


            // Concatenating with "" turns a null into the text "null", so hashCode never hits
            // null.
            final String tmDevice = "" + tm.getDeviceId();			// IMEI
            final String  tmSerial = "" + tm.getSimSerialNumber();	// carte SIM
            final String androidId = "" + Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The Android ID hash fills the high 64 bits. The low 64 bits take the IMEI hash
            // shifted up, OR'd with the SIM serial hash taken as unsigned.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
            unid = deviceUuid.toString();

        }catch(Exception e){
            // Any failure, such as a missing permission, yields a random id that differs on every
            // call.
            unid = "error-" + UUID.randomUUID().toString() ;
        }

        return unid.replace(' ', '_');
    }
}
