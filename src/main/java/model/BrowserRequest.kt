/*
 * A page to open in the 3-D Secure screen: its URL, and a form body when it is posted.
 */
package model

class BrowserRequest(val usePost: Boolean, val url: String, val body: ByteArray?)
