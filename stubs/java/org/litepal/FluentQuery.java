// Stand-in for LitePal 3.x (org.litepal): a query with where conditions ("col = ?", args...).
package org.litepal;

import org.litepal.crud.EntityTable;

import java.util.List;

/**
 * LitePal's query also chains select, order and limit, which this stub lacks.
 */
public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return EntityTable.of(modelClass).query(modelClass, conditions, "id", null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = EntityTable.of(modelClass).query(modelClass, conditions, "id", "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
