/*
 * Declares access to taxi phone rows: insertion through Insertable, and, as LiveData, one taxi's
 * phones together with its name.
 */
package net.pelnonor.komutta2.taxi.dao;

import android.arch.lifecycle.LiveData;

import java.util.List;

import net.pelnonor.komutta2.main.db.dao.Insertable;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;
import net.pelnonor.komutta2.taxi.summary.TaxiRecord;

public abstract class TaxiPhoneDao implements Insertable<TaxiRecord> {

  public abstract LiveData<List<TaxiDetail>> getPhonesForTaxi(int taxiId);

}
