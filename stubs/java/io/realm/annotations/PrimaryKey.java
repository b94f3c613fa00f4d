// Stand-in for the Realm database (io.realm), whose engine needs native libraries that cannot load
// here: see Realm.java. Data lives in memory for the life of the process.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field whose value no two stored objects of a class may share. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
