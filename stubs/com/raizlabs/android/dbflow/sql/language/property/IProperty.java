// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql.language.property;

/** A column that queries can name. */
public interface IProperty {
    /** The quoted column name. */
    String getQuery();
}
