// Stands in for ActiveAndroid's Select (ORM library, not served): starts a query of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
