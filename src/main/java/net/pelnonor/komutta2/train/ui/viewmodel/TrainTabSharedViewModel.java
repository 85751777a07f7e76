/*
 * Shares a station choice between train tabs through two separate channels. selectStation
 * publishes through LiveData, so observers are told; setValue means it must run on the main
 * thread. setStation only stores a plain value that nobody is notified about. Setting one channel
 * never changes the other.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

public class TrainTabSharedViewModel extends ViewModel {
	private final MutableLiveData<String> selectedStation = new MutableLiveData<>();
	
	private String station;
	
	public LiveData<String> getSelectedStation() {
		return selectedStation;
	}
	
	public void selectStation(String station) {
		selectedStation.setValue(station);
	}
	
	public void setStation(String station) {
		this.station = station;
	}
	
	public String getStation() {
		return station;
	}
}
