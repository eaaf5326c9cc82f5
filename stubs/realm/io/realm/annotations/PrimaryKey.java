// Stand-in for io.realm.annotations.PrimaryKey (Realm Java): the real library needs native code
// that the JVM host can't load. Kept at run time, so the store finds the key by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
