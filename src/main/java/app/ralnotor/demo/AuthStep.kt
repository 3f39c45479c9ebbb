/*
 * Lists the screens AuthController moves between, starting at Entry.
 */
package app.ralnotor.demo

enum class AuthStep { Entry, Invite, Code, Passkey, LoginPasskey, RecoverEmail, RecoverVerify, RecoverPasskey, RecoveryCodes }
