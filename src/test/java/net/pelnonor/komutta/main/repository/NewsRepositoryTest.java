/*
 * Pages through Jakarta's app-category news with NewsRepository.fetchNews against the server run
 * by RunningCentral, blocking on each call with awaitResult. page builds a request whose lastIndex
 * is the number of items already shown. A lastIndex of 0 gives the first five items, newest first;
 * 5 gives the one older item that remains. A lastIndex of 6 is past all six items and returns an
 * ERROR resource with the message "End reached" rather than an empty page.
 */
package net.pelnonor.komutta.main.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import central.RunningCentral;

import java.util.List;

import net.pelnonor.komutta.model.enums.TransportCategory;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta2.common.Resource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsRepositoryTest {

    @Rule
    public RunningCentral central = new RunningCentral();

    private static NewsReq page(int lastIndex) {
        NewsReq req = new NewsReq();
        req.setCity("Jakarta");
        req.setCategory(TransportCategory.APP.getValue());
        req.setLastIndex(lastIndex);
        return req;
    }

    @Test
    public void pagesThroughTheAppNewsOfACity() throws Exception {
        Resource<NewsResp> first = RunningCentral.awaitResult(NewsRepository.fetchNews(page(0)));
        assertEquals(Resource.Status.SUCCESS, first.status);
        List<NewsContent> news = first.data.getNews();
        assertEquals(5, news.size());
        for (NewsContent item : news) {
            assertEquals(TransportCategory.APP, item.getCategory());
            // The item's content is passed as the assertion message, so a failing item shows its
            // text.
            assertTrue(item.getContent(), item.getContent().contains("Jakarta"));
        }
        // newest first
        assertTrue(news.get(0).getDate().compareTo(news.get(4).getDate()) > 0);

        // the next page starts after the items already shown
        Resource<NewsResp> second = RunningCentral.awaitResult(NewsRepository.fetchNews(page(news.size())));
        assertEquals(Resource.Status.SUCCESS, second.status);
        assertEquals(1, second.data.getNews().size());
        // The single item on the second page is older than the last item of the first page, so the
        // two pages follow one ordering.
        assertTrue(second.data.getNews().get(0).getDate().compareTo(news.get(4).getDate()) < 0);

        Resource<NewsResp> end = RunningCentral.awaitResult(NewsRepository.fetchNews(page(6)));
        assertEquals(Resource.Status.ERROR, end.status);
        assertEquals("End reached", end.message);
    }
}
