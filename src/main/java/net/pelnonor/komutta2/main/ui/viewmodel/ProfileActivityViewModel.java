/*
 * Asks the signed-in Firebase user for a freshly refreshed ID token and sends it in a DupoReq to
 * DupoRepository.addDupo. The caller gets a LiveData that carries either the repository's outcome
 * or an error Resource. Each call returns a new LiveData, which stays empty until the token
 * callback or the no-user branch sets it.
 */
package net.pelnonor.komutta2.main.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import net.pelnonor.komutta.dupo.model.DupoReq;
import net.pelnonor.komutta.dupo.model.DupoResp;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;

public class ProfileActivityViewModel extends ViewModel {
    public LiveData<Resource<DupoResp>> loadDupo() {
        MutableLiveData<Resource<DupoResp>> liveData = new MutableLiveData<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {

            // Passing true forces a token refresh instead of using a cached one; the listener has
            // no executor, so it runs on the main thread, where setValue is allowed.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        DupoReq dupoReq = new DupoReq();
                        dupoReq.setFirebaseIdToken(idToken);

                        // The same liveData is handed on, so whatever the repository sets reaches
                        // whoever observes the returned object.
                        DupoRepository.addDupo(dupoReq, liveData);
                    } else {
                        liveData.setValue(Resource.error("Fail getting id token " + task.getException(), new DupoResp()));
                        task.getException().printStackTrace();
                    }
                }
            });
            return liveData;
        }
        // With no user the error is set before returning, so an observer receives it as soon as it
        // subscribes.
        liveData.setValue(Resource.error("No User, must login before you can enable this feature",
                new DupoResp()));
        return liveData;
    }
}
