/*
 * Repeats an attempt at an interval until it gives a result or the time runs out.
 */
package polling

object Polling {

    class TimeoutException : Exception()

    fun <T> poll(interval: Long, timeout: Long, attempt: () -> T?): T {
        val end = System.currentTimeMillis() + timeout
        while (true) {
            attempt()?.let { return it }
            if (System.currentTimeMillis() + interval > end) throw TimeoutException()
            Thread.sleep(interval)
        }
    }
}
