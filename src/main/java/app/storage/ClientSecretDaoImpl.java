/*
 * Stores and reads rows of account id, client id and client secret strings in the ClientSecret
 * table through Room. insertClientSecret and deleteAll each run inside a database transaction on
 * Room's coroutine write path, while getClientSecret runs a cancellable read and maps the first
 * matching row to a ClientSecret. The two prepared statements built in the constructor are shared
 * across calls, so each call acquires and releases them instead of compiling SQL again.
 */
package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import database.entity.ClientSecret;

public final class ClientSecretDaoImpl implements ClientSecretDao {
   private final RoomDatabase database;

   private final EntityInsertionAdapter<ClientSecret> insertionAdapter;

   private final SharedSQLiteStatement deleteAdapter;

   public ClientSecretDaoImpl(final RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<ClientSecret>(database) {
         @Override
         protected String createQuery() {
            // INSERT OR IGNORE means a row that breaks a key or uniqueness constraint leaves the
            // stored row untouched and raises no error; bind maps each null property to SQL NULL
            // at positions 1 to 3, in column order.
            return "INSERT OR IGNORE INTO `ClientSecret` (`account_id`,`client_id`,`client_secret`) VALUES (?,?,?)";
         }

         @Override
         protected void bind(final SupportSQLiteStatement statement,
                 final ClientSecret entity) {
            if (entity.getAccountId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getAccountId());
            }
            if (entity.getClientId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getClientId());
            }
            if (entity.getClientSecret() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getClientSecret());
            }
         }
      };
      this.deleteAdapter = new SharedSQLiteStatement(database) {
         @Override
         protected String createQuery() {
            return "DELETE FROM ClientSecret";
         }
      };
   }

   /**
    * Empty because every column is read and written as a plain string, so no type converters are
    * needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object insertClientSecret(final ClientSecret clientSecret,
           final Continuation<? super Unit> continuation) {
      // Passing true makes Room run the callable as a write transaction on its coroutine
      // dispatcher; the returned Object is Unit or the coroutine suspension marker, following
      // Kotlin's suspend convention.
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               insertionAdapter.insert(clientSecret);
               // endTransaction in the finally block commits only if this line was reached; if
               // insert throws, the transaction rolls back and the exception reaches the caller's
               // coroutine.
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object deleteAll(final Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // Acquired before the transaction and released only after endTransaction, so the
            // shared statement is handed back even when the delete fails.
            final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAdapter.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object getClientSecret(final String accountID,
           final Continuation<? super ClientSecret> continuation) {
      // Acquired and bound outside the callable and released in its finally block after the cursor
      // closes, so it returns to Room's pool once per call.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ClientSecret where account_id = ?", 1);
      int _argIndex = 1;
      // A null accountID is bound as SQL NULL, and account_id = NULL is never true in SQL, so such
      // a call returns null.
      if (accountID == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, accountID);
      }
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<ClientSecret>() {
         @Override
         public ClientSecret call() throws Exception {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               // Columns are looked up by name, so the mapping does not depend on the column order
               // of SELECT *; a missing column throws.
               final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
               final int _cursorIndexOfClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "client_id");
               final int _cursorIndexOfClientSecret = CursorUtil.getColumnIndexOrThrow(_cursor, "client_secret");
               final ClientSecret _result;
               // Only the first matching row is mapped and any further rows are ignored; with no
               // match the result is null.
               if (_cursor.moveToFirst()) {
                  final String _tmpAccountId;
                  if (_cursor.isNull(_cursorIndexOfAccountId)) {
                     _tmpAccountId = null;
                  } else {
                     _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
                  }
                  final String _tmpClientId;
                  if (_cursor.isNull(_cursorIndexOfClientId)) {
                     _tmpClientId = null;
                  } else {
                     _tmpClientId = _cursor.getString(_cursorIndexOfClientId);
                  }
                  final String _tmpClientSecret;
                  if (_cursor.isNull(_cursorIndexOfClientSecret)) {
                     _tmpClientSecret = null;
                  } else {
                     _tmpClientSecret = _cursor.getString(_cursorIndexOfClientSecret);
                  }
                  _result = new ClientSecret(_tmpAccountId,_tmpClientId,_tmpClientSecret);
               } else {
                  _result = null;
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, continuation);
   }
}
