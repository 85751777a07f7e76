/*
 * Shows one busway corridor: its name, label and info, plus the names of its real stops in a list
 * split into Main and Reverse sections. onCreate reads corridor_id from the intent and wires the
 * DAOs and views. loadCorridor then fills the texts and the list before setupFavoriteCheckBox
 * runs, because the favourite key is the corridor label that loadCorridor sets. Ticking the box
 * inserts or deletes a BUSWAY favourite keyed by that label, and tapping a stop opens
 * BWMapActivity for that stop and corridor.
 */
package net.pelnonor.komutta.busway.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.quamevel.transroute.MainMenu;
import net.quamevel.transroute.R;
import net.pelnonor.common.navigation.ActivityUtil;
import net.pelnonor.komutta.busway.dao.CorridorDao;
import net.pelnonor.komutta.busway.dao.RouteDao;
import net.pelnonor.komutta.busway.model.Corridor;
import net.pelnonor.komutta.busway.model.CorridorWithNodes;
import net.pelnonor.komutta.database.DatabaseManager;
import net.pelnonor.komutta.database.FavoriteDao;
import net.pelnonor.komutta.helper.CorridorHelper;
import net.pelnonor.komutta.map.BWMapActivity;
import net.pelnonor.komutta.model.RouteNode;
import net.pelnonor.komutta.model.enums.FavType;
import net.pelnonor.komutta.model.enums.NodeType;
import net.pelnonor.komutta.util.AdsManager;
import net.pelnonor.komutta.widget.ListDividerDecoration;
import net.pelnonor.komutta.widget.RecyclerItemClickListener;
import net.pelnonor.komutta.widget.adapter.SectionAdapter;
import net.pelnonor.komutta.adapter.SingleFieldAdapter;

public class BWRouteActivity extends AppCompatActivity
                             implements RecyclerItemClickListener.OnItemClickListener {
  private RouteDao nodeRepository;
  private CorridorDao corridorRepository;
  private FavoriteDao favoritesManager;

  private RecyclerView recyclerView;
  private TextView nameText;
  private TextView labelText;
  private TextView infoText;
  private CheckBox favoriteCheckBox;
  private SectionAdapter sectionAdapter;
  private SingleFieldAdapter adapter;

  /**
   * Taken from the corridor_id intent extra; it is 0 when the extra is absent.
   */
  private long corridorId;
  private String corridorLabel;
  /**
   * Mirrors whether a favourite row exists for corridorLabel, so toggleFavorite writes to the
   * database only when the checkbox disagrees with it.
   */
  private boolean favorite;

  /**
   * items holds the main stops first, then the reverse stops, and segment is the index where the
   * reverse part starts. A Reverse header is added only for a positive segment; for example, 12
   * main stops put the headers at positions 0 and 12.
   */
  private void showSections(List items, int segment) {
    adapter = new SingleFieldAdapter(this, items);
    List sections = new ArrayList();
    sections.add(new SectionAdapter.Section(0, "Main"));
    if (segment > 0) {
      Log.d("BWRouteActivity", "populateSection: SEGMENT " + segment);
      sections.add(new SectionAdapter.Section(segment, "Reverse"));
    }
    // toArray fills this exactly sized array, which gives setSections the typed array it needs.
    SectionAdapter.Section[] sectArray = new SectionAdapter.Section[sections.size()];
    sectionAdapter = new SectionAdapter(this, R.layout.row_section_header_inversed, R.id.section_text, adapter);
    sectionAdapter.setSections((SectionAdapter.Section[])sections.toArray(sectArray));
    this.recyclerView.setAdapter(sectionAdapter);
  }

  /**
   * Acts only when the new state differs from the stored flag, so a repeated check with the same
   * value neither inserts a duplicate row nor deletes one.
   */
  private void toggleFavorite(boolean checked) {
    if (checked && !this.favorite) {
      // The stored location is "none," followed by the corridor id; for corridor 7 this gives
      // none,7.
      StringBuilder location = new StringBuilder();
      location.append("none");
      location.append(",");
      location.append(this.corridorId);

      this.favoritesManager.insertFavorite(FavType.BUSWAY, this.corridorLabel, location.toString());
      this.favorite = true;

      Toast.makeText(this, this.corridorLabel + " is added to favorite", Toast.LENGTH_SHORT).show();
    } else if (!checked && this.favorite) {
      this.favoritesManager.deleteFavorite(FavType.BUSWAY, this.corridorLabel);
      this.favorite = false;

      Toast.makeText(this, this.corridorLabel + " is removed from favorite", Toast.LENGTH_SHORT).show();
    }
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar)findViewById(R.id.action_toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.busway));
    getSupportActionBar().setSubtitle(getString(R.string.bus_route));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  }

  private void setupRecyclerView() {
    this.recyclerView = ((RecyclerView)findViewById(R.id.recyclerview));
    this.recyclerView.setHasFixedSize(true);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(layoutManager);
    ListDividerDecoration dividerItemDecoration = new ListDividerDecoration(this, LinearLayoutManager.VERTICAL);
    this.recyclerView.addItemDecoration(dividerItemDecoration);
    this.recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this));
  }

  private void setupAds() {
    AdView adView = (AdView)findViewById(R.id.adView);
    AdsManager.INSTANCE.initAds(adView);
  }

  private void setupFavoriteCheckBox() {
    // The flag is read and applied before the listener is attached, so this setChecked call does
    // not trigger toggleFavorite.
    this.favorite = isFavorite();
    this.favoriteCheckBox.setChecked(this.favorite);
    this.favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
        toggleFavorite(checked);
      }
    });
  }

  private void loadCorridor() {
    // The corridor for corridorId is expected to exist, since its fields are read straight away.
    Corridor corridor = this.corridorRepository.findCorridor(this.corridorId);
    this.corridorLabel = corridor.getLabel();
    String corridorName = corridor.getName();
    this.nameText.setText(corridorName);
    this.labelText.setText(this.corridorLabel);
    this.infoText.setText(corridor.getInfo());
    List nodes = new ArrayList();

    CorridorWithNodes corridorWithReverse = CorridorHelper.buildCorridorWithReverse(corridor, this.nodeRepository);
    // the reverse section starts right after the real stops of the main direction
    int segment = 0;
    // Only REAL nodes become rows and are counted, so segment equals the number of main rows; main
    // nodes REAL, non-REAL, REAL give two rows and a segment of 2.
    for (RouteNode routeNode : corridorWithReverse.getMain()) {
      if (NodeType.REAL.getValue() == routeNode.getNode().getDType()) {
        nodes.add(routeNode.getNode().getName());
        segment++;
      }
    }
    ArrayList<RouteNode> reverse = corridorWithReverse.getReverse();
    // With no reverse nodes, segment is reset to 0 so that showSections adds no Reverse header.
    if (reverse.size() == 0) {
      segment = 0;
    }
    for (RouteNode routeNode : reverse) {
      if (NodeType.REAL.getValue() == routeNode.getNode().getDType()) {
        nodes.add(routeNode.getNode().getName());
      }
    }
    showSections(nodes, segment);
  }

  private boolean isFavorite() {
    return this.favoritesManager.exists(FavType.BUSWAY, this.corridorLabel);
  }

  @Override
  public void onItemClick(View view, int position) {
    // adapter is set by showSections during onCreate; this check covers a click that arrives
    // before that.
    if (this.adapter == null) {
      Toast.makeText(this, "Adapter is null", Toast.LENGTH_SHORT).show();
      return;
    }
    // toItemPosition maps a list position that includes header rows to an index into adapter; a
    // negative result is ignored, so that tap opens nothing.
    int sectPostion = this.sectionAdapter.toItemPosition(position);
    if (sectPostion >= 0) {
      Object item = this.adapter.getItem(sectPostion);

      Intent intent = new Intent(this, BWMapActivity.class);
      // Every item is a node name added in loadCorridor, so the cast to String holds.
      intent.putExtra("selected_shelter", (String)item);
      intent.putExtra("corridor_id", this.corridorId);
      intent.putExtra("type", 10);
      intent.putExtra("sub_title", this.corridorLabel);
      startActivity(intent);
    }
  }

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bw_route);
    this.nodeRepository = DatabaseManager.getInstance(getApplicationContext()).getRouteDao();
    this.corridorRepository = DatabaseManager.getInstance(getApplicationContext()).getCorridorDao();
    this.favoritesManager = DatabaseManager.getInstance(getApplicationContext()).getFavoriteDao();

    this.nameText = ((TextView)findViewById(R.id.lblSelectedNo));
    this.labelText = ((TextView)findViewById(R.id.lblSelectedNo2));
    this.infoText = ((TextView)findViewById(R.id.lblInfo));
    this.favoriteCheckBox = ((CheckBox)findViewById(R.id.chkBWFav));

    Intent intent = getIntent();
    this.corridorId = intent.getLongExtra("corridor_id", 0L);

    setupToolbar();
    setupRecyclerView();
    this.corridorLabel = "---";
    loadCorridor();
    setupFavoriteCheckBox();
    setupAds();
  }

  /**
   * Always returns true, so every menu item counts as handled even though only home does anything.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        ActivityUtil.startFreshActivity(this, MainMenu.class);
        break;
    }

    return true;
  }
}
