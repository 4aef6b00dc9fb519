// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

/** A column of a model's table; its comparisons become WHERE conditions. */
public class Property<T> implements IProperty {
    private final String name;

    public Property(Class<?> table, String columnName) {
        this.name = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return name;
    }

    public Operator<T> eq(T value) {
        return new Operator<>(name, "=", value);
    }

    public Operator<T> notEq(T value) {
        return new Operator<>(name, "!=", value);
    }

    public Operator<T> isNot(T value) {
        return new Operator<>(name, "IS NOT", value);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(name, ">", value);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(name, "<", value);
    }
}
