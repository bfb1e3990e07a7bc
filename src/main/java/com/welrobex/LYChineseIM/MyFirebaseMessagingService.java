/*
 * Handles incoming Firebase data messages by splitting them into chat messages and news items. A
 * chat payload is parsed from JSON, and the matching student's unread count is raised. New
 * messages are then fetched from the server and stored locally, and a broadcast tells listening
 * screens to reload. A system notification follows unless that student's chat is the one currently
 * open. A news payload only posts a notification that opens the main activity with the news id.
 * Both paths build their notification the same way, using a shared channel on Android O and later.
 */
package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.welrobex.adapter.HttpAdapter;
import com.welrobex.adapter.SQL_DB_Adapter;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataNews;
import com.welrobex.data.DataStudent;
import com.welrobex.data.LocalSet;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public MyFirebaseMessagingService()
    {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Context context = getApplicationContext();
        // Payloads without a data map are ignored; only the "msg", "title" and "news" keys are read.
        if(remoteMessage.getData().size()>0)
        {
            String msg=remoteMessage.getData().get("msg");
            String msgNews=remoteMessage.getData().get("news");
            // When both keys are present the chat payload wins and the news payload is dropped.
            if(msg!=null) {
                String title = remoteMessage.getData().get("title");
                // A missing title becomes an empty string, so the notification always gets a
                // non-null content title.
                if (title == null)
                    title = "";
                messageProcess(context, title, msg);
            }
            else if(msgNews!=null)
            {
                newsProcess(context,msgNews);
            }
        }
        remoteMessage.getNotification();
    }


    /**
     * Runs the chat path in order: parse, count, look up, fetch and store, broadcast, notify. Any
     * exception thrown at any step is caught, and the method ends there, so none of the later
     * steps run.
     */
    @SuppressLint("NewApi")
    private void messageProcess(Context context, String title, String content)
    {
        Gson gson=new Gson();
        try {
            DataMessage data = gson.fromJson(content,DataMessage.class);

            // The unread count is incremented before the student lookup, so it happens even when
            // the lookup below returns null.
            SQL_DB_Adapter.updateStudentNoReadCount(context, data.getId_number(), 1);

            DataStudent student = SQL_DB_Adapter.getStudentByID(context,data.getId_number());

            // An id with no local student ends the chat path here, with no fetch, broadcast or
            // notification.
            if(student!=null) {
                HttpAdapter httpAdapter = new HttpAdapter(context);
                // Asks the server for this student's messages, passing the company code and the
                // stored last-update time.
                List<DataMessage> messageList = httpAdapter.message(student.getId_number(), student.getCmp_code(), student.getLast_update());

                if (messageList.size() > 0) {
                    // The last list element's send time becomes the student's stored last-update
                    // time, which is passed on the next fetch. For example, a list ending with a
                    // message sent at time t3 leaves last_update set to t3.
                    String lastUpdateTime = messageList.get(messageList.size() - 1).getSend_time();
                    SQL_DB_Adapter.insertMessageList(context, student.getId_number(), messageList);
                    SQL_DB_Adapter.updateStudentTime(context, student.getId_number(), lastUpdateTime);
                    student.setLast_update(lastUpdateTime);
                }

                // The broadcast is sent even when the fetch returned nothing. It carries only the
                // student id, so receivers must reload that conversation themselves.
                Intent in = new Intent();
                in.setAction("com.lychineseim.message");
                in.putExtra("id_number", student.getId_number());
                sendBroadcast(in);

                // Only notify when the conversation isn't the one currently open
                if (!MyApp.now_id_number.equals(data.getId_number())) {
                    // CLEAR_TOP together with SINGLE_TOP reuses an ActivityMain already at the top
                    // of its task instead of stacking a new one. The id_number extra tells the
                    // activity which chat to show.
                    Intent intent = new Intent(this, ActivityMain.class);
                    intent.putExtra("id_number", student.getId_number());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NotificationManager notificationManager
                            = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // The request code is the student's, so each student's notifications share one
                    // PendingIntent that opens that student's chat, apart from other students'.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            this,
                            student.getId_number().hashCode(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                    Notification notification;

                    // Creating a channel whose id already exists does not add a second channel, so
                    // this call may run on every notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel=new NotificationChannel("channel_1","143",NotificationManager.IMPORTANCE_LOW);
                        notificationManager.createNotificationChannel(channel);
                        notification = new Notification.Builder(this,"channel_1")
                                .setCategory("msg")
                                .setSmallIcon(R.mipmap.ic_notification)
                                .setContentTitle(title)
                                .setContentText(data.getContent())
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .build();
                        // DEFAULT_ALL sets every default (sound, vibration, lights); flags is then
                        // overwritten with only auto-cancel, replacing whatever the builder set.
                        notification.defaults=Notification.DEFAULT_ALL;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    } else {
                        // Below Android O there are no channels, so the compat builder is used.
                        // The same title, text, intent, icon, defaults and flags are applied, but
                        // no category.
                        notification
                                = new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setContentText(data.getContent())
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.mipmap.ic_notification)
                                .build();
                        notification.defaults=Notification.DEFAULT_ALL;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    }
                    // Each chat notification takes the next id from the persisted counter, so
                    // notifications stack instead of replacing each other. For example, a stored
                    // id of 5 posts with id 5 and saves 6 for the next one.
                    LocalSet localSet = new LocalSet(this);
                    int notifyID = localSet.getNotifyID();

                    localSet.setNotifyID(notifyID + 1);
                    localSet.saveSet();

                    notificationManager.notify(notifyID, notification);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Posts a notification for a news item, with the app name as title and the news content as
     * text. Tapping it opens ActivityMain with the news id. As in the chat path, any exception
     * ends the method before notifying.
     */
    @SuppressLint("NewApi")
    private void newsProcess(Context context, String content)
    {
        Gson gson=new Gson();
        try {
            DataNews data = gson.fromJson(content,DataNews.class);
            Intent intent = new Intent(this, ActivityMain.class);
            intent.putExtra("news_id", data.getId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NotificationManager notificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 0 is shared by every news notification. With FLAG_UPDATE_CURRENT, the
            // existing PendingIntent's extras are replaced by the latest news id.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            Notification notification;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel=new NotificationChannel("channel_1","143",NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                notification = new Notification.Builder(this,"channel_1")
                        .setCategory("msg")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(data.getContent())
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .build();
                notification.defaults=Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
                notification
                        = new NotificationCompat.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(data.getContent())
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.mipmap.ic_notification)
                        .build();
                notification.defaults=Notification.DEFAULT_ALL;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            // The fixed id 0 makes each news notification replace the previous news notification
            // instead of adding a new one.
            notificationManager.notify(0, notification);
        }
        catch (Exception e)
        {
        }
    }
}
