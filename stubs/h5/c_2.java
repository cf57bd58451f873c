// Stands in for androidx.room.util.DBUtil: a() createCancellationSignal, c() query.
package h5;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;

import f5.m_2;

public final class c_2 {
    private c_2() {
    }

    public static CancellationSignal a() {
        return DBUtil.createCancellationSignal();
    }

    public static Cursor c(RoomDatabase db, m_2 query, boolean maybeCopy, CancellationSignal signal) {
        return DBUtil.query(db, query.query, maybeCopy, signal);
    }
}
