/*
 * Builds a Bundle that describes the current user, device and app for requests. User ids and the
 * school code come from UserInfo, device fields come from Build, and the bundle also carries a
 * fixed app version and code, a timestamp and the Android release name.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

import user.UserInfo;

public class RequestInfo {
    private static RequestInfo instance;
    private UserInfo prefs;
    /**
     * Keeps only the UserInfo handle. User values are read each time toBundle runs, so a bundle
     * reflects the stored user at that moment.
     */
    private RequestInfo(Context context){
        prefs = UserInfo.getInstance(context);
    }

    public static RequestInfo getInstance(Context context){
        if (instance == null){
            return new RequestInfo(context);
        }else {
            return instance;
        }
    }

    /**
     * Formats the current time as day-month-year with a 24-hour clock in the default time zone.
     * Any exception gives an empty string, so the timestamp key is still present.
     */
    public String getTimestamp(){
        try {
            SimpleDateFormat myDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            return myDate.format(System.currentTimeMillis());
        }catch (Exception e){
            return "";
        }
    }

    public Bundle toBundle(){

        Bundle data = new Bundle();
        data.putInt("user_id", prefs.getUserId());
        data.putInt("role_id", prefs.getRoleId());
        data.putString("school_code", prefs.getSchoolCode());

        data.putString("device_name", Build.MANUFACTURER + " "+  Build.MODEL);
        data.putString("device_type", "android");
        data.putString("app_version", "1.8.87");

        data.putInt("version_code", 162);
        data.putString("timestamp", getTimestamp());
        try{
            // Uses the name of the Build.VERSION_CODES field whose value equals SDK_INT. If no
            // field matches or the lookup throws, osname is left out of the bundle.
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                if (field.getInt(null) == android.os.Build.VERSION.SDK_INT) {
                    data.putString("osname", field.getName());
                    break;
                }
            }
        }catch (Exception e){

        }
        return data;
    }

}
