package net.pelnonor.komutta2.iap.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import net.pelnonor.komutta2.dupo.repository.DupoRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

/**
 * Lives across configuration changes and passes dupo purchases to DupoRepository, which is built
 * on AppDatabase and a DiskExecutor.
 */
public class RoomIap5ActivityViewModel extends AndroidViewModel {
    private final AppDatabase database;
    private final DupoRepository purchaseHandler;

    public RoomIap5ActivityViewModel(@NonNull Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        purchaseHandler = new DupoRepository(new DiskExecutor(), database);
    }

    public void purchase(Purchase purchase) {
        purchaseHandler.scheduleAddDupo(purchase);
    }
}
