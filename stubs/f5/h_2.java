// Stands in for androidx.room.EntityInsertionAdapter: d() is its query, g() its bind, h() its insert.
package f5;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class h_2<T> extends EntityInsertionAdapter<T> {
    public h_2(RoomDatabase database) {
        super(database);
    }

    public abstract String d();

    public abstract void g(j5.n_2 statement, T entity);

    public final void h(T entity) {
        insert(entity);
    }

    @Override
    protected final String createQuery() {
        return d();
    }

    @Override
    protected final void bind(SupportSQLiteStatement statement, T entity) {
        g(new j5.n_2(statement), entity);
    }
}
