/*
 * Lets the news screen fetch news through the busway repository and tracks the newest date seen
 * among news items. Dates are parsed with one fixed pattern, shared with callers through
 * getFormatter, and latestDate only ever moves forward.
 */
package net.pelnonor.komutta.busway.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import net.pelnonor.komutta.busway.repository.BuswayRepository;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.LocalDateTime;

public class BWNewsFragmentViewModel extends ViewModel {

    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private LocalDateTime latestDate;

    public MutableLiveData<Resource<NewsResp>> fetchNews(NewsReq request) {
        return BuswayRepository.fetchNews(request);
    }

    public DateTimeFormatter getFormatter() {
        return formatter;
    }

    /**
     * Null content is ignored. The first parsed date is always kept. Later dates replace it only
     * when contentDate is after latestDate.
     */
    public void updateLatestDate(NewsContent newsContent) {
        if (null != newsContent) {
            // A date string that does not match the yyyy-MM-dd HH:mm:ss pattern makes parse throw
            // DateTimeParseException, which is not caught here.
            LocalDateTime contentDate = LocalDateTime.parse(newsContent.getDate(), formatter);
            if (null == latestDate || contentDate.isAfter(latestDate)) {
                latestDate = contentDate;
            }
        }
    }

    /**
     * Null until the first non-null content is passed to updateLatestDate.
     */
    public LocalDateTime getLatestDate() {
        return latestDate;
    }
}
