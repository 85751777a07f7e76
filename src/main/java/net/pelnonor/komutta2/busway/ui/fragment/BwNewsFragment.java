/*
 * Shows a paged list of busway news. A bus event posted while the fragment is attached loads the
 * first page. Scrolling to the end asks for more items, using the current item count as the
 * offset. A swipe refresh asks for items newer than the latest date seen so far. Every request
 * goes through fetchNews, which observes the view model's LiveData. On success, handleSuccess
 * updates the latest date and adds the items to the adapter; on error, showError shows a toast.
 */
package net.pelnonor.komutta2.busway.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.bus.BusProvider;
import net.pelnonor.komutta.busway.placeholder.PlaceholderHolder;
import net.pelnonor.komutta.busway.viewmodel.BWNewsFragmentViewModel;
import net.pelnonor.komutta.model.enums.TransportCategory;
import net.pelnonor.komutta.news.adapter.NewsContentAdapter;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta.util.NewsContentUtils;
import net.pelnonor.komutta.widget.EndlessRecyclerOnScrollListener;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.common.Resource;

public class BwNewsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView newsList;

    /**
     * This is null until the first successful result. Because the field outlives the view,
     * initRecyclerView reattaches it when the view is recreated.
     */
    private NewsContentAdapter newsAdapter;
    private EndlessRecyclerOnScrollListener scrollListener;

    private BWNewsFragmentViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bw_news, container, false);
        // receiveInitialLoading reads swipeRefresh, so it depends on this having run.
        initSwipeRefresh(view);
        initRecyclerView(view);
        return view;
    }

    private void showNews(List<NewsContent> newsContent) {

        // The first batch creates the adapter; later batches are appended to it.
        if (newsAdapter == null)
        {
            newsAdapter = new NewsContentAdapter(getContext(), newsContent);
            newsList.setAdapter(newsAdapter);
        }
        else
        {
            Log.d("RoomBwNewsFragment", "populate: appending items ");
            newsAdapter.addContents(newsContent);
        }

    }

    private void fetchNews(NewsReq newsReq)
    {
        // The spinner is cleared only on SUCCESS or ERROR. Any other status leaves it spinning.
        swipeRefresh.setRefreshing(true);
        // Each request observes a new LiveData owned by this fragment. LiveData drops the observer
        // when the fragment is destroyed.
        viewModel.fetchNews(newsReq).observe(this, new Observer<Resource<NewsResp>>() {
            @Override
            public void onChanged(Resource<NewsResp> newsRespResource) {
                switch (newsRespResource.status)
                {
                    case SUCCESS:
                    {
                        swipeRefresh.setRefreshing(false);
                        handleSuccess(newsRespResource);
                    }
                    break;
                    case ERROR:
                    {
                        swipeRefresh.setRefreshing(false);
                        showError(newsRespResource);
                    }
                    break;
                }

            }
        });
    }

    private void handleSuccess(Resource<NewsResp> newsRespResource)
    {
        // On SUCCESS, data is used without a null check.
        NewsResp newsResp = newsRespResource.data;
        List<NewsContent> newsContent = newsResp.getNews();

        // A refresh that returns news since the latest date replaces the list
        if (newsAdapter != null && newsResp.getSinceDate()!=null && newsContent!=null && newsContent.size()>0)
        {
            newsAdapter.clear();
            // Resetting the endless-scroll state makes it count again from the new, shorter list.
            scrollListener.resetState();
        }

        NewsContent latestContent = NewsContentUtils.getLatest(newsContent);
        // The latest date from this batch becomes the since date of the next refresh.
        viewModel.updateLatestDate(latestContent);
        showNews(newsContent);
    }

    private void initSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);

        // The city is read anew by every refresh, as loadNextPage does.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                final String city = CityUtil.getCurrentCity(getContext());
                NewsReq newsReq = new NewsReq();
                newsReq.setCity(city);
                newsReq.setCategory(TransportCategory.BUSWAY.getValue());
                // A refresh always starts at index 0 and relies on the since date to return only
                // newer items.
                newsReq.setLastIndex(0);
                newsReq.setSinceDate(viewModel.getFormatter().format(viewModel.getLatestDate()));
                fetchNews(newsReq);
            }
        });
        Log.d("RoomBwNewsFragment", "initSwipeRefresh: " + swipeRefresh);
    }

    private void showError(Resource<NewsResp> newsRespResource)
    {
        Toast.makeText(getActivity(), newsRespResource.message, Toast.LENGTH_SHORT).show();
    }

    private void initRecyclerView(View view)
    {
        newsList = view.findViewById(R.id.recyclerview);
        Log.d("RoomBwNewsFragment", "initRecyclerView: " + newsList);
        // Declares that item changes do not change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        newsList.setHasFixedSize(true);
        newsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(linearLayoutManager);
        // Reattaching the existing adapter keeps the items already loaded when the view is
        // rebuilt.
        if (newsAdapter != null)
        {
            newsList.setAdapter(newsAdapter);
        }
        // Item clicks are received but do nothing.
        newsList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        }));

        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number is ignored, and the item count is used as the offset. For
                // example, with 20 items shown, the request asks for items from index 20.
                loadNextPage(totalItemsCount);
            }
        };

        newsList.addOnScrollListener(scrollListener);

    }

    /**
     * The parameter is used as an item offset, not a page number.
     */
    private void loadNextPage(int page)
    {
        Log.d("RoomBwNewsFragment", "loadNextDataFromApi: " + page);
        NewsReq newsReq = new NewsReq();
        newsReq.setCity(CityUtil.getCurrentCity(getContext()));
        newsReq.setCategory(TransportCategory.BUSWAY.getValue());
        newsReq.setLastIndex(page);
        fetchNews(newsReq);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Registered here and unregistered in onDetach(). receiveInitialLoading receives posts only in
        // between.
        BusProvider.BUS.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragment-scoped, so the latest date and formatter stay in this model across view
        // recreation.
        viewModel = ViewModelProviders.of(this).get(BWNewsFragmentViewModel.class);
    }

    @Override
    public void onDetach() {
        // The fragment is unregistered before super.onDetach, so no posts reach it once it is
        // detached.
        BusProvider.BUS.unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void receiveInitialLoading(PlaceholderHolder p)
    {
        Log.d("RoomBwNewsFragment", "receiveInitialLoading: ");
        // Loads the first page only while nothing is shown or loading, so repeated posts do not
        // duplicate items.
        if (!swipeRefresh.isRefreshing() && (newsAdapter == null || newsAdapter.getItemCount() == 0))
        {
            Log.i("RoomBwNewsFragment","Initial logging triggered ");
            // Index 0 with no since date requests the first page.
            loadNextPage(0);
        }
    }

}
