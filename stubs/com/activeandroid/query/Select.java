// Stand-in for the ActiveAndroid ORM, which no registry serves: the start of a SELECT query.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
