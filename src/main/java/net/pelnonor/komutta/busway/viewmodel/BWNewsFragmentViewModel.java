package net.pelnonor.komutta.busway.viewmodel;

import android.arch.lifecycle.o;
import android.arch.lifecycle.u;

import net.pelnonor.komutta.busway.repository.BuswayRepository;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;

import org.b.a.b.b;
import org.b.a.g;

public class BWNewsFragmentViewModel extends u {

    /**
     * News dates must match this pattern. getFormatter exposes this same instance so parsing and
     * display use one format.
     */
    private final b formatter = b.a("yyyy-MM-dd HH:mm:ss");
    private g latestDate;

    public o<Resource<NewsResp>> fetchNews(NewsReq request) {
        return BuswayRepository.fetchNews(request);
    }

    public b getFormatter() {
        return formatter;
    }

    /**
     * Null content is ignored. The first parsed date is always kept. Later dates replace it only
     * when contentDate.b(latestDate) is true.
     */
    public void updateLatestDate(NewsContent newsContent) {
        if (null != newsContent) {
            g contentDate = g.a(newsContent.getDate(), formatter);
            if (null == latestDate || contentDate.b(latestDate)) {
                latestDate = contentDate;
            }
        }
    }

    public g getLatestDate() {
        return latestDate;
    }
}
