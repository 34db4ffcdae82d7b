package app.kit.internal.dependency;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the kit classes a kit needs: it computes only after those have finished.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DependsOn {
    /**
     * Runtime retention lets this be read by reflection while the app runs.
     */
    Class<?>[] value();
}
