package modules;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lists the module names associated with the annotated type.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface ModuleList {
    /**
     * Module names, empty by default. They are kept in class files but cannot be read by
     * reflection at runtime.
     */
    String[] modules() default {};
}
