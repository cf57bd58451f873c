// Stands in for androidx.room.SharedSQLiteStatement: d() is its query, a() acquire, f() release.
package f5;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public abstract class n_2 extends SharedSQLiteStatement {
    public n_2(RoomDatabase database) {
        super(database);
    }

    public abstract String d();

    @Override
    protected final String createQuery() {
        return d();
    }

    public j5.n_2 a() {
        return new j5.n_2(acquire());
    }

    public void f(j5.n_2 statement) {
        // Room frees its cached statement only when given that same instance, not the wrapper.
        release(statement.statement);
    }
}
