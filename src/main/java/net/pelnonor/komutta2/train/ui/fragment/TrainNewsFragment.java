/*
 * Shows a paged list of train news for the current city. Both refresh and paging build a NewsReq
 * with the city, the train category and a start index, then fetchNews observes the view model's
 * result. A success goes through handleResponse: a refresh that returns items clears the list and
 * the paging state, the newest item's date is remembered for the next refresh, and the items are
 * appended. The view model is activity-scoped, so the latest date is kept for the life of the
 * activity. The fragment is registered on the event bus between onAttach and onDetach.
 */
package net.pelnonor.komutta2.train.ui.fragment;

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
import net.pelnonor.komutta.schedule.ScheduleStub;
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
import net.pelnonor.komutta2.train.ui.viewmodel.TrainNewsFragmentViewModel;

/**
 * Train news list. Pull to refresh asks for items newer than the latest held, and scrolling to the
 * end loads the next older page. The first page loads on ScheduleStub when the list is
 * empty.
 */
public class TrainNewsFragment extends Fragment {


    private RecyclerView newsList;

    /**
     * This is null until the first successful response. Because the field lives on the fragment,
     * it survives view recreation, and initRecyclerView reattaches it.
     */
    private NewsContentAdapter newsAdapter;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Reset when a refresh replaces the list, so paging counts start again from the new contents.
     */
    private EndlessRecyclerOnScrollListener scrollListener;

    private TrainNewsFragmentViewModel viewModel;

    private void showNews(List<NewsContent> newsContents) {
        if (newsAdapter == null) {
            //setup adapter
            newsAdapter = new NewsContentAdapter(getContext(), newsContents);
            //initialize adapter
            newsList.setAdapter(newsAdapter);
        } else {
            Log.d("TrainNewsFragment", "populate: appending items ");
            newsAdapter.addContents(newsContents);
        }
    }

    private void fetchNews(NewsReq req) {
        //show swipe refresh layout
        refreshLayout.setRefreshing(true);
        viewModel.fetchNews(req).observe(this, new Observer<Resource<NewsResp>>() {
            @Override
            public void onChanged(Resource<NewsResp> response) {
                switch (response.status) {
                    case SUCCESS:
                        refreshLayout.setRefreshing(false);

                        //populate data
                        handleResponse(response);

                        break;
                    case ERROR:
                        refreshLayout.setRefreshing(false);
                        //show error
                        showError(response);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void handleResponse(Resource<NewsResp> response) {
        List<NewsContent> newsContents = response.data.getNews();
        //clear list in the case of refreshed data using latest sinceDate
        if (newsAdapter != null && response.data.getSinceDate() != null && newsContents != null && newsContents.size() > 0) {
            newsAdapter.clear();
            scrollListener.resetState();
        }
        // The result is stored so the next pull-to-refresh can send it as sinceDate.
        NewsContent latest = NewsContentUtils.getLatest(newsContents);
        viewModel.updateLatestDate(latest);
        showNews(newsContents);
    }

    private void initRefresh(View rootView) {
        //swipe listener
        refreshLayout = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeRefreshLayout);

        // The city is read anew by every refresh, as paging does.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { //refresh data
                final String city = CityUtil.getCurrentCity(getContext());
                NewsReq req = new NewsReq();
                req.setCity(city);
                req.setCategory(TransportCategory.TRAIN.getValue());
                // A refresh always starts from index 0, unlike paging, which continues from the
                // count already shown.
                req.setLastIndex(0);

                // Without a remembered date, sinceDate is left null. handleResponse then appends
                // the results, because it only clears when the response carries a sinceDate.
                req.setSinceDate(viewModel.getLatestDate() == null ? null : viewModel.getFormatter().format(viewModel.getLatestDate()));
                //send request
                fetchNews(req);
            }
        });
    }

    private void showError(Resource<NewsResp> response) {
        Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
    }


    private void initRecyclerView(View rootView) {
        //setup recyclerview
        newsList = rootView.findViewById(R.id.recyclerview);
        newsList.setHasFixedSize(true);
        //divider items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        newsList.addItemDecoration(dividerItemDecoration);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        newsList.setLayoutManager(layoutManager);
        // When the view is recreated, reattaching the kept adapter shows the news already loaded
        // without fetching again.
        if (newsAdapter != null) {
            newsList.setAdapter(newsAdapter);
        }
        //click listener
        newsList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                    }
                }));

        //scroll listener for endless loading
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                loadNextPage(totalItemsCount);
            }
        };
        // Add the scroll listener to RecyclerView
        newsList.addOnScrollListener(scrollListener);
    }

    private void loadNextPage(int totalItemsCount) {
        Log.d("TrainNewsFragment", "loadNextDataFromApi: " + totalItemsCount);
        String city = CityUtil.getCurrentCity(getContext());

        NewsReq request = new NewsReq();
        request.setCity(city);
        request.setCategory(TransportCategory.TRAIN.getValue());
        // The count of items already held is the start index, so with 20 items shown the request
        // continues from 20. A refresh sends 0 instead.
        request.setLastIndex(totalItemsCount);

        //send request
        fetchNews(request);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_train_news, container, false);

        //init refresh
        initRefresh(v);

        //init recyclerview
        initRecyclerView(v);


        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the remembered latest date is not lost when this fragment is
        // recreated.
        viewModel = ViewModelProviders.of(getActivity()).get(TrainNewsFragmentViewModel.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //register to bus
        BusProvider.BUS.register(this);
    }

    @Override
    public void onDetach() {
        //unregister from bus
        BusProvider.BUS.unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void receiveInitialLoading(ScheduleStub event) {
        // Loads only while nothing is shown or loading, so a repeated event does not add the first
        // page twice.
        if (!refreshLayout.isRefreshing() && (newsAdapter == null || newsAdapter.getItemCount() == 0)) {
            Log.i("TrainNewsFragment", "Initial logging triggered ");
            // Start index 0 with no sinceDate fetches the first page.
            loadNextPage(0);
        }
    }

}
