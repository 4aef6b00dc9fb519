// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

/** A statement with its AND-ed conditions, ORDER BY and LIMIT; runs it with bound values. */
public class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    private ModelAdapter<T> adapter() {
        return FlowManager.getModelAdapter(from.table);
    }

    private String sql(List<Object> args, int maxRows) {
        StringBuilder query = new StringBuilder(from.statement)
                .append(" FROM ").append(adapter().getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        for (int i = 0; i < orderBy.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (maxRows >= 0) {
            query.append(" LIMIT ").append(maxRows);
        }
        return query.toString();
    }

    private List<T> load(int maxRows) {
        List<Object> args = new ArrayList<>();
        String query = sql(args, maxRows);
        ModelAdapter<T> adapter = adapter();
        List<T> result = new ArrayList<>();
        FlowCursor cursor = FlowManager.getWritableDatabaseForTable(from.table).rawQuery(query, args);
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public List<T> queryList() {
        return load(limit);
    }

    /** The first row, or null when none matches. */
    public T querySingle() {
        List<T> rows = load(1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean hasData() {
        return hasData(FlowManager.getWritableDatabaseForTable(from.table));
    }

    /** For selectCountOf(): a count above 0; for select(): at least one row. */
    public boolean hasData(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        if (from.statement.startsWith("SELECT COUNT")) {
            DatabaseStatement statement = run(database, sql(args, limit), args);
            try {
                return statement.simpleQueryForLong() > 0;
            } finally {
                statement.close();
            }
        }
        FlowCursor cursor = database.rawQuery(sql(args, 1), args);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Runs a DELETE. */
    public void execute() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = run(FlowManager.getWritableDatabaseForTable(from.table), sql(args, limit), args);
        try {
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Values go in as bound ? arguments counted from 1, whereas DBFlow writes each value into the
     * SQL text itself.
     */
    private static DatabaseStatement run(DatabaseWrapper database, String sql, List<Object> args) {
        DatabaseStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            statement.bindValue(i + 1, args.get(i));
        }
        return statement;
    }

    public AsyncQuery<T> async() {
        return new AsyncQuery<>(this, from.table);
    }
}
