// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Declares a database: its file name and schema version. */
@Target(ElementType.TYPE)
public @interface Database {
    String name();

    int version();
}
