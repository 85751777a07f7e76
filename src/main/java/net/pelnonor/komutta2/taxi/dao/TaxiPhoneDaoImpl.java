/*
 * Implements TaxiPhoneDao over a Room database for the taxi_phone table, where each row links one
 * phone number to a taxi through taxi_id. Inserts bind a TaxiRecord into an INSERT OR REPLACE
 * statement inside a transaction and return the row id. getPhonesForTaxi joins taxi_phone with
 * taxi and yields LiveData of TaxiDetail values carrying the taxi's id and name with each phone.
 * That live data recomputes whenever either table changes, and its pooled query is released when
 * the wrapper is finalized.
 */
package net.pelnonor.komutta2.taxi.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.summary.TaxiRecord;

public class TaxiPhoneDaoImpl extends TaxiPhoneDao {

  private final RoomDatabase database;
  private final EntityInsertionAdapter insertionAdapter;
  private final EntityDeletionOrUpdateAdapter deletionAdapter;
  private final EntityDeletionOrUpdateAdapter updateAdapter;


  private final SharedSQLiteStatement clearStatement;

  public TaxiPhoneDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<TaxiRecord>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL for an id of 0, and OR REPLACE lets an existing id overwrite its
        // row. taxi_id is written exactly as given.
        return "INSERT OR REPLACE INTO `taxi_phone`(`id`,`taxi_id`,`phone`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, TaxiRecord entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTaxiId());
        if (entity.getPhone() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getPhone());
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<TaxiRecord>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `taxi_phone` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiRecord value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<TaxiRecord>(database) {
      @Override
      public String createQuery() {
        // The id is bound both as the new value and as the WHERE key, so the row keeps its id.
        return "UPDATE OR ABORT `taxi_phone` SET `id` = ?,`taxi_id` = ?,`phone` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TaxiRecord value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTaxiId());
        if (value.getPhone() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone());
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM taxi_phone";
      }
    };
  }

  @Override
  public long insert(TaxiRecord taxiPhone) {
    // If insertAndReturnId throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back. Otherwise the method returns the row id, or -1 on a failed insert.
    this.database.beginTransaction();
    long rValue;
    try {
      rValue = this.insertionAdapter.insertAndReturnId(taxiPhone);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
    return rValue;
  }

  @Override
  public LiveData<List<TaxiDetail>> getPhonesForTaxi(int taxiId) {
    // Each phone row of the taxi becomes one result row, and the inner join drops phones whose
    // taxi_id has no taxi row. Columns are aliased to taxiId, name and phone, the names read back
    // below. For example, taxi 3 with two numbers gives two rows, both carrying taxi 3's name.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT t.id AS taxiId, t.name AS name, tp.phone as phone  FROM " +
        "taxi_phone tp INNER JOIN taxi t ON t.id = tp.taxi_id WHERE taxi_id = ?", 1);
    statement.bindLong(1, taxiId);
    return new ComputableLiveData<List<TaxiDetail>> (){
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<TaxiDetail> compute() {
        // Re-run the query whenever either joined table changes.
        if (_observer == null) {
          // Both tables are observed because renaming a taxi or changing its phones alters the
          // joined result.
          _observer = new InvalidationTracker.Observer("taxi_phone","taxi") {
            @Override
            public void onInvalidated(Set<String> set) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(_observer);
        }
        Cursor _cursor = database.query(statement);
        try {
          final int _cursorIndexOfTaxiId = _cursor.getColumnIndexOrThrow("taxiId");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPhone = _cursor.getColumnIndexOrThrow("phone");
          // A taxi with no phones yields an empty list, not null.
          final List<TaxiDetail> _result = new ArrayList<TaxiDetail>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TaxiDetail _item;
            _item = new TaxiDetail();
            // id receives the taxi's id, not the phone row's id, so every entry for one taxi has
            // the same id.
            _item.id = _cursor.getLong(_cursorIndexOfTaxiId);
            _item.name = _cursor.getString(_cursorIndexOfName);
            _item.phone = _cursor.getString(_cursorIndexOfPhone);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // This runs only when the wrapper is garbage collected, so the bound query stays usable
        // for every recompute until then.
        statement.release();
      }
    }.getLiveData();
  }
}
