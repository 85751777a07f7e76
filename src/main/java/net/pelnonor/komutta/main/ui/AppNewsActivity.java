/*
 * Shows app news for the current city in a list that grows as the user scrolls. onCreate requests
 * the first page with index 0. Each time the endless scroll listener asks for more, the number of
 * items loaded so far becomes the next lastIndex. Every request goes through the view model, whose
 * LiveData is observed here: SUCCESS creates or extends the adapter, and ERROR shows a snackbar
 * unless it marks the end of the data.
 */
package net.pelnonor.komutta.main.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.main.viewmodel.AppNewsActivityViewModel;
import net.pelnonor.komutta.model.enums.TransportCategory;
import net.pelnonor.komutta.news.adapter.NewsContentAdapter;
import net.pelnonor.komutta.news.model.NewsContent;
import net.pelnonor.komutta.news.model.NewsReq;
import net.pelnonor.komutta.news.model.NewsResp;
import net.pelnonor.komutta.util.CityUtil;
import net.pelnonor.komutta.util.FirebaseEventLogger;
import net.pelnonor.komutta.widget.EndlessRecyclerOnScrollListener;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta2.common.Resource;

public class AppNewsActivity extends AppCompatActivity {
    /**
     * Null until the first SUCCESS. populateNews uses the null to tell the first page from later
     * ones.
     */
    private NewsContentAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    private ProgressBar progressBar;
    private FirebaseAnalytics analytics;
    private RecyclerView recyclerView;
    private AppNewsActivityViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_news);
        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cdtLayout);
        this.progressBar = (ProgressBar) findViewById(R.id.pbNews);
        // The views and the view model are set before loadNews runs, because its observer uses all
        // of them.
        this.viewModel = ViewModelProviders.of(this).get(AppNewsActivityViewModel.class);
        setupToolbar();
        setupRecyclerView();
        loadNews(0);
        setupAnalytics();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // getSupportActionBar returns this toolbar only after the setSupportActionBar call above,
        // so that call has to come first.
        getSupportActionBar().setTitle(getString(R.string.app_news));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    private void setupRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip
        // full relayouts.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        }));
        // page is ignored and totalItemsCount becomes the offset. For example, with 20 items
        // loaded the next request sends lastIndex 20.
        this.endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                AppNewsActivity.this.loadNextDataFromApi(totalItemsCount);
            }
        };
        this.recyclerView.addOnScrollListener(this.endlessScrollListener);
    }

    private void setupAnalytics() {
        // The analytics instance is fetched once and kept in the field for later use.
        if (this.analytics == null) {
            this.analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        }
        FirebaseEventLogger.logActivityStart(AppNewsActivity.class.getSimpleName(), FirebaseEventLogger.EventCategory.NEWS, this.analytics);
    }

    private void loadNews(Integer lastIndex) {
        // Builds the request from the current city, the APP transport category value and the given
        // start index.
        String city = CityUtil.getCurrentCity(getApplicationContext());
        NewsReq request = new NewsReq();
        request.setCity(city);
        request.setCategory(TransportCategory.APP.getValue());
        request.setLastIndex(lastIndex);
        // The bar is set to GONE when a success or error state arrives.
        this.progressBar.setVisibility(View.VISIBLE);
        this.viewModel.fetchNews(request).observe(this, new Observer<Resource<NewsResp>>() {
            @Override
            public void onChanged(Resource<NewsResp> resp) {
                switch (resp.status) {
                    case SUCCESS:
                        AppNewsActivity.this.progressBar.setVisibility(View.GONE);
                        onNewsLoaded(resp);
                        return;
                    case ERROR:
                        AppNewsActivity.this.progressBar.setVisibility(View.GONE);
                        AppNewsActivity.this.showError(resp);
                        return;
                    // LOADING and any other status change nothing here.
                    default:
                        return;
                }
            }
        });
    }

    private void onNewsLoaded(Resource<NewsResp> resp) {
        populateNews(resp.data.getNews());
    }

    private void showError(Resource<NewsResp> resp) {
        // The end of the list is no failure; otherwise shows fixed text, not the message in resp.
        if ("End reached".equals(resp.message)) {
            return;
        }
        Snackbar.make(this.coordinatorLayout, "Response Status Failure: please check the error log", Snackbar.LENGTH_SHORT).show();
    }

    /**
     * The first page creates the adapter and attaches it. Every later page goes through
     * addContents, so earlier items stay in the list.
     */
    private void populateNews(List<NewsContent> news) {
        if (this.adapter == null) {
            this.adapter = new NewsContentAdapter(this, news);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        Log.d("AppNewsActivity", "populate: appending items ");
        this.adapter.addContents(news);
    }

    /**
     * offset is the item count reported by the scroll listener, and it becomes the lastIndex of
     * the request.
     */
    private void loadNextDataFromApi(int offset) {
        Log.d("AppNewsActivity", "loadNextDataFromApi: " + offset);
        loadNews(offset);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home starts MainMenu through ActivityUtil.startFreshActivity. Every item, handled or
        // not, returns true, so the framework's default handling never runs.
        if (item.getItemId() == android.R.id.home) {
            ActivityUtil.startFreshActivity(this, MainMenu.class);
        }
        return true;
    }
}
