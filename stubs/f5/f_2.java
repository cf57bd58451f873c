// Stands in for androidx.room.CoroutinesRoom: hands on to CoroutinesRoom.execute.
package f5;

import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class f_2 {
    private f_2() {
    }

    public static <R> Object a(RoomDatabase db, boolean inTransaction, CancellationSignal cancellationSignal,
            Callable<R> callable, Continuation<? super R> continuation) {
        return CoroutinesRoom.execute(db, inTransaction, cancellationSignal, callable, continuation);
    }

    public static <R> Object b(RoomDatabase db, boolean inTransaction, Callable<R> callable,
            Continuation<? super R> continuation) {
        return CoroutinesRoom.execute(db, inTransaction, callable, continuation);
    }
}
