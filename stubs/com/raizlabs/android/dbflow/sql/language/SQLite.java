// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql.language;

/** Entry point of the query builder. */
public class SQLite {

    /** SELECT * ... */
    public static Select select() {
        return new Select("SELECT *");
    }

    /** SELECT COUNT(*) ... */
    public static Select selectCountOf() {
        return new Select("SELECT COUNT(*)");
    }

    /** DELETE FROM the table of the given model class. */
    public static <T> From<T> delete(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
