// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql;

/** Column types for ALTER TABLE ... ADD COLUMN. */
public enum SQLiteType {
    INTEGER, REAL, TEXT
}
