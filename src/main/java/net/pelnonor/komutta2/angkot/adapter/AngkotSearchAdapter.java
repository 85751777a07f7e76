/*
 * Fills a RecyclerView with angkot stops, one row per AngkotStop, showing an abbreviated vehicle
 * number, the vehicle name and the stop name. The constructor builds one circle background per
 * known operator. Each bind picks one of these circles by matching the vehicle name, and falls
 * back to an untinted gray circle. onCreateViewHolder and onBindViewHolder hand off to
 * createHolder and bindHolder, which work on the typed SearchViewHolder.
 */
package net.pelnonor.komutta2.angkot.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta.helper.OperatorAbbreviator;
import net.pelnonor.komutta2.angkot.data.AngkotStop;

public class AngkotSearchAdapter extends RecyclerView.Adapter {

  /**
   * Stored by reference as given, so later changes to this list show only after the caller
   * notifies the adapter.
   */
  private List<AngkotStop> angkots;
  private LayoutInflater inflater;
  /**
   * Untinted circle used when the vehicle name matches no known operator.
   */
  private Drawable placeholderIcon;
  private Drawable kopajaIcon;
  private Drawable metrominiIcon;
  private Drawable koantasIcon;
  private Drawable mayasariIcon;
  private Drawable ppdIcon;
  private Drawable ajaIcon;
  private Drawable steadyIcon;
  private Drawable mikroletIcon;

  public AngkotSearchAdapter(Context context, List<AngkotStop> angkots) {
    this.angkots = angkots;
    this.inflater = LayoutInflater.from(context);
    placeholderIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
    // one tinted copy of the circle per operator
    kopajaIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    // mutate() gives this copy its own state, so the tint does not reach placeholderIcon or other
    // drawables loaded from the same resource.
    DrawableCompat.setTint(kopajaIcon.mutate(), ContextCompat.getColor(context, R.color.kopaja));
    metrominiIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(metrominiIcon.mutate(), ContextCompat.getColor(context, R.color.metromini_red));
    koantasIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(koantasIcon.mutate(), ContextCompat.getColor(context, R.color.koantas));
    mayasariIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(mayasariIcon.mutate(), ContextCompat.getColor(context, R.color.mayasari));
    ppdIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(ppdIcon.mutate(), ContextCompat.getColor(context, R.color.ppd));
    ajaIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(ajaIcon.mutate(), ContextCompat.getColor(context, R.color.aja_green));
    steadyIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(steadyIcon.mutate(), ContextCompat.getColor(context, R.color.steady_safe));
    mikroletIcon = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.gray_circle));
    DrawableCompat.setTint(mikroletIcon.mutate(), ContextCompat.getColor(context, R.color.mikrolet));
  }

  @NonNull
  public SearchViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself.
    View v = inflater.inflate(R.layout.row_angkot_search_result, parent, false);
    return new SearchViewHolder(v);
  }

  public AngkotStop getItem(int position) {
    return this.angkots.get(position);
  }

  /**
   * getRegion() (the operator) must be non-null, because contains() would throw on null.
   */
  public void bindHolder(@NonNull SearchViewHolder holder, int position) {
    AngkotStop angkot = this.angkots.get(position);
    // The number view shows the abbreviated vehicle number, not the raw value.
    String abb = OperatorAbbreviator.abbreviateOperator(angkot.getVehicleNo());
    holder.numberView.setText(abb);
    holder.nameView.setText(angkot.getVehicleName());
    holder.infoView.setText(angkot.getName());
    // The abbreviation view doubles as the colored badge, so its background is what gets the
    // operator circle.
    TextView imgTxt = holder.numberView;

    String name = angkot.getVehicleName();
    // Checks run in order and the first match wins. Kopaja, Mayasari, PPD, AJA and Steady match as
    // substrings, while Metromini, Koantas and Mikrolet must equal the whole name. All checks are
    // case-sensitive, so "Metromini Baru" or "kopaja" fall through to the placeholder.
    if (name.contains("Kopaja")) {
      // The same Drawable instance is reused for every row of this operator rather than a new one
      // per bind.
      imgTxt.setBackgroundDrawable(kopajaIcon);
    }
    else if ("Metromini".equals(name)) {
      imgTxt.setBackgroundDrawable(metrominiIcon);
    }
    else if ("Koantas".equals(name)) {
      imgTxt.setBackgroundDrawable(koantasIcon);
    }
    else if (name.contains("Mayasari")) {
      imgTxt.setBackgroundDrawable(mayasariIcon);
    }
    else if (name.contains("PPD")) {
      imgTxt.setBackgroundDrawable(ppdIcon);
    }
    else if (name.contains("AJA")) {
      imgTxt.setBackgroundDrawable(ajaIcon);
    }
    else if (name.contains("Steady")) {
      imgTxt.setBackgroundDrawable(steadyIcon);
    }
    else if ("Mikrolet".equals(name)) {
      imgTxt.setBackgroundDrawable(mikroletIcon);
    }
    else {
      imgTxt.setBackgroundDrawable(placeholderIcon);
    }
  }

  @Override
  public int getItemCount() {
    return this.angkots.size();
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so it moves with the item whenever the list shifts.
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder only ever builds SearchViewHolder rows.
    bindHolder((SearchViewHolder) holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // viewType is ignored; every row uses the same layout.
    return createHolder(parent, viewType);
  }


  /**
   * Caches the three text views of one row so binding skips repeated findViewById lookups.
   */
  public static class SearchViewHolder extends RecyclerView.ViewHolder {

    TextView numberView;
    TextView nameView;
    TextView infoView;

    public SearchViewHolder(View itemView) {
      super(itemView);
      this.numberView = itemView.findViewById(R.id.txtAngkotNo);
      this.nameView = itemView.findViewById(R.id.txtAngkotName);
      this.infoView = itemView.findViewById(R.id.txtAngkotInfo);
    }
  }
}
