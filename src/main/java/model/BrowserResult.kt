/*
 * Base of every runner result; a set browser request asks for a 3-D Secure page first.
 */
package model

open class BrowserResult(val browserRequest: BrowserRequest? = null)
