package net.pelnonor.komutta2.train.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.train.repository.NewsFetcher;

import org.b.a.b.b;
import org.b.a.g;

/**
 * Fetches news and tracks a latest date parsed from the news items.
 */
public class TrainNewsFragmentViewModel extends ViewModel {
	private final b formatter;
	private g latestDate;
	
	public TrainNewsFragmentViewModel() {
		// News dates must follow this pattern to be parsed in updateLatestDate.
		formatter = b.a("yyyy-MM-dd HH:mm:ss");
	}
	
	public MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq newsReq) {
		return NewsFetcher.fetchNews(newsReq);
	}
	
	public b getFormatter() {
		return formatter;
	}
	
	/**
	 * Null content is ignored. The first parsed date is always kept; after that a date replaces
	 * latestDate only when date.b(latestDate) holds.
	 */
	public void updateLatestDate(NewsContent newsContent) {
		if (newsContent == null) {
			return;
		}
		g date = g.a(newsContent.getDate(), formatter);
		if (latestDate == null) {
			latestDate = date;
		} else if (date.b(latestDate)) {
			latestDate = date;
		}
	}
	
	public g getLatestDate() {
		return latestDate;
	}
}
