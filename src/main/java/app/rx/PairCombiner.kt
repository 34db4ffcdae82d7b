/*
 * RxJava BiFunction that joins two values into a Kotlin Pair for zipToPair.
 */
package app.rx

import io.reactivex.functions.BiFunction

internal class PairCombiner<T1, T2> : BiFunction<T1, T2, Pair<T1, T2>> {

  override fun apply(t1: T1, t2: T2) = t1 to t2
}
