/*
 * Turns the daily alarm into a notification. It reads the day's verse from
 * AppHelper.getDailyVerse, builds the reader intent through AppHelper.chapterIntent with the daily
 * flag set, and posts it on its own channel. Nothing is posted when the database holds no verses.
 */
package tagalog.Bible;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

/** Receiver of the daily alarm: posts the verse of the day (notification 3010). */
public class DailyVerseReceiver extends BroadcastReceiver {

    /**
     * Also used as the PendingIntent request code, so each new post replaces both the earlier
     * notification and its tap intent.
     */
    static final int NOTIFICATION_ID = 3010;
    private static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> verse = AppHelper.INSTANCE.getDailyVerse(context);
        if (verse.isEmpty()) return;
        String text = verse.get(1);
        String bookName = verse.get(3);
        // The indexes follow getDailyVerse's order: "Juan" with chapter 3 (index 5) and verse 16
        // (index 4) gives the title "Juan 3:16".
        String reference = bookName + " " + verse.get(5) + ":" + verse.get(4);

        // A tap opens the reader at the verse, marked as the daily one.
        Intent open = AppHelper.INSTANCE.chapterIntent(context, bookName, Integer.parseInt(verse.get(5)),
                Integer.parseInt(verse.get(2)), Integer.parseInt(verse.get(4)), Integer.parseInt(verse.get(0)), 1);
        // A receiver has no task of its own, so the reader must start in a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26 on; creating an existing channel again changes only its name,
        // and any importance the user set is kept.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.daily_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // BigTextStyle lets a long verse expand past one line, and setAutoCancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(reference)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, notification.build());
    }
}
