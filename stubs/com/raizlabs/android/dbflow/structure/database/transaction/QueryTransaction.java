// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.structure.database.transaction;

import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

/** A list query run as a transaction; the callback gets its rows on the transaction thread. */
public class QueryTransaction<TResult> implements Runnable {

    public interface QueryResultListCallback<TResult> {
        void onListQueryResult(QueryTransaction<Object> transaction, List<TResult> tResult);
    }

    private final Where<TResult> query;
    private final QueryResultListCallback<TResult> callback;

    public QueryTransaction(Where<TResult> query, QueryResultListCallback<TResult> callback) {
        this.query = query;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        List<TResult> result = query.queryList();
        if (callback != null) {
            callback.onListQueryResult((QueryTransaction<Object>) (QueryTransaction<?>) this, result);
        }
    }
}
