/*
 * Bundles one page of activity items with an optional next cursor string.
 */
package app.ralnotor.demo

internal data class ActivityPage(
    val items: List<DemoActivity>,
    val nextCursor: String?,
)
