// Stand-in for LitePal 3.x (org.litepal): the static entry points of the ORM over Android's SQLite.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.EntityTable;
import org.litepal.crud.LitePalSupport;
import org.litepal.crud.async.FindMultiExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only these static calls exist here, whereas LitePal also offers count, update and aggregate
 * queries.
 */
public class LitePal {
    private LitePal() {}

    public static void initialize(Context context) {
        EntityTable.init(context);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return where().findFirst(modelClass);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = EntityTable.of(modelClass).query(modelClass, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        return where("id = ?", String.valueOf(id)).findFirst(modelClass);
    }

    /** All rows in id order, or only those with the given ids. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) return where().find(modelClass);
        List<T> out = new ArrayList<>();
        for (long id : ids) {
            T t = find(modelClass, id);
            if (t != null) out.add(t);
        }
        return out;
    }

    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> modelClass, long... ids) {
        return new FindMultiExecutor<>(() -> findAll(modelClass, ids));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return EntityTable.of(modelClass).delete(conditions);
    }

    public static UpdateOrDeleteExecutor deleteAllAsync(Class<?> modelClass, String... conditions) {
        return new UpdateOrDeleteExecutor(() -> deleteAll(modelClass, conditions));
    }

    /** Saves every entity in one transaction; false (and nothing kept) when one fails. */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        SQLiteDatabase db = EntityTable.db();
        db.beginTransaction();
        try {
            for (T t : collection) t.saveThrows();
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            db.endTransaction();
        }
    }
}
