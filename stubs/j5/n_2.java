// Stands in for androidx.sqlite.db.SupportSQLiteStatement: wraps the statement Room hands out.
package j5;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class n_2 {
    /** The wrapped Room statement; handed back to Room on release. */
    public final SupportSQLiteStatement statement;

    public n_2(SupportSQLiteStatement statement) {
        this.statement = statement;
    }

    public void g0(int index) {
        statement.bindNull(index);
    }

    public void s(int index, String value) {
        statement.bindString(index, value);
    }

    public void M(int index, long value) {
        statement.bindLong(index, value);
    }

    public int z() {
        return statement.executeUpdateDelete();
    }
}
