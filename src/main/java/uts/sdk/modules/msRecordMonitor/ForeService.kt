/*
 * Runs as an Android service that, each time it is started, puts itself in the foreground with an
 * ongoing notification; tapping it opens a launcher activity given by a fixed class name.
 * onStartCommand calls initNotification, which creates a notification channel, builds the
 * notification and calls startForeground. onDestroy takes the service out of the foreground with
 * stopForeground(true), removing the notification. Binding is not supported.
 */
package uts.sdk.modules.msRecordMonitor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

class ForeService() : Service() {

    override fun onCreate() {
        super.onCreate()
        console.log("onCreate")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null;
    }

    /**
     * initNotification runs before the superclass result is returned, so every start, including
     * repeated ones, rebuilds the notification and calls startForeground again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    override fun onDestroy() {
        super.onDestroy()
        console.log("停止前台服务");
        //停止前台服务
        stopForeground(true);
    }

    fun initNotification() {
        //创建通知对象
        val builder = NotificationCompat.Builder(this, "uts-test");
        //设置点击通知后自动关闭
        builder.setAutoCancel(true);
        //设置通知内容
        builder.setContentText(getString(R.string.recording_notification_tip));
        //设置通知标题
        builder.setContentTitle(getString(R.string.recording_notification_content));
        //设置通知图标，小图标是在系统通知的时候看到的
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        //设置通知的时间
        builder.setWhen(System.currentTimeMillis());
        //设置通知的优先级
        builder.setPriority(3);
        //设置通知不可以自己滑动清除
        builder.setOngoing(true);
        //设置震动方式，此为默认，包括声音震动闪关方式
        //Notification.DEFAULT_ALL为使用系统默认的通知方式。
        builder.setDefaults(android.app.Notification.DEFAULT_ALL);
        //获取通知管理器
        val notificationManager: NotificationManager = UTSAndroid.getAppContext()!!.getSystemService(NOTIFICATION_SERVICE) as NotificationManager;

        //点击通知后打开MainActivity
        console.log("com.TelsaVan.telsavanAIClient.MainActivity");
        val componentName = ComponentName(UTSAndroid.getAppContext()!!, "com.TelsaVan.telsavanAIClient.MainActivity");
        val activity = Intent("android.intent.action.MAIN");
        activity.addCategory("android.intent.category.LAUNCHER");
        activity.setComponent(componentName);
        activity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP;

        // The channel id ends in the current time, so each start registers a new high-importance
        // channel rather than reusing one. This id then replaces the "uts-test" id the builder was
        // created with.
        val mId = "channelId" + System.currentTimeMillis();
        val mName: CharSequence = "会议提示";
        val notificationChannel =
            NotificationChannel(mId, mName, NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
        //设置Notification的ChannelID
        builder.setChannelId(mId);

        // Request code 0 with FLAG_UPDATE_CURRENT means repeated starts update one matching
        // PendingIntent instead of adding new ones; FLAG_IMMUTABLE is set alongside it.
        builder.setContentIntent(
            PendingIntent.getActivity(
                UTSAndroid.getAppContext(),
                0,
                activity,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        val notification = builder.build();
        // Id 102 is reused on every start, so the shown notification is replaced rather than
        // duplicated until onDestroy removes it.
        startForeground(102, notification);
    }
}
