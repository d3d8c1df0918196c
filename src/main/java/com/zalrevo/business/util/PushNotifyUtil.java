/*
 * Posts order notifications through a single eagerly built instance. Building that instance
 * creates the high-importance order channel on Android 8.0 and later, so ImInit's context must be
 * available before the class is first touched. Each pushNotify call reuses one notification id,
 * replacing the shown notification and raising a shared counter displayed as its number.
 * resetPushNum zeroes that counter, and reset removes the notification.
 */
package com.zalrevo.business.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalrevo.business.R;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.timchat.ImInit;

/**
 * 创建推送
 */
public class PushNotifyUtil {
    private static final String TAG = "PushNotifyUtil";
    private static final String CHAT_CHANNEL_ID = "order_channel";
    private static PushNotifyUtil instance = new PushNotifyUtil();
    private static int pushNum = 0;
    /**
     * A fixed id means every pushNotify replaces the previous notification instead of stacking a
     * new one, and reset can cancel it by the same id.
     */
    private final int pushId = 1;

    private PushNotifyUtil() {
        init();
    }

    public void init() {
        createChannel();
    }

    private void createChannel() {
        NotificationManager notificationManager = (NotificationManager) ImInit.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chatChannel = new NotificationChannel(CHAT_CHANNEL_ID, "订单通道", NotificationManager.IMPORTANCE_HIGH);
            chatChannel.setDescription("订单消息的通知");
            chatChannel.enableLights(true);//开启指示灯
            chatChannel.setLightColor(Color.RED);//指示灯颜色
            chatChannel.enableVibration(true); //开启震动
            chatChannel.setVibrationPattern(new long[]{100, 400, 300, 400});//震动
            // The channel's sound is cleared, so on Android 8.0 and later the channel plays no
            // sound, which there overrides the DEFAULT_SOUND requested in pushNotify.
            chatChannel.setSound(null, null);
            notificationManager.createNotificationChannel(chatChannel);


        }

    }

    public static PushNotifyUtil getInstance() {
        return instance;
    }

    public void pushNotify(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) ImInit.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // pushNum is static and only grows until resetPushNum, so the number counts pushes since
        // the last reset; the third call, for example, shows 3.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ImInit.getContext(), CHAT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(++pushNum)
                .setTicker(title + ":" + text)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                //设置默认的声音与振动
                .setSmallIcon(R.drawable.push_logo);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后会消失
        notificationManager.notify(pushId, notification);
    }

    private PendingIntent buildIntentAction(TIMMessage message) {
        Intent intent = new Intent(ImInit.CHAT_NOTIFY_RECEIVER)
                .putExtra("identifier", message.getConversation().getPeer())
                .putExtra("type", message.getConversation().getType());
        int requestCode = (int) System.currentTimeMillis() / 10000;
        return PendingIntent.getBroadcast(ImInit.getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void resetPushNum() {
        pushNum = 0;
    }

    /**
     * Removes the current notification but leaves pushNum as it is; call resetPushNum as well to
     * restart the count.
     */
    public void reset() {
        NotificationManager notificationManager = (NotificationManager) ImInit.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(pushId);
    }
}
