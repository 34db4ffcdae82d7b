/*
 * Adapts a Kotlin lambda to RxJava's Function interface so flatMapWith can hand it to flatMap.
 */
package app.rx

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class MapperFunction<T, R>(private val f: (T) -> ObservableSource<out R>) : Function<T, ObservableSource<out R>> {
  override fun apply(t: T): ObservableSource<out R> = f(t)
}
