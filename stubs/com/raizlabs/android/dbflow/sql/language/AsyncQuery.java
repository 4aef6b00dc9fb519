// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

/** Runs a query on the database's transaction thread and hands the rows to a callback there. */
public class AsyncQuery<T> {
    private final Where<T> query;
    private final Class<T> table;
    private QueryTransaction.QueryResultListCallback<T> callback;

    AsyncQuery(Where<T> query, Class<T> table) {
        this.query = query;
        this.table = table;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        FlowManager.getDatabaseForTable(table).executeTransaction(new QueryTransaction<>(query, callback));
    }
}
