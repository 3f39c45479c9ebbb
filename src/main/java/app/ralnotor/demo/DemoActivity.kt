/*
 * Data holder for one activity entry, amount kept as units plus decimals.
 */
package app.ralnotor.demo

data class DemoActivity(
    val title: String,
    val kind: String,
    val status: String,
    val units: String,
    val decimals: Int,
)
