package app.kit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.kit.internal.dependency.DependsOn;
import app.kit.internal.settings.KitSettings;

@RunWith(RobolectricTestRunner.class)
public class KitTest {

    final List<String> computed = Collections.synchronizedList(new ArrayList<>());
    final List<String> delivered = new ArrayList<>();

    /** Records its name when it computes and gives a result made of it and the settings. */
    abstract class NamedKit extends Kit<String> {
        boolean enabled = true;
        String completed;

        @Override
        protected boolean isEnabled() {
            return enabled;
        }

        @Override
        protected String compute() {
            computed.add(getIdentifier());
            return getIdentifier() + " " + getSettings().getString("voice");
        }

        @Override
        protected void onCompleted(String result) {
            completed = result;
        }

        @Override
        public String getVersion() {
            return "1";
        }
    }

    class Words extends NamedKit {
        @Override
        protected String compute() {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.compute();
        }

        @Override
        public String getIdentifier() {
            return "words";
        }
    }

    class LoudWords extends Words {
    }

    @DependsOn(Words.class)
    class Speech extends NamedKit {
        @Override
        public String getIdentifier() {
            return "speech";
        }
    }

    @DependsOn(Speech.class)
    class Echo extends NamedKit {
        @Override
        public String getIdentifier() {
            return "echo";
        }
    }

    private void start(ExecutorService executor, Kit<String>... kits) throws InterruptedException {
        KitSettings settings = new KitSettings();
        settings.put("voice", "en");
        KitManager manager = new KitManager(RuntimeEnvironment.getApplication(), settings, executor);
        for (Kit<String> kit : kits) {
            manager.add(kit, delivered::add);
        }
        manager.start();
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aKitThatDependsOnAnotherRunsAfterItAndDeliversItsResult() throws Exception {
        Speech speech = new Speech();
        start(Executors.newFixedThreadPool(2), speech, new Words());
        assertEquals(Arrays.asList("words", "speech"), computed);
        // both results are delivered; their order on the main thread is not fixed
        assertEquals(new HashSet<>(Arrays.asList("words en", "speech en")), new HashSet<>(delivered));
        assertEquals("speech en", speech.completed);
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir() + "/.Fabric/speech",
                speech.getContext().getFilesDir().getPath());
    }

    @Test
    public void kitsSortAfterWhatTheyDependOnOrItsSubtypesAndAfterPlainKits() {
        Kit echo = new Echo(), speech = new Speech(), loud = new LoudWords();
        List<Kit> kits = new ArrayList<>(Arrays.asList(echo, speech, loud));
        Collections.sort(kits);
        assertEquals(Arrays.asList(loud, speech, echo), kits);
    }

    @Test
    public void aDisabledKitComputesNothingAndItsDependentsStillRun() throws Exception {
        Words words = new Words();
        words.enabled = false;
        start(Executors.newSingleThreadExecutor(), new Speech(), words);
        assertEquals(Arrays.asList("speech"), computed);
        assertEquals(Arrays.asList(null, "speech en"), delivered);
    }
}
