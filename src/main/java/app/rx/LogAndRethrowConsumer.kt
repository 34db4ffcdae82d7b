/*
 * Error handler for RxJava subscriptions that prints the stack trace, then rethrows the error as
 * unchecked.
 */
package app.rx

import io.reactivex.exceptions.Exceptions
import io.reactivex.functions.Consumer

internal object LogAndRethrowConsumer : Consumer<Throwable> {
  override fun accept(t: Throwable) = logAndRethrow(t)

  fun logAndRethrow(e: Throwable): Nothing {
    e.printStackTrace()
    throw Exceptions.propagate(e)
  }
}
