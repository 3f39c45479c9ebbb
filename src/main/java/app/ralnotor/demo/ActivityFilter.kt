/*
 * Lists the four activity categories a filter can select, file-private.
 */
package app.ralnotor.demo

private enum class ActivityFilter { All, Payments, Deposits, Transfers }
