/*
 * Base for payment runners that do their work on the shared AsyncTask thread pool and report back
 * on the main thread. runSafely runs a block on the pool and, if the block throws, posts the error
 * callback to the main looper. Subclasses deliver success through postToMain or postDelayed.
 */
package async

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import model.BrowserResult
import payment.Payment

abstract class AsyncRunner<R : Payment, T : BrowserResult> {

    protected val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR

    protected val mainHandler: Handler = Handler(Looper.getMainLooper())

    abstract fun execute(request: R, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit)

    protected val runSafely: (onErrorCallback: (Throwable) -> Unit, executeBlock: () -> Unit) -> Unit = { onErrorCallback, executeBlock ->
        executor.execute {
            try {
                executeBlock()
            } catch (t: Throwable) {
                postToMain { onErrorCallback(t) }
            }
        }
    }

    protected val postToMain: (body: () -> Unit) -> Unit = { mainHandler.post { it() } }

    protected val postDelayed: (time: Long, body: () -> Unit) -> Unit = { time, body -> mainHandler.postDelayed({ body() }, time) }

}
