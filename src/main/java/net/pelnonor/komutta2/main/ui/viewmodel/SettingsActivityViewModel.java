/*
 * Refreshes the signed-in Firebase user's ID token and sends it, with the feature code from a new
 * DupoCode, in a DupoReq to DupoRepository.consumeDupo2. The returned LiveData gets the
 * repository's result or an error Resource. It follows the same path as
 * ProfileActivityViewModel.loadDupo, but it returns the mutable type and adds the feature code.
 */
package net.pelnonor.komutta2.main.ui.viewmodel;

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
import net.pelnonor.komutta2.dupo.DupoCode;
import net.pelnonor.komutta2.dupo.repository.DupoRepository;

public class SettingsActivityViewModel extends ViewModel {
    public MutableLiveData<Resource<DupoResp>> loadDupo() {
        MutableLiveData<Resource<DupoResp>> liveData = new MutableLiveData<>();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {

            // Passing true forces a fresh token; the listener runs on the main thread, which lets
            // it call setValue.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        String idToken = task.getResult().getToken();
                        DupoCode dupoCode = new DupoCode();
                        DupoReq dupoReq = new DupoReq();
                        dupoReq.setFeatureCode(dupoCode.getCode());
                        dupoReq.setFirebaseIdToken(idToken);

                        DupoRepository.consumeDupo2(dupoReq, liveData);
                    } else {
                        // On failure the Resource holds the exception text and an empty DupoResp,
                        // so observers get an object rather than null.
                        liveData.setValue(Resource.error("Fail getting id token " + task.getException(), new DupoResp()));
                        task.getException().printStackTrace();
                    }
                }
            });
            return liveData;
        }
        liveData.setValue(Resource.error("No User, must login before you can enable this feature",
                new DupoResp()));
        return liveData;
    }
}
