// Stands in for androidx.room.EntityDeletionOrUpdateAdapter: d() is its query.
package f5;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class g_2<T> extends EntityDeletionOrUpdateAdapter<T> {
    public g_2(RoomDatabase database) {
        super(database);
    }

    public abstract String d();

    @Override
    protected final String createQuery() {
        return d();
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, T entity) {
        // The callers give no binder, so handle() is never used through this adapter.
        throw new UnsupportedOperationException("no entity binder");
    }
}
