/*
 * Fetches train news and tracks the newest item date seen. fetchNews hands each request to
 * NewsFetcher and returns its LiveData. updateLatestDate parses each item's date with the
 * formatter and keeps the latest one, which getLatestDate exposes.
 */
package net.pelnonor.komutta2.train.ui.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;
import net.pelnonor.komutta2.train.repository.NewsFetcher;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.LocalDateTime;

public class TrainNewsFragmentViewModel extends ViewModel {
	private final DateTimeFormatter formatter;
	private LocalDateTime latestDate;
	
	public TrainNewsFragmentViewModel() {
		// Dates must match this exact pattern. Any other layout makes LocalDateTime.parse throw a
		// DateTimeParseException, which updateLatestDate passes on to the caller.
		formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Nothing is cached here, so each call goes to NewsFetcher with the request.
	 */
	public MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq newsReq) {
		return NewsFetcher.fetchNews(newsReq);
	}
	
	public DateTimeFormatter getFormatter() {
		return formatter;
	}
	
	/**
	 * Null content is ignored. The first parsed date is always kept; after that a date replaces
	 * latestDate only when date.isAfter(latestDate) holds.
	 */
	public void updateLatestDate(NewsContent newsContent) {
		if (newsContent == null) {
			return;
		}
		// Parsing happens before the comparison, so a badly formatted date throws before
		// latestDate is touched.
		LocalDateTime date = LocalDateTime.parse(newsContent.getDate(), formatter);
		if (latestDate == null) {
			latestDate = date;
		} else if (date.isAfter(latestDate)) {
			latestDate = date;
		}
	}
	
	public LocalDateTime getLatestDate() {
		return latestDate;
	}
}
