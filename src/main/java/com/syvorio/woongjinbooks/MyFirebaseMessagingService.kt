/*
 * Turns incoming push messages into a system notification unless the Zalvitra handler consumes
 * them, and saves each refreshed push token in App.pref. For other messages, the data keys
 * "title", "msg" and "url" supply the notification text and the URL passed to the activity opened
 * on tap. The badge count and the stored pushCode are shared state that grows by one for each
 * notification built.
 */
package com.syvorio.woongjinbooks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.syvorio.woongjinbooks.utils.my.U
import com.syvorio.woongjinbooks.utils.my.UL
import com.syvorio.woongjinbooks.view.IntroActivity
import com.syvorio.woongjinbooks.view.MainActivity

import io.zalvitra.message.ZalvitraFirebaseMessagingService

/**
 * Fixed ID from the string's hash. Every notify call below uses it, so a new notification replaces
 * the one already showing.
 */
val NOTIFICATION_ID = "woongjinbooks".hashCode()

class MyFirebaseMessagingService : FirebaseMessagingService() {
    private val channelID = "channel"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        UL.d("onMessageReceived : $remoteMessage")
        UL.d("onMessageReceived data : ${remoteMessage?.data}")
        // When the Zalvitra handler consumes the message, only the badge count grows; no
        // notification is built here.
        if(ZalvitraFirebaseMessagingService.handleRemoteMessage(this, remoteMessage)){
            UL.d("onMessageReceived > ZalvitraFirebaseMessagingService")
            U.badgeAdd()
        }else{
            UL.d("onMessageReceived >>> ")
            val title = remoteMessage?.data?.get("title")
            val body = remoteMessage?.data?.get("msg")
            val url = remoteMessage?.data?.get("url")
            UL.d("onMessageReceived url > "+url)
            // MainActivity is the target when it is already running, and CLEAR_TOP brings that
            // instance forward. Otherwise IntroActivity is launched. Both receive the same URL and
            // push extras.
            val intent = when(App.isMainActivityRunning()){
                true-> { Intent(this, MainActivity::class.java).apply {
                    putExtra("extra_url", url)
                    putExtra("isPush", true)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    UL.d("onMessageReceived url > "+url)
                } }
                false->{ Intent(this, IntroActivity::class.java).apply {
                    putExtra("extra_url", url)
                    putExtra("isPush", true)
                    UL.d("onMessageReceived url > "+url)
                } }
            }
            // The badge total after the increment becomes the number shown on the notification.
            val badgeCount = U.badgeAdd()

            // pushCode serves as the PendingIntent request code. A null stored value starts at 0.
            // Intents that differ only in extras match, so a repeated code could reuse an earlier
            // PendingIntent's URL.
            val code = App.pref.pushCode ?: 0
            UL.d("onMessageReceived code > "+code)
            val pendingIntent = PendingIntent.getActivity(this, code, intent, PendingIntent.FLAG_MUTABLE)

            val notificationBuilder = NotificationCompat.Builder(this, channelID)
                    .setSmallIcon(R.mipmap.ic_book_launcher)    //a resource for your custom small icon
                    .setTicker(title)   //the "title" value which you sent in your notification
                    .setContentTitle(title) //     설정하면 BigText 뷰가 접힐때 보인다.
                    .setContentText(body)   //the "text" value which you sent in your notification
                    .setAutoCancel(true)    //설정시 알림바에 있는 알림 삭제도 같이 지워진다.
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) //알림음 , 소리설정

                    // Add big text
                    .setStyle(
                            NotificationCompat.BigTextStyle()
                    .bigText(body)
                    .setSummaryText(""))

                    .setWhen(System.currentTimeMillis())    //알림 발생 시각
                    .setNumber(badgeCount)  // badge number
                    .setVibrate(longArrayOf(0, 500)) //setVibrate 설정시 진동 발생
                    .setContentIntent(pendingIntent) // 상단바의 알림 클릭시 지정된 Activity로 이동

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Android 8+ needs the channel before notify. Creating it again with the same ID does
            // not add a second channel.
            val channel = NotificationChannel(channelID, "woongjinBooks", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)

            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
            // The next code is saved after posting. For example, code 3 is used here and 4 is
            // stored for the following message.
            App.pref.pushCode = code + 1

        }
    }

    // The token is only written to App.pref.pushToken here.
    override fun onNewToken(token: String?) {
        UL.d(token)
        App.pref.pushToken = token
    }
}
