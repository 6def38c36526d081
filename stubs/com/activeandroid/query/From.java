// Stand-in for the ActiveAndroid ORM, which no registry serves: a query on one table, its WHERE
// values passed to SQLite as parameters.
package com.activeandroid.query;


import com.activeandroid.Model;
import com.activeandroid.ActiveAndroid;

import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] arguments;
    private String limit;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = clause;
        arguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            arguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The matching rows in table order; for a DELETE, deletes them and returns null. */
    public <T extends Model> List<T> execute() {
        if (delete) {
            ActiveAndroid.delete(table, where, arguments);
            return null;
        }
        return ActiveAndroid.read(table, where, arguments, limit);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        limit(1);
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}
