// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Holds the app's databases, found through a DatabaseHolder (the app's
 * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder); databases open on first use.
 */
public final class FlowManager {
    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /** Binds to the app with the app's GeneratedDatabaseHolder. */
    public static void init(Context newContext) {
        try {
            init(newContext, Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder")
                    .asSubclass(DatabaseHolder.class));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("GeneratedDatabaseHolder is missing", e);
        }
    }

    /**
     * Binds to the app with the given holder. Another application context or holder closes the
     * databases opened before.
     */
    public static synchronized void init(Context newContext, Class<? extends DatabaseHolder> holderClass) {
        Context appContext = newContext.getApplicationContext() != null ? newContext.getApplicationContext() : newContext;
        if (holder != null && (appContext != context || holder.getClass() != holderClass)) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.close();
            }
            holder = null;
        }
        context = appContext;
        if (holder == null) {
            try {
                holder = holderClass.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(holderClass.getName() + " could not be created", e);
            }
        }
    }

    /** Closes every database and deletes its file; init must be called again before use. */
    public static synchronized void reset() {
        if (holder != null) {
            for (DatabaseDefinition definition : holder.getDatabaseDefinitions()) {
                definition.reset(context);
            }
            holder = null;
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(context) has not been called");
        }
        return context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = holder == null ? null : holder.getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No database holds the table of " + table.getName()
                    + (holder == null ? "; FlowManager.init(context) has not been called" : ""));
        }
        return definition;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static ModelAdapter<?> getInstanceAdapter(Class<?> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
