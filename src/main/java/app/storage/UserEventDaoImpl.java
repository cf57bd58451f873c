package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import f5.f_2;
import f5.g_2;
import f5.h_2;
import f5.m_2;
import f5.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import database.entity.UserEvent;

public final class UserEventDaoImpl implements UserEventDao {
   private final RoomDatabase database;

   private final h_2<UserEvent> insertionAdapter;

   private final g_2<UserEvent> deleteAdapter;

   private final n_2 updateRequestIdAdapter;

   private final n_2 deleteAllAdapter;

   private final n_2 deleteByIdAdapter;

   private final n_2 deleteByRequestIdAdapter;

   public UserEventDaoImpl(final RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new h_2<UserEvent>(database) {
         @Override
         public String d() {
            return "INSERT OR IGNORE INTO `UserEvent` (`event_id`,`request_id`,`cuid`,`event_category`,`event_name`,`event_data`,`created_at`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         public void g(final j5.n_2 statement,
                 final UserEvent entity) {
            if (entity.getEventId() == null) {
               statement.g0(1);
            } else {
               statement.s(1, entity.getEventId());
            }
            if (entity.getRequestId() == null) {
               statement.g0(2);
            } else {
               statement.s(2, entity.getRequestId());
            }
            if (entity.getCuid() == null) {
               statement.g0(3);
            } else {
               statement.s(3, entity.getCuid());
            }
            if (entity.getEventCategory() == null) {
               statement.g0(4);
            } else {
               statement.s(4, entity.getEventCategory());
            }
            if (entity.getEventName() == null) {
               statement.g0(5);
            } else {
               statement.s(5, entity.getEventName());
            }
            if (entity.getEventData() == null) {
               statement.g0(6);
            } else {
               statement.s(6, entity.getEventData());
            }
            if (entity.getCreatedAt() == null) {
               statement.g0(7);
            } else {
               statement.s(7, entity.getCreatedAt());
            }
         }
      };
      this.deleteAdapter = new g_2<UserEvent>(database) {
         @Override
         public String d() {
            return "DELETE FROM `UserEvent` WHERE `event_id` = ?";
         }
      };
      this.updateRequestIdAdapter = new n_2(database) {
         @Override
         public String d() {
            return "UPDATE UserEvent SET request_id=? WHERE event_id = ?";
         }
      };
      this.deleteAllAdapter = new n_2(database) {
         @Override
         public String d() {
            return "DELETE FROM UserEvent";
         }
      };
      this.deleteByIdAdapter = new n_2(database) {
         @Override
         public String d() {
            return "DELETE FROM UserEvent WHERE event_id = ?";
         }
      };
      this.deleteByRequestIdAdapter = new n_2(database) {
         @Override
         public String d() {
            return "DELETE FROM UserEvent WHERE request_id = ?";
         }
      };
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object deleteAll(final Continuation<? super Unit> continuation) {
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final j5.n_2 _stmt = deleteAllAdapter.a();
            database.beginTransaction();
            try {
               _stmt.z();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAllAdapter.f(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object insertEvent(final UserEvent userEvent,
           final Continuation<? super Unit> continuation) {
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               insertionAdapter.h(userEvent);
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
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final j5.n_2 _stmt = updateRequestIdAdapter.a();
            int _argIndex = 1;
            if (requestId == null) {
               _stmt.g0(_argIndex);
            } else {
               _stmt.s(_argIndex, requestId);
            }
            _argIndex = 2;
            if (eventId == null) {
               _stmt.g0(_argIndex);
            } else {
               _stmt.s(_argIndex, eventId);
            }
            database.beginTransaction();
            try {
               _stmt.z();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               updateRequestIdAdapter.f(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object deleteEvent(final String eventId, final Continuation<? super Unit> continuation) {
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final j5.n_2 _stmt = deleteByIdAdapter.a();
            int _argIndex = 1;
            if (eventId == null) {
               _stmt.g0(_argIndex);
            } else {
               _stmt.s(_argIndex, eventId);
            }
            database.beginTransaction();
            try {
               _stmt.z();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteByIdAdapter.f(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object getEventsByRequestId(final String requestId,
           final Continuation<? super List<UserEvent>> continuation) {
      final m_2 _statement = m_2.f("SELECT * FROM UserEvent WHERE request_id = ? ORDER BY created_at ASC", 1);
      int _argIndex = 1;
      if (requestId == null) {
         _statement.g0(_argIndex);
      } else {
         _statement.s(_argIndex, requestId);
      }
      final CancellationSignal _cancellationSignal = h5.c_2.a();
      return f_2.a(database, false, _cancellationSignal, new Callable<List<UserEvent>>() {
         @Override
         public List<UserEvent> call() throws Exception {
            final Cursor _cursor = h5.c_2.c(database, _statement, false, null);
            try {
               final int _cursorIndexOfEventId = h5.b_2.e(_cursor, "event_id");
               final int _cursorIndexOfRequestId = h5.b_2.e(_cursor, "request_id");
               final int _cursorIndexOfCuid = h5.b_2.e(_cursor, "cuid");
               final int _cursorIndexOfEventCategory = h5.b_2.e(_cursor, "event_category");
               final int _cursorIndexOfEventName = h5.b_2.e(_cursor, "event_name");
               final int _cursorIndexOfEventData = h5.b_2.e(_cursor, "event_data");
               final int _cursorIndexOfCreatedAt = h5.b_2.e(_cursor, "created_at");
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
               _cursor.close();
               _statement.m();
            }
         }
      }, continuation);
   }

   @Override
   public Object getFirstEvents(final int limit,
           final Continuation<? super List<UserEvent>> continuation) {
      final m_2 _statement = m_2.f("SELECT * FROM UserEvent ORDER BY created_at ASC LIMIT ?", 1);
      int _argIndex = 1;
      _statement.M(_argIndex, limit);
      final CancellationSignal _cancellationSignal = h5.c_2.a();
      return f_2.a(database, false, _cancellationSignal, new Callable<List<UserEvent>>() {
         @Override
         public List<UserEvent> call() throws Exception {
            final Cursor _cursor = h5.c_2.c(database, _statement, false, null);
            try {
               final int _cursorIndexOfEventId = h5.b_2.e(_cursor, "event_id");
               final int _cursorIndexOfRequestId = h5.b_2.e(_cursor, "request_id");
               final int _cursorIndexOfCuid = h5.b_2.e(_cursor, "cuid");
               final int _cursorIndexOfEventCategory = h5.b_2.e(_cursor, "event_category");
               final int _cursorIndexOfEventName = h5.b_2.e(_cursor, "event_name");
               final int _cursorIndexOfEventData = h5.b_2.e(_cursor, "event_data");
               final int _cursorIndexOfCreatedAt = h5.b_2.e(_cursor, "created_at");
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
               _cursor.close();
               _statement.m();
            }
         }
      }, continuation);
   }
}
