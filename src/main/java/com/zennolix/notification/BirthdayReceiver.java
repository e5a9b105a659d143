/*
 * Posts a birthday notification for each stored student whose date of birth falls on today.
 * schedule sets an inexact daily RTC_WAKEUP alarm at 08:00 that fires onReceive, which reads the
 * student list from UserInfo and shows one notification per match. cancel removes that alarm by
 * rebuilding the same PendingIntent.
 */
package com.zennolix.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zennolix.activities.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import user.UserInfo;

/**
 * Birthday reminder for a parent: a daily alarm (set after login, cancelled at logout) that, on
 * each child's birthday ("dob" in the stored student list), posts a greeting notification.
 */
public class BirthdayReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "birthday";
    private static final int HOUR = 8;

    /**
     * schedule and cancel must build an equal PendingIntent (request code 0, same component) so
     * that cancel finds the alarm schedule set; FLAG_UPDATE_CURRENT keeps a single one.
     */
    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, BirthdayReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Sets the daily alarm at 08:00. With checkToday, a login made after that hour still gets
     * today's reminder at once.
     */
    public static void schedule(Context context, boolean checkToday) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, HOUR);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        // Once 08:00 has passed today, the first firing moves to tomorrow: at 09:30 the alarm
        // starts at 08:00 the next day, and with checkToday the check also runs now.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
            if (checkToday) {
                notifyBirthdays(context);
            }
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent(context));
    }

    public static void cancel(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(alarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyBirthdays(context);
    }

    private static void notifyBirthdays(Context context) {
        UserInfo userInfo = UserInfo.getInstance(context);
        // With no user id of at least 1, nothing is read or shown.
        if (userInfo.getUserId() < 1) {
            return;
        }
        // dob is taken to start with yyyy-MM-dd: characters 5 to 9 give MM-dd, which is compared
        // with today's MM-dd. The year is therefore ignored, and values shorter than 10 characters
        // are skipped.
        String today = new SimpleDateFormat("MM-dd", Locale.ENGLISH).format(new Date());
        try {
            JSONArray students = new JSONArray(userInfo.getStudentsJson());
            for (int i = 0; i < students.length(); i++) {
                JSONObject student = students.getJSONObject(i);
                String dob = student.optString("dob", "");
                if (dob.length() >= 10 && dob.substring(5, 10).equals(today)) {
                    // The student id keys the notification, so two children with the same birthday
                    // get two notifications; if the id is missing, the list index is used.
                    show(context, student.optInt("student_id", i), "Happy Birthday, " + student.optString("name", "") + "!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void show(Context context, int id, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists leaves it unchanged, so this can run on every
            // show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Birthdays", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The request code is the student id, so each notification keeps its own PendingIntent,
        // which opens the splash screen.
        PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, SplashScreen.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle("Birthday")
                .setContentText(text)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
