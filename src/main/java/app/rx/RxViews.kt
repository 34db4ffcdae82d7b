/*
 * Binds Observable<Int> color streams to Android views and wraps a few RxJava operators for Kotlin
 * callers. Each binder subscribes at once with errorConsumer and returns the Disposable for addTo.
 * The text, hint and image binders return an empty Disposable without subscribing when the view
 * has the wrong type.
 */
package app.rx

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.fail
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer

/**
 * observeOn comes first, so distinctUntilChanged compares values already delivered on the main
 * thread and drops repeated equal colors.
 */
fun <T> Observable<T>.mainThreadDistinct(): Observable<T> =
    observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged()

fun <T> Observable<T>.takeFirst(): Observable<T> = take(1)

fun <T> Observable<T>.observeOnMain(): Observable<T> =  observeOn(AndroidSchedulers.mainThread())

fun Observable<Int>.bindTextColor(view: View): Disposable = when (view) {
    is TextView -> subscribe(
        { view.setTextColor(it) },
        errorConsumer())
    else -> Disposables.empty()
}

/**
 * With a null composite the disposable is not tracked by any composite, so it stays live until
 * disposed elsewhere.
 */
fun CompositeDisposable?.addTo(disposable: Disposable) {
    this?.add(disposable)
}

fun Observable<Int>.bindHintColor(view: View): Disposable = when (view) {
    is TextView -> subscribe(
        { view.setHintTextColor(it) },
        errorConsumer())
    else -> Disposables.empty()
}

fun Observable<Int>.bindImageTint(view: View): Disposable = when (view) {
    is ImageView -> subscribe({
        view.setColorFilter(it)
    }, errorConsumer())
    else -> Disposables.empty()
}

// Prints the error and rethrows it
fun errorConsumer(): Consumer<Throwable> = LogAndRethrowConsumer

/**
 * zip pairs emissions by index, so sources emitting a,b,c and 1,2 yield only (a,1),(b,2).
 */
fun <T1, T2> zipToPair(source1: Observable<T1>, source2: Observable<T2>): Observable<Pair<T1, T2>> =
    Observable.zip(source1, source2, PairCombiner())

fun <T, R> Observable<T>.flatMapWith(mapper: (T) -> ObservableSource<out R>): Observable<R> =
    flatMap(MapperFunction(mapper)) ?: fail()

fun Observable<Int>.bindBackgroundColor(view: View): Disposable =
    subscribe({
        // A CardView takes its color through setCardBackgroundColor, and any other View uses
        // setBackgroundColor.
        if (view is CardView) view.setCardBackgroundColor(it)
        else view.setBackgroundColor(it)
    }, errorConsumer())
