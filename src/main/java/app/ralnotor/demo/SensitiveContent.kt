/*
 * Protects secret text on screen and on the clipboard. The composable turns on the window's secure
 * flag while enabled, and finds the hosting activity by unwrapping the composition's context. The
 * copy helper marks the clip as sensitive where the platform allows it. It then schedules a clear
 * on the main thread after the same sixty seconds that the toast announces.
 */
package app.ralnotor.demo

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

private const val sensitiveClipboardLifetimeMillis = 60_000L

@Composable
fun SecureScreenProtection(enabled: Boolean) {
    val activity = LocalContext.current.findActivity()
    DisposableEffect(activity, enabled) {
        if (enabled) activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onDispose {
            // Cleanup runs when the activity or enabled changes, or when the composable leaves.
            // MainActivity keeps the secure flag set, so only other activities get it removed
            // here.
            if (enabled && activity !is MainActivity) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }
}

fun copySensitiveText(context: Context, label: String, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, text)
    // The sensitive-clip extra exists only from API 33, so older devices receive a plain clip.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        clip.description.extras = PersistableBundle().apply {
            putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
        }
    }
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, "Code copied. Clipboard clears in 60 seconds.", Toast.LENGTH_SHORT).show()
    // Clears the clipboard only if it still holds the copied text.
    Handler(Looper.getMainLooper()).postDelayed({
        // Any exception while reading or clearing the clipboard is swallowed, so the delayed task
        // cannot crash the main thread.
        runCatching {
            val current = clipboard.primaryClip?.takeIf { it.itemCount > 0 }
                ?.getItemAt(0)
                ?.coerceToText(context)
                ?.toString()
            // If the user or another app copied something newer, it differs from text and is left
            // in place.
            if (current == text) clipboard.clearPrimaryClip()
        }
    }, sensitiveClipboardLifetimeMillis)
}

/**
 * Walks the baseContext chain of wrappers. Returns null when it reaches a context that is not a
 * wrapper without meeting an Activity.
 */
private fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
