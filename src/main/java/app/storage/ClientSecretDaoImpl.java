package app.storage;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;

import f5.f_2;
import f5.h_2;
import f5.m_2;
import f5.n_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import database.entity.ClientSecret;

public final class ClientSecretDaoImpl implements ClientSecretDao {
   private final RoomDatabase database;

   private final h_2<ClientSecret> insertionAdapter;

   private final n_2 deleteAdapter;

   public ClientSecretDaoImpl(final RoomDatabase database) {
      this.database = database;
      this.insertionAdapter = new h_2<ClientSecret>(database) {
         @Override
         public String d() {
            return "INSERT OR IGNORE INTO `ClientSecret` (`account_id`,`client_id`,`client_secret`) VALUES (?,?,?)";
         }

         @Override
         public void g(final j5.n_2 statement,
                 final ClientSecret entity) {
            if (entity.getAccountId() == null) {
               statement.g0(1);
            } else {
               statement.s(1, entity.getAccountId());
            }
            if (entity.getClientId() == null) {
               statement.g0(2);
            } else {
               statement.s(2, entity.getClientId());
            }
            if (entity.getClientSecret() == null) {
               statement.g0(3);
            } else {
               statement.s(3, entity.getClientSecret());
            }
         }
      };
      this.deleteAdapter = new n_2(database) {
         @Override
         public String d() {
            return "DELETE FROM ClientSecret";
         }
      };
   }

   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public Object insertClientSecret(final ClientSecret clientSecret,
           final Continuation<? super Unit> continuation) {
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            database.beginTransaction();
            try {
               insertionAdapter.h(clientSecret);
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
      return f_2.b(database, true, new Callable<Unit>() {
         @Override
         public Unit call() throws Exception {
            final j5.n_2 _stmt = deleteAdapter.a();
            database.beginTransaction();
            try {
               _stmt.z();
               database.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               database.endTransaction();
               deleteAdapter.f(_stmt);
            }
         }
      }, continuation);
   }

   @Override
   public Object getClientSecret(final String accountID,
           final Continuation<? super ClientSecret> continuation) {
      final m_2 _statement = m_2.f("SELECT * FROM ClientSecret where account_id = ?", 1);
      int _argIndex = 1;
      if (accountID == null) {
         _statement.g0(_argIndex);
      } else {
         _statement.s(_argIndex, accountID);
      }
      final CancellationSignal _cancellationSignal = h5.c_2.a();
      return f_2.a(database, false, _cancellationSignal, new Callable<ClientSecret>() {
         @Override
         public ClientSecret call() throws Exception {
            final Cursor _cursor = h5.c_2.c(database, _statement, false, null);
            try {
               final int _cursorIndexOfAccountId = h5.b_2.e(_cursor, "account_id");
               final int _cursorIndexOfClientId = h5.b_2.e(_cursor, "client_id");
               final int _cursorIndexOfClientSecret = h5.b_2.e(_cursor, "client_secret");
               final ClientSecret _result;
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
               _statement.m();
            }
         }
      }, continuation);
   }
}
