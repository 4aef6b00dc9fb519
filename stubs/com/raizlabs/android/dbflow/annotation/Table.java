// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Names the database class a model's table belongs to. */
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    String name() default "";
}
