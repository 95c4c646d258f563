/*
 * The payment API could not be reached.
 */
package network

import java.io.IOException

class ConnectionException(cause: IOException) : Exception(cause)
