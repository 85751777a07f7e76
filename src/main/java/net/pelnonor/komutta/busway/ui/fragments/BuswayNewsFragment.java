/*
 * Shows a paged list of busway news fetched through the activity-scoped BWNewsFragmentViewModel.
 * Three triggers build a NewsReq and pass it to requestNews. A PlaceholderHolder event on the Otto
 * bus loads the first page when the list is empty. Scrolling to the end loads the next page, using
 * the current item count as lastIndex. Pull-to-refresh asks for news since the latest date the
 * view model holds. A successful response updates that latest date and appends its items, or
 * replaces the list for a refresh that returned items. An error response shows its message in a
 * toast.
 */
package net.pelnonor.komutta.busway.ui.fragments;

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

public class BuswayNewsFragment extends Fragment {
    private RecyclerView recyclerView;
    private NewsContentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private EndlessRecyclerOnScrollListener scrollListener;
    private BWNewsFragmentViewModel viewModel;

    /**
     * The first batch creates the adapter, and later batches are appended to it. The adapter field
     * outlives the view, so initRecyclerView re-attaches it when the view is re-created.
     */
    private void appendNews(List<NewsContent> news) {
        if (adapter == null) {
            adapter = new NewsContentAdapter(getContext(), news);
            recyclerView.setAdapter(adapter);
        } else {
            Log.d("BwNewsFragment", "populate: appending items ");
            // append the newly fetched news
            adapter.addContents(news);
        }
    }

    private void requestNews(NewsReq req) {
        // The spinner stays on until a SUCCESS or ERROR status arrives. Any other status leaves it
        // running, which also blocks receiveInitialLoading.
        refreshLayout.setRefreshing(true);
        viewModel.fetchNews(req)
                .observe(this, new Observer<Resource<NewsResp>>() {
                    @Override
                    public void onChanged(Resource<NewsResp> resp) {
                        switch (resp.status) {
                            case SUCCESS:
                                refreshLayout.setRefreshing(false);
                                handleSuccess(resp);
                                break;
                            case ERROR:
                                refreshLayout.setRefreshing(false);
                                showError(resp);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    private void handleSuccess(Resource<NewsResp> resp) {
        // resp.data is dereferenced without a check, so a SUCCESS response must carry data.
        List<NewsContent> news = resp.data.getNews();

        // reset the list and its scroll listener -- only when
        // content is pulled down
        if (resp.data.getSinceDate() != null) {
            if (news != null && news.size() > 0) {
                if (adapter != null) {
                    adapter.clear();
                }
                scrollListener.resetState();
            }
        }
        // The view model's latest date is set from this batch, whether it came from paging or from
        // a refresh. The next refresh asks for news after that date.
        NewsContent lastContent = NewsContentUtils.getLatest(news);
        viewModel.updateLatestDate(lastContent);
        appendNews(news);
    }

    private void initSwipeRefresh(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // The city is read anew by every refresh, as paging does.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // City and category are set the same way as in loadNextPage. A refresh differs
                // only by lastIndex 0 and the sinceDate taken from the view model.
                final String city = CityUtil.getCurrentCity(getContext());
                NewsReq req = new NewsReq();
                req.setCity(city);
                req.setCategory(TransportCategory.BUSWAY.getValue());
                req.setLastIndex(0);

                // Formats the view model's latest date with its own formatter. The request carries
                // that string as sinceDate.
                String formattedDate = viewModel.getFormatter()
                        .format(viewModel.getLatestDate());

                req.setSinceDate(formattedDate);
                requestNews(req);
            }
        });
        Log.d("BwNewsFragment", "initSwipeRefresh: "+ refreshLayout);
    }

    private void showError(Resource<NewsResp> resp) {
        Toast.makeText(getActivity(), resp.message,
                Toast.LENGTH_SHORT).show();
    }

    private void initRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        Log.d("BwNewsFragment", "initRecyclerView: "+recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The same manager is passed to the endless-scroll listener, which reads the item
        // positions from it.
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {}
                }));

        // onLoadMore passes the total item count, which becomes the paging offset. For example,
        // with 20 items loaded, the next request has lastIndex 20.
        scrollListener = new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemCount, RecyclerView view) {
                loadNextPage(totalItemCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // When the view is re-created, the surviving adapter is attached to the new RecyclerView
        // so the loaded news reappears.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void loadNextPage(int totalItemCount) {
        // Page requests carry no sinceDate, which is how handleSuccess tells them apart from
        // refreshes.
        Log.d("BwNewsFragment", "loadNextDataFromApi: "+ totalItemCount);
        NewsReq req = new NewsReq();
        req.setCity(CityUtil.getCurrentCity(getContext()));
        req.setCategory(TransportCategory.BUSWAY.getValue());
        req.setLastIndex(totalItemCount);
        requestNews(req);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_bw_news, container, false);
        // This binds refreshLayout, which requestNews and receiveInitialLoading both use.
        initSwipeRefresh(v);
        initRecyclerView(v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with the unregister in onDetach(). receiveInitialLoading gets events only while this
        // fragment is registered.
        BusProvider.BUS.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the view model to the activity keeps the latest date and formatter across
        // re-creation of this fragment.
        viewModel = ViewModelProviders.of(getActivity()).get(BWNewsFragmentViewModel.class);
    }

    @Override
    public void onDetach() {
        // Unregistering before super.onDetach stops bus events from reaching a detached fragment.
        BusProvider.BUS.unregister(this);
        super.onDetach();
    }

    @com.squareup.otto.Subscribe
    public void receiveInitialLoading(PlaceholderHolder h) {
        // Loads only while the list is empty and nothing is loading, so a repeated event does not
        // fetch page 0 again.
        if (!refreshLayout.isRefreshing() && (adapter == null || adapter.getItemCount() == 0)) {
            Log.i("BwNewsFragment", "Initial logging triggered ");
            loadNextPage(0);
        }
    }
}
