// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks the key field; the checked-in *_Table adapters match rows on it. */
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
