// Stand-in for LitePal 3.x (org.litepal): base class of entities stored as rows of their own table.
package org.litepal.crud;

import org.litepal.crud.async.SaveExecutor;
import org.litepal.crud.async.UpdateOrDeleteExecutor;

public class LitePalSupport {
    /** Row id in the entity's table; 0 while unsaved. */
    protected long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the entity, or updates its row when it is already saved. False when that fails. */
    public boolean save() {
        try {
            saveThrows();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public void saveThrows() {
        EntityTable.of(getClass()).save(this);
    }

    /** Without conditions the same as save(); with them, updates the matching rows or inserts when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        try {
            return EntityTable.of(getClass()).update(this, conditions) > 0 || save();
        } catch (RuntimeException e) {
            return false;
        }
    }

    public SaveExecutor saveAsync() {
        return new SaveExecutor(this::save);
    }

    public SaveExecutor saveOrUpdateAsync(String... conditions) {
        return new SaveExecutor(() -> saveOrUpdate(conditions));
    }

    /** Deletes the entity's row; it becomes unsaved. */
    public int delete() {
        if (!isSaved()) return 0;
        int n = EntityTable.of(getClass()).delete(new String[]{"id = ?", String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    public UpdateOrDeleteExecutor deleteAsync() {
        return new UpdateOrDeleteExecutor(this::delete);
    }
}
