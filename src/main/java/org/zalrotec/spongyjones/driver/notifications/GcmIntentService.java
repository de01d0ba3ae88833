package org.zalrotec.spongyjones.driver.notifications;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.zalrotec.spongyjones.driver.ActivitySplashScreen;
import org.zalrotec.spongyjones.driver.R;
import org.zalrotec.spongyjones.driver.account2.AccountManager;
import org.zalrotec.spongyjones.driver.documents.DocumentListFragment;
import org.zalrotec.spongyjones.report.DeviceReporter;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    /**
     * Every notification uses this id, so a new one replaces any still shown.
     */
    public static int notificationId = 1;
    private Vibrator vibrator;
    private Handler handler;



    /**
     * From Lollipop on, small icons are drawn as a white silhouette, so a separate asset is used
     * there.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.application_icon_empty : R.drawable.application_icon_gemalto;
    }

    /**
     * Posting failures are swallowed so message handling carries on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showNotification(String msg){

        try{
            // Post notification of received message.
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification opens the splash screen.
            PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, ActivitySplashScreen.class), 0);

            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(getLargeIcon())
                    .setContentTitle("MobiDoc Driver")
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);
            // setColor exists only from Lollipop on, hence the guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setColor(Color.BLACK);

            builder.setContentIntent(intent);
            mNotificationManager.notify(notificationId, builder.build());
        }
        catch(Exception ex) {
        }
    }


    private Bitmap getLargeIcon() {
        return BitmapFactory.decodeResource(getResources(),
                R.drawable.application_icon_gemalto);
    }

    public GcmIntentService() {
        super("GCMNotificationIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this Handler posts to the main looper.
        handler = new Handler();
        vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Runs on the IntentService worker thread. The wake lock must be released at the end on every
     * path, including empty extras and exceptions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle

            try{
                // Filter messages based on message type; any other message
                // type is ignored.

                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    // Reset the document list's last load time
                    DocumentListFragment.lastLoadTime = -1;

                    // Delete wipes local account data, update only notifies, ping stays silent,
                    // and any other type shows the server's message text. Every data message,
                    // pings included, is then broadcast and reported.
                    String strType = extras.getString("idp.notification.type");
                    String msg = "";

                    if("account.delete".equalsIgnoreCase(strType)) {
                        AccountManager.getInstance(this).wipeData();
                        msg = "Account revoked";
                        showNotification(msg);
                    }
                    else if("account.update".equalsIgnoreCase(strType)) {
                        msg = "Account updated";
                        showNotification(msg);
                    }
                    else if("account.ping".equalsIgnoreCase(strType)) {

                        // Do Nothing.
                    }
                    else {
                        // If the extra is absent, getString returns null and the notification has
                        // no text.
                        msg = extras.getString("message");
                        showNotification(msg);
                    }

                    // Notify receivers that a notification was received.
                    sendBroadcast(new Intent("gcm.notification.received"));

                    // Report
                    DeviceReporter.reportUserAction(getApplicationContext(), "service.notification");
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
