/*
 * Gives the news screen a view model that passes each news request straight to NewsRepository and
 * returns that repository's observable Resource of the response.
 */
package net.pelnonor.komutta.main.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;

import net.pelnonor.komutta.main.repository.NewsRepository;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;

public class AppNewsActivityViewModel extends ViewModel {

	public MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq request) {
		return NewsRepository.fetchNews(request);
	}

}
