package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class RxViewsTest {

    @Test
    public void zipToPairStopsWithTheShorterSource() {
        List<kotlin.Pair<Integer, String>> pairs = RxViewsKt.zipToPair(Observable.just(1, 2, 3), Observable.just("a", "b"))
                .toList().blockingGet();
        assertEquals(Arrays.asList(new kotlin.Pair<>(1, "a"), new kotlin.Pair<>(2, "b")), pairs);
        List<Integer> flat = RxViewsKt.flatMapWith(Observable.just(1, 2), n -> Observable.just(n, n * 10))
                .toList().blockingGet();
        assertEquals(Arrays.asList(1, 10, 2, 20), flat);
    }

    @Test
    public void mainThreadDistinctDeliversOnTheMainLooperWithoutRepeats() {
        TestObserver<Integer> observer = RxViewsKt.mainThreadDistinct(Observable.just(1, 1, 2, 2, 1)).test();
        observer.assertNoValues();
        shadowOf(Looper.getMainLooper()).idle();
        observer.assertValues(1, 2, 1);
    }

    @Test
    public void colourBindingsFollowTheViewKind() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        PublishSubject<Integer> colours = PublishSubject.create();
        Disposable bound = RxViewsKt.bindTextColor(colours, text);
        colours.onNext(0xFF112233);
        assertEquals(0xFF112233, text.getCurrentTextColor());
        bound.dispose();

        RxViewsKt.bindTextColor(colours, new View(RuntimeEnvironment.getApplication()));
        assertFalse(colours.hasObservers());
    }

    @Test
    public void digitsOnlyHoldsForEmptyText() {
        assertTrue(StringsKt.isDigitsOnly(""));
        assertTrue(StringsKt.isDigitsOnly("0123"));
        assertFalse(StringsKt.isDigitsOnly("12a"));
    }
}
