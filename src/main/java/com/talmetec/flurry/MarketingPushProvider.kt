/*
 * MarketingPushProvider is a PushService built on Flurry Marketing. getMarketingModule lazily
 * builds one module per instance, with either manual Firebase integration or auto integration. In
 * auto integration, MessagingListener turns each FlurryMessage into a PushMessage and passes it to
 * the app's MessageListener. That listener's result decides whether Flurry records the event. init
 * stores the debug flag. When AppContext.isAbsEnabled is on, init also starts Firebase, logs the
 * token and schedules an advertising-id lookup. Messages that arrive before setListener has been
 * called are treated as if no listener existed.
 */
package com.talmetec.flurry

import android.content.Context
import android.graphics.Color
import com.k.push.PushManager.MessageListener
import com.k.push.PushManager.PushMessage
import com.k.push.PushManager.PushService
import com.android.absbase.AppContext
import com.android.absbase.helper.log.LogHelper
import com.android.absbase.utils.DelayedTask
import com.evdarix.deskclock.data.NotificationChannels
import com.flurry.android.marketing.FlurryMarketingModule
import com.flurry.android.marketing.FlurryMarketingOptions
import com.flurry.android.marketing.messaging.FlurryMessaging
import com.flurry.android.marketing.messaging.FlurryMessagingListener
import com.flurry.android.marketing.messaging.notification.FlurryMessage
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException

class MarketingPushProvider : PushService {

    private var marketingModule: FlurryMarketingModule? = null
    private var listener: MessageListener? = null
    /**
     * This chooses between manual integration, which hands Flurry a Firebase token, and auto
     * integration in getMarketingModule.
     */
    private var useFirebase = false

    @Synchronized
    fun getMarketingModule(): FlurryMarketingModule {
        if (marketingModule == null) {
            if (useFirebase) {
                // Manual integration passes the current Firebase token straight to Flurry. No
                // FlurryMessagingListener is attached here, so the app's MessageListener is not
                // reached through this branch.
                val token = FirebaseInstanceId.getInstance().getToken()
                val marketingOptions: FlurryMarketingOptions = FlurryMarketingOptions.Builder()
                        .setupMessagingWithManualIntegration(token)
                        .withDefaultNotificationChannelId(NotificationChannels.getChannelId("pe"))
                        .withDefaultNotificationIconResourceId(getDefaultNotificationIcon())
                        .withDefaultNotificationIconAccentColor(Color.RED).build()
                marketingModule = FlurryMarketingModule(marketingOptions)
            } else {
                // With auto integration Flurry handles incoming messages itself and reports them
                // through this listener. The listener is built with the application context.
                val listener: FlurryMessagingListener = MessagingListener(AppContext.getContext())
                val marketingOptions: FlurryMarketingOptions = FlurryMarketingOptions.Builder()
                        .setupMessagingWithAutoIntegration()
                        .withDefaultNotificationChannelId(NotificationChannels.getChannelId("pe"))
                        .withDefaultNotificationIconResourceId(getDefaultNotificationIcon())
                        .withDefaultNotificationIconAccentColor(Color.RED)
                        .withFlurryMessagingListener(listener).build()
                marketingModule = FlurryMarketingModule(marketingOptions)
            }
        }
        return marketingModule!!
    }

    private fun getDefaultNotificationIcon(): Int {
        // The small notification icon is the app's own icon from its applicationInfo.
        return AppContext.getContext().applicationInfo.icon
    }

    /**
     * This is an inner class so it reads the provider's listener and debug flag at callback time.
     * A listener set after the module is built still takes effect.
     */
    inner class MessagingListener(private val context: Context) : FlurryMessagingListener {
        override fun onNotificationClicked(message: FlurryMessage?): Boolean {
            if (message != null) {
                if (isDebug) {
                    LogHelper.d(tag, "notify clicked: $message")
                }
                val msgParams = buildMessageParams(message)
                // If there is no listener, or interceptMessage returns anything but 0, the click
                // is logged to Flurry and true is returned. A return of 0 means the app handled
                // it: nothing is logged and false is returned.
                val ret = if (listener != null) listener!!.interceptMessage(msgParams) else null
                if (ret == null || ret.toInt() != 0) {
                    FlurryMessaging.logNotificationClicked(message)
                    return true
                }
            }
            return false
        }

        override fun onNotificationCancelled(message: FlurryMessage?) {
            if (message != null) {
                if (isDebug) {
                    LogHelper.d(tag, "notify cancelled: $message")
                }
                val msgParams = buildMessageParams(message)
                // The listener's result is ignored here. The cancellation is always reported to
                // Flurry.
                if (listener != null) listener!!.onMessageReceived(msgParams)
                FlurryMessaging.logNotificationCancelled(message)
            }
        }

        override fun onTokenRefresh(refreshedToken: String) {
            if (isDebug) {
                LogHelper.d(tag, "Token refreshed: $refreshedToken")
            }
        }

        override fun onNotificationReceived(message: FlurryMessage?): Boolean {
            if (message != null) {
                if (isDebug) {
                    LogHelper.d(tag, "notify: $message")
                }
                val msgParams = buildMessageParams(message)
                // This follows the same rule as clicks, using handleMessage: a return of 0
                // suppresses Flurry's received log and returns false.
                val ret = if (listener != null) listener!!.handleMessage(msgParams) else null
                if (ret == null || ret.toInt() != 0) {
                    FlurryMessaging.logNotificationReceived(message)
                    return true
                }
            }
            return false
        }

        override fun onNonFlurryNotificationReceived(nonFlurryMessage: Any) {
            // Only Firebase RemoteMessage objects are logged, and whatever the debug flag says.
            // Other types are ignored.
            if (nonFlurryMessage is RemoteMessage) {
                LogHelper.d(tag,
                        "A non - flurry message was received from firebase." + nonFlurryMessage.toString())
            }
        }

        private fun buildMessageParams(message: FlurryMessage): PushMessage {
            val msgParams = PushMessage()
            // The pairs are laid out flat as key, value and read two at a time at indices 0 and 2.
            // A null title or body becomes "".
            val keyAndValues = arrayOf(PushMessage.CommonKeys.titleKey, message.title ?: "", PushMessage.CommonKeys.bodyKey, message.body ?: "")
            for (i in keyAndValues.indices step 2) {
                msgParams.put(keyAndValues[i + 0], keyAndValues[i + 1])
            }
            val appData: HashMap<String, String>? = message.appData
            // App data is put after the title and body, so a key equal to either of them is
            // written last.
            if (appData != null && appData.size > 0) {
                for ((key, value) in appData) {
                    msgParams.put(key, value)
                }
            }
            return msgParams
        }
    }

    override fun init(context: Context, appkey: String, enabled: Boolean) {
        // This flag also drives isDebug, which the MessagingListener callbacks read.
        this.debug = enabled
        if (AppContext.isAbsEnabled) {
            try {
                // A failure in Firebase start-up or token retrieval is only logged. It does not
                // stop the advertising-id task below.
                com.google.firebase.FirebaseApp.initializeApp(context)
                val instanceId = FirebaseInstanceId.getInstance()
                val token = instanceId.getToken()
                if (debug) {
                    LogHelper.d(tag, "token: " + if (token != null) token else "is null")
                }
            } catch (e: Exception) {
                LogHelper.e(e)
            }
            // The advertising-id lookup goes through Google Play services and must not run on the
            // main thread, so it is posted as a task. The id is only logged.
            DelayedTask.post(Runnable {
                val id: String? = AdvertisingIds.getAdvertisingId(context)
                if (isDebug) {
                    LogHelper.d(tag, "AdvertisingId: " + if (id != null) id else "")
                }
            }, 0L, 2)
        }
    }

    override fun setListener(listener: MessageListener) {
        // This replaces any earlier listener. All callbacks after this use the new one.
        this.listener = listener
    }

    object AdvertisingIds {
        /**
         * This returns null when Play services give no info or throw. Every exception is printed
         * and swallowed, never rethrown.
         */
        fun getAdvertisingId(context: Context): String? {
            var id: String? = null
            try {
                val idInfo: AdvertisingIdClient.Info? = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (idInfo != null) {
                    id = idInfo.id
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return id
        }

    }

    companion object {
        private val tag: String = MarketingPushProvider::class.java.name
    }

    private var debug = false
    private val isDebug: Boolean
        private get() = debug
}
