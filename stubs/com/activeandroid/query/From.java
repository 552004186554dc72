// Stands in for ActiveAndroid's From (ORM library, not served): runs a query of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class From {
    private final Class<? extends Model> type;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    /**
     * The first row of the table as a model, or null when the table is empty.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        return (T) Model.loadFirst(type);
    }
}
