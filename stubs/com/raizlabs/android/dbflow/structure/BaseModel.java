// Stand-in for DBFlow 4's runtime (com.raizlabs.android.dbflow), written from this project's callers.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/** A model that saves and deletes itself through the adapter registered for its class. */
public class BaseModel {

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    /** Inserts the row, or rewrites it when its primary key is already stored. */
    public boolean save() {
        return adapter().save(this);
    }

    /** Whether a row with this model's primary key is stored. */
    public boolean exists() {
        return adapter().exists(this);
    }

    /** Deletes the row with this model's primary key; false when there was none. */
    public boolean delete() {
        return adapter().delete(this);
    }
}
