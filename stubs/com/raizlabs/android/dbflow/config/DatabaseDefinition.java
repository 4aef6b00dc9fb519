// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.sql.migration.Migration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One SQLite database (file getDatabaseName() + ".db"): its tables and migrations. A new file gets
 * every table; an older one is upgraded by running, for each version above its own, the
 * migrations registered under that version, then creating the tables it lacks.
 */
public abstract class DatabaseDefinition {
    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private final Map<Integer, List<Migration>> migrations = new HashMap<>();
    private SQLiteOpenHelper openHelper;
    private DatabaseWrapper database;
    private ExecutorService transactionQueue;

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    protected void addMigration(int version, Migration migration) {
        List<Migration> list = migrations.get(version);
        if (list == null) {
            list = new ArrayList<>();
            migrations.put(version, list);
        }
        list.add(migration);
    }

    public abstract Class<?> getAssociatedDatabaseClassFile();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean backupEnabled();

    public abstract String getDatabaseName();

    public abstract int getDatabaseVersion();

    public abstract boolean areConsistencyChecksEnabled();

    @SuppressWarnings("unchecked")
    <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    public synchronized DatabaseWrapper getWritableDatabase() {
        if (database == null) {
            openHelper = new OpenHelper(FlowManager.getContext(), getDatabaseName() + ".db", getDatabaseVersion());
            database = new DatabaseWrapper(openHelper.getWritableDatabase());
        }
        return database;
    }

    /** Queues work on this database's single transaction thread. */
    public synchronized void executeTransaction(Runnable transaction) {
        if (transactionQueue == null) {
            transactionQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, getDatabaseName() + " transactions");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        // DBFlow's executeTransaction runs an ITransaction at once on the caller's thread inside a
        // database transaction; this stub takes a Runnable and only queues it, so the call returns
        // before the work is done.
        transactionQueue.execute(transaction);
    }

    synchronized void close() {
        if (transactionQueue != null) {
            transactionQueue.shutdown();
            transactionQueue = null;
        }
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
        database = null;
    }

    /** Closes the database and deletes its file. */
    synchronized void reset(Context context) {
        close();
        context.deleteDatabase(getDatabaseName() + ".db");
    }

    private class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context, String fileName, int version) {
            super(context, fileName, null, version);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            db.setForeignKeyConstraintsEnabled(isForeignKeysSupported());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new file gets its tables only, whereas DBFlow also runs the registered migrations
            // when it creates a database.
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DatabaseWrapper wrapper = new DatabaseWrapper(db);
            // Migrations run before the missing tables are created, whereas DBFlow creates the
            // tables first and migrates after.
            for (int version = oldVersion + 1; version <= newVersion; version++) {
                List<Migration> steps = migrations.get(version);
                if (steps == null) {
                    continue;
                }
                for (Migration migration : steps) {
                    migration.onPreMigrate();
                    migration.migrate(wrapper);
                    migration.onPostMigrate();
                }
            }
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (ModelAdapter<?> adapter : modelAdapters.values()) {
                db.execSQL(adapter.getCreationQuery());
            }
        }
    }
}
