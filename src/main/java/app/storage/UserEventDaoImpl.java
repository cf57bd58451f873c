/*
 * Persists user events in the UserEvent table through Room and reads them back oldest first; each
 * row holds seven string columns, from event and request ids to category, name, data and
 * created_at. Every write method runs its statement inside a transaction on Room's coroutine write
 * path, reusing prepared statements built once in the constructor that are acquired per call and
 * released in a finally block. The two read methods bind their argument, run a cancellable query
 * and map every cursor row into a UserEvent in created_at order. updateRequestId sets the
 * request_id that getEventsByRequestId later filters on.
 */
package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import database.entity.UserEvent;

public final class UserEventDaoImpl implements UserEventDao {
   private final RoomDatabase database;

   private final EntityInsertionAdapter<UserEvent> insertionAdapter;

   private final EntityDeletionOrUpdateAdapter<UserEvent> deleteAdapter;

   private final SharedSQLiteStatement updateRequestIdAdapter;

   private final SharedSQLiteStatement deleteAllAdapter;

   private final SharedSQLiteStatement deleteByIdAdapter;

   private final SharedSQLiteStatement deleteByRequestIdAdapter;

   public UserEventDaoImpl(final RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new EntityInsertionAdapter<UserEvent>(database) {
         @Override
         protected String createQuery() {
            // INSERT OR IGNORE skips a row whose values violate a key or uniqueness constraint
            // without raising, so a conflicting insert keeps the stored row and reports nothing.
            return "INSERT OR IGNORE INTO `UserEvent` (`event_id`,`request_id`,`cuid`,`event_category`,`event_name`,`event_data`,`created_at`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(final SupportSQLiteStatement statement,
                 final UserEvent entity) {
            // Placeholders 1 to 7 follow the column list above; a null property is bound as SQL
            // NULL rather than skipped, so later positions never shift.
            if (entity.getEventId() == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.getEventId());
            }
            if (entity.getRequestId() == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.getRequestId());
            }
            if (entity.getCuid() == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.getCuid());
            }
            if (entity.getEventCategory() == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.getEventCategory());
            }
            if (entity.getEventName() == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.getEventName());
            }
            if (entity.getEventData() == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.getEventData());
            }
            if (entity.getCreatedAt() == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.getCreatedAt());
            }
         }
      };
      this.deleteAdapter = new EntityDeletionOrUpdateAdapter<UserEvent>(database) {
         @Override
         protected String createQuery() {
            // Removes the single row whose event_id matches the given entity; only the event id is
            // bound and the other properties play no part.
            return "DELETE FROM `UserEvent` WHERE `event_id` = ?";
         }

         @Override
         protected void bind(final SupportSQLiteStatement statement,
                 final UserEvent entity) {
            statement.bindString(1, entity.getEventId());
         }
      };
      this.updateRequestIdAdapter = new SharedSQLiteStatement(database) {
         @Override
         protected String createQuery() {
            // Parameter 1 is the new request_id and parameter 2 selects the row by event_id;
            // updateRequestId binds them in that order.
            return "UPDATE UserEvent SET request_id=? WHERE event_id = ?";
         }
      };
      this.deleteAllAdapter = new SharedSQLiteStatement(database) {
         @Override
         protected String createQuery() {
            return "DELETE FROM UserEvent";
         }
      };
      this.deleteByIdAdapter = new SharedSQLiteStatement(database) {
         @Override
         protected String createQuery() {
            // Deletes by event id without needing a UserEvent instance, as deleteEvent does.
            return "DELETE FROM UserEvent WHERE event_id = ?";
         }
      };
      this.deleteByRequestIdAdapter = new SharedSQLiteStatement(database) {
         @Override
         protected String createQuery() {
            // Removes every event that shares the bound request_id, which can be many rows at
            // once.
            return "DELETE FROM UserEvent WHERE request_id = ?";
         }
      };
   }

   /**
    * Empty because all columns are mapped as plain strings, so no type converters are needed.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object deleteAll(final Continuation<? super Unit> continuation) {
      // true makes Room run the callable as a write transaction on its coroutine dispatcher; the
      // returned Object is Unit or the coroutine suspension marker.
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // Acquired before beginTransaction and released after endTransaction in the finally
            // block, so the shared statement goes back to Room even when the delete throws.
            final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the
               // deletion back.
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAllAdapter.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object insertEvent(final UserEvent userEvent,
           final Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               // A row that collides with an existing key is dropped by the conflict-ignoring
               // insert, and the call still completes normally.
               insertionAdapter.insert(userEvent);
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
            }
         }
      }, continuation);
   }

   @Override
   public Object updateRequestId(final String requestId, final String eventId,
           final Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final SupportSQLiteStatement _stmt = updateRequestIdAdapter.acquire();
            // Arguments are bound before the transaction starts; a null requestId writes SQL NULL
            // into request_id, while a null eventId matches no row because event_id = NULL is
            // never true.
            int _argIndex = 1;
            if (requestId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, requestId);
            }
            _argIndex = 2;
            if (eventId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, eventId);
            }
            database.beginTransaction();
            try {
               // Zero matching rows is not an error: the update changes nothing and the
               // transaction still commits.
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               updateRequestIdAdapter.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object deleteEvent(final String eventId, final Continuation<? super Unit> continuation) {
      return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            // Uses the shared by-id statement rather than the entity delete adapter, so only the
            // id string is required.
            final SupportSQLiteStatement _stmt = deleteByIdAdapter.acquire();
            int _argIndex = 1;
            // A null eventId deletes nothing, since a comparison with NULL is never true in SQL.
            if (eventId == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindString(_argIndex, eventId);
            }
            database.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteByIdAdapter.release(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object getEventsByRequestId(final String requestId,
           final Continuation<? super List<UserEvent>> continuation) {
      // created_at is sorted as text, so the rows are in time order only when stored timestamps
      // sort the same way as strings, such as fixed-width year-first values.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEvent WHERE request_id = ? ORDER BY created_at ASC", 1);
      int _argIndex = 1;
      // A null requestId is bound as SQL NULL and therefore yields an empty list, since request_id
      // = NULL matches no row.
      if (requestId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, requestId);
      }
      // Cancelling the calling coroutine fires this signal and aborts the running query.
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<UserEvent>>() {
         @Override
         public List<UserEvent> call() throws Exception {
            // The statement was acquired outside this callable and is released in the finally
            // below, after the cursor is closed.
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               // Indexes are resolved by column name once per query, so the mapping does not
               // depend on the column order of SELECT *; a missing column throws.
               final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
               final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
               final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
               final int _cursorIndexOfEventCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "event_category");
               final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
               final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
               final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
               // Presized to the cursor's row count; no matching rows yields an empty list, never
               // null.
               final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
               // Each row becomes one UserEvent with null columns kept as null properties,
               // appended in the cursor's created_at order.
               while (_cursor.moveToNext()) {
                  final UserEvent _item;
                  final String _tmpEventId;
                  if (_cursor.isNull(_cursorIndexOfEventId)) {
                     _tmpEventId = null;
                  } else {
                     _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                  }
                  final String _tmpRequestId;
                  if (_cursor.isNull(_cursorIndexOfRequestId)) {
                     _tmpRequestId = null;
                  } else {
                     _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
                  }
                  final String _tmpCuid;
                  if (_cursor.isNull(_cursorIndexOfCuid)) {
                     _tmpCuid = null;
                  } else {
                     _tmpCuid = _cursor.getString(_cursorIndexOfCuid);
                  }
                  final String _tmpEventCategory;
                  if (_cursor.isNull(_cursorIndexOfEventCategory)) {
                     _tmpEventCategory = null;
                  } else {
                     _tmpEventCategory = _cursor.getString(_cursorIndexOfEventCategory);
                  }
                  final String _tmpEventName;
                  if (_cursor.isNull(_cursorIndexOfEventName)) {
                     _tmpEventName = null;
                  } else {
                     _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
                  }
                  final String _tmpEventData;
                  if (_cursor.isNull(_cursorIndexOfEventData)) {
                     _tmpEventData = null;
                  } else {
                     _tmpEventData = _cursor.getString(_cursorIndexOfEventData);
                  }
                  final String _tmpCreatedAt;
                  if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                     _tmpCreatedAt = null;
                  } else {
                     _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                  }
                  _item = new UserEvent(_tmpEventId,_tmpRequestId,_tmpCuid,_tmpEventCategory,_tmpEventName,_tmpEventData,_tmpCreatedAt);
                  _result.add(_item);
               }
               return _result;
            } finally {
               _cursor.close();
               _statement.release();
            }
         }
      }, continuation);
   }

   @Override
   public Object getFirstEvents(final int limit,
           final Continuation<? super List<UserEvent>> continuation) {
      // Returns at most limit of the oldest events by created_at string order; SQLite treats a
      // negative limit as no upper bound, and a limit of 0 gives an empty list.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UserEvent ORDER BY created_at ASC LIMIT ?", 1);
      int _argIndex = 1;
      // bindLong is the integer binding, so the int limit is widened to a long.
      _statement.bindLong(_argIndex, limit);
      final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
      return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<UserEvent>>() {
         @Override
         public List<UserEvent> call() throws Exception {
            final Cursor _cursor = DBUtil.query(database, _statement, false, null);
            try {
               // Same by-name column mapping as getEventsByRequestId; a table lacking one of these
               // columns makes the call throw.
               final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
               final int _cursorIndexOfRequestId = CursorUtil.getColumnIndexOrThrow(_cursor, "request_id");
               final int _cursorIndexOfCuid = CursorUtil.getColumnIndexOrThrow(_cursor, "cuid");
               final int _cursorIndexOfEventCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "event_category");
               final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "event_name");
               final int _cursorIndexOfEventData = CursorUtil.getColumnIndexOrThrow(_cursor, "event_data");
               final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
               // With limit 3 and five stored events, the cursor holds the three with the smallest
               // created_at strings and this list ends with size 3.
               final List<UserEvent> _result = new ArrayList<UserEvent>(_cursor.getCount());
               while (_cursor.moveToNext()) {
                  final UserEvent _item;
                  final String _tmpEventId;
                  if (_cursor.isNull(_cursorIndexOfEventId)) {
                     _tmpEventId = null;
                  } else {
                     _tmpEventId = _cursor.getString(_cursorIndexOfEventId);
                  }
                  final String _tmpRequestId;
                  if (_cursor.isNull(_cursorIndexOfRequestId)) {
                     _tmpRequestId = null;
                  } else {
                     _tmpRequestId = _cursor.getString(_cursorIndexOfRequestId);
                  }
                  final String _tmpCuid;
                  if (_cursor.isNull(_cursorIndexOfCuid)) {
                     _tmpCuid = null;
                  } else {
                     _tmpCuid = _cursor.getString(_cursorIndexOfCuid);
                  }
                  final String _tmpEventCategory;
                  if (_cursor.isNull(_cursorIndexOfEventCategory)) {
                     _tmpEventCategory = null;
                  } else {
                     _tmpEventCategory = _cursor.getString(_cursorIndexOfEventCategory);
                  }
                  final String _tmpEventName;
                  if (_cursor.isNull(_cursorIndexOfEventName)) {
                     _tmpEventName = null;
                  } else {
                     _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
                  }
                  final String _tmpEventData;
                  if (_cursor.isNull(_cursorIndexOfEventData)) {
                     _tmpEventData = null;
                  } else {
                     _tmpEventData = _cursor.getString(_cursorIndexOfEventData);
                  }
                  final String _tmpCreatedAt;
                  if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                     _tmpCreatedAt = null;
                  } else {
                     _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
                  }
                  _item = new UserEvent(_tmpEventId,_tmpRequestId,_tmpCuid,_tmpEventCategory,_tmpEventName,_tmpEventData,_tmpCreatedAt);
                  _result.add(_item);
               }
               return _result;
            } finally {
               // The cursor closes before the statement is released, and both happen whether
               // mapping succeeds or throws.
               _cursor.close();
               _statement.release();
            }
         }
      }, continuation);
   }
}
