// Stands in for androidx.room.RoomSQLiteQuery (final, so wrapped): f() acquire, m() release.
package f5;

import androidx.room.RoomSQLiteQuery;

public final class m_2 {
    /** The wrapped pooled query; passed to Room when the query runs. */
    public final RoomSQLiteQuery query;

    private m_2(RoomSQLiteQuery query) {
        this.query = query;
    }

    public static m_2 f(String sql, int argCount) {
        return new m_2(RoomSQLiteQuery.acquire(sql, argCount));
    }

    public void g0(int index) {
        query.bindNull(index);
    }

    public void s(int index, String value) {
        query.bindString(index, value);
    }

    public void M(int index, long value) {
        query.bindLong(index, value);
    }

    public void m() {
        query.release();
    }
}
