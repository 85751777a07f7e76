package net.pelnonor.komutta2.iap.ui.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.pelnonor.komutta2.dupo.repository.DupoRepository;
import net.pelnonor.komutta2.main.db.AppDatabase;
import net.pelnonor.komutta2.main.db.DiskExecutor;

/**
 * Lives across configuration changes and passes dupo purchases to DupoRepository, which is built
 * on AppDatabase and a DiskExecutor that runs its tasks one after another, so work queued after a
 * purchase runs once the purchase is stored.
 */
public class RoomIap5ActivityViewModel extends AndroidViewModel {
    private final AppDatabase database;
    private final DupoRepository purchaseHandler;

    public RoomIap5ActivityViewModel(@NonNull Application application) {
        super(application);
        database = AppDatabase.getDatabase(application);
        purchaseHandler = new DupoRepository(serialExecutor, database);
    }

    private final DiskExecutor serialExecutor = new DiskExecutor() {
        private final Executor single = Executors.newSingleThreadExecutor();

        @Override
        public void execute(Runnable runnable) {
            single.execute(runnable);
        }
    };

    /**
     * Stores the purchase as a dupo row; whenStored then runs on the main thread.
     */
    public void purchase(Purchase purchase, final Runnable whenStored) {
        purchaseHandler.scheduleAddDupo(purchase);
        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(whenStored);
            }
        });
    }
}
