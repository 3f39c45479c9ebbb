/*
 * Turns changes in the wallet activity list into system notifications. Each sync reads the last
 * recorded id-to-status map from private preferences and compares every item against it. It posts
 * alerts for new deposits and for send status changes, then overwrites the map with the current
 * list. The first sync only records a baseline, so existing history raises no alerts. The channel
 * is created when the object is built, before any notify call can use it.
 */
package app.ralnotor.demo

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import java.math.BigDecimal
import org.json.JSONObject

class WalletNotificationCenter(private val context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val manager = context.getSystemService(NotificationManager::class.java)

    /**
     * Creating a channel whose id already exists does not add a second one, so every instance
     * reuses the same channel.
     */
    init {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Wallet activity",
            NotificationManager.IMPORTANCE_DEFAULT,
        ).apply { description = "Deposits and transfer status updates" }
        manager.createNotificationChannel(channel)
    }

    fun sync(items: List<DemoActivity>) {
        val previous = loadStatuses()
        // Without the flag, as on the very first sync, every item would look new. The alert block
        // is skipped and only the map below is stored.
        val hasBaseline = preferences.getBoolean(INITIALIZED, false)
        if (hasBaseline) {
            items.forEach { item ->
                val old = previous[item.id]
                when {
                    // A deposit alerts once, when its id first appears; later status changes of
                    // that deposit are ignored.
                    item.kind == "deposit" && old == null -> notify(
                        item,
                        "Deposit received",
                        "+${item.displayAmount()} is available in your wallet",
                    )
                    // Sends alert only on a change into one of these statuses. A send first seen
                    // already broadcast also alerts, since old is null and differs from it.
                    item.kind == "send" && old != item.status && item.status == "broadcast" -> notify(
                        item,
                        "Transfer broadcast",
                        "${item.displayAmount()} was sent to the TRON network",
                    )
                    item.kind == "send" && old != item.status && item.status == "confirmed_success" -> notify(
                        item,
                        "Transfer confirmed",
                        "${item.displayAmount()} was confirmed on TRON",
                    )
                    item.kind == "send" && old != item.status && item.status in FAILURE_STATUSES -> notify(
                        item,
                        "Transfer failed",
                        "${item.displayAmount()} needs your attention",
                    )
                }
            }
        }
        val current = JSONObject()
        // The stored map is rebuilt, not merged: ids absent from items are forgotten and count as
        // new next time.
        items.forEach { item -> current.put(item.id, item.status) }
        preferences.edit()
            .putBoolean(INITIALIZED, true)
            .putString(STATUSES, current.toString())
            .apply()
    }

    private fun notify(item: DemoActivity, title: String, message: String) {
        // Without the runtime permission on API 33 and up, nothing is posted, yet sync still
        // records the new status, so the event is never retried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new one.
        val launch = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request code 0 is shared by every notification, and FLAG_UPDATE_CURRENT refreshes that
        // single PendingIntent with the latest intent.
        val pending = PendingIntent.getActivity(
            context,
            0,
            launch,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setCategory(Notification.CATEGORY_STATUS)
            .build()
        // Masking the sign bit keeps the id non-negative: a hashCode of -5 gives 2147483643. Every
        // notice for one item uses the same id, so a newer status replaces the older notice.
        manager.notify(item.id.hashCode().and(Int.MAX_VALUE), notification)
    }

    /**
     * Missing or malformed stored JSON yields an empty map. With the baseline already set, every
     * deposit in the next sync then counts as new.
     */
    private fun loadStatuses(): Map<String, String> = runCatching {
        val raw = JSONObject(preferences.getString(STATUSES, "{}") ?: "{}")
        buildMap {
            raw.keys().forEach { key -> put(key, raw.getString(key)) }
        }
    }.getOrDefault(emptyMap())

    private fun DemoActivity.displayAmount(): String {
        return formatActivityUnits(units, decimals) + " " + asset
    }

    private companion object {
        const val CHANNEL_ID = "ralnotor_wallet_activity_v1"
        const val PREFERENCES = "ralnotor_wallet_notifications"
        const val INITIALIZED = "initialized"
        const val STATUSES = "statuses"
        val FAILURE_STATUSES = setOf("confirmed_failed", "cancelled", "manual_review")
    }
}

/**
 * Shifts raw integer units by decimals: "1500000" with 6 gives "1.5", and "1000000" gives "1"
 * rather than exponent form. Units that cannot be parsed give "0".
 */
private fun formatActivityUnits(units: String, decimals: Int): String = runCatching {
    BigDecimal(units).movePointLeft(decimals).stripTrailingZeros().toPlainString()
}.getOrDefault("0")
