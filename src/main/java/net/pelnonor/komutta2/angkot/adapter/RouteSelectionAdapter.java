/*
 * Lists angkot stops in a RecyclerView and colors each row's number badge by tinting the badge's
 * own background drawable at bind time. bindHolder fills the three text views and then calls
 * tintBackground with the vehicle name. The create and bind callbacks hand off to the typed
 * createHolder and bindHolder.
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

public class RouteSelectionAdapter extends RecyclerView.Adapter {

  private List<AngkotStop> angkots;
  private LayoutInflater inflater;
  private Drawable grayCircleIcon;
  /**
   * Kept to resolve color resources in tintBackground.
   */
  private Context context;

  public RouteSelectionAdapter(Context context, List<AngkotStop> angkots) {
    this.context = context;
    this.angkots = angkots;
    this.inflater = LayoutInflater.from(context);
    grayCircleIcon = ContextCompat.getDrawable(context, R.drawable.gray_circle);
  }

  // Tints the view's background with the operator's color
  private void tintBackground(String operator, TextView background) {
    // Holds a color resource id, not a color. light_grey is used when no operator matches, so a
    // recycled row is still reset.
    int color = R.color.light_grey;
    // The first match wins. Kopaja, Mayasari, PPD, AJA and Steady are case-sensitive substring
    // checks, while Metromini, Koantas, Mikrolet and Kwk ignore case but must equal the whole
    // name. So "KWK" gets the kwk color, while "kopaja" ends as light_grey.
    if (operator.contains("Kopaja")) {
      color = R.color.kopaja;
    }
    else if ("Metromini".equalsIgnoreCase(operator)) {
      color = R.color.metromini_red;
    }
    else if ("Koantas".equalsIgnoreCase(operator)) {
      color = R.color.koantas;
    }
    else if (operator.contains("Mayasari")) {
      color = R.color.mayasari;
    }
    else if (operator.contains("PPD")) {
      color = R.color.ppd;
    }
    else if (operator.contains("AJA")) {
      color = R.color.aja_orange;
    }
    else if (operator.contains("Steady")) {
      color = R.color.steady_safe;
    }
    else if ("Mikrolet".equalsIgnoreCase(operator)) {
      color = R.color.mikrolet;
    }
    else if ("Kwk".equalsIgnoreCase(operator)) {
      color = R.color.kwk;
    }
    // The view must already have a background, or this throws. mutate() keeps the tint on this
    // view instead of the state shared with other rows inflated from the same layout.
    Drawable wrapDrawable = DrawableCompat.wrap(background.getBackground().mutate());
    DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(context, color));
    background.setBackgroundDrawable(wrapDrawable);
  }

  @NonNull
  public SelectionViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    View v = inflater.inflate(R.layout.row_angkot_selection, parent, false);
    return new SelectionViewHolder(v);
  }

  public AngkotStop getItem(int position) {
    return this.angkots.get(position);
  }

  public void bindHolder(@NonNull SelectionViewHolder holder, int position) {
    AngkotStop angkot = this.angkots.get(position);
    String abb = OperatorAbbreviator.abbreviateOperator(angkot.getVehicleNo());
    holder.numberView.setText(abb);
    holder.nameView.setText(angkot.getVehicleName());
    holder.routeView.setText(angkot.getName());
    // The operator (vehicle name) is the key used to choose the color.
    tintBackground(angkot.getVehicleName(), holder.numberView);
  }

  @Override
  public int getItemCount() {
    return this.angkots.size();
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable when items move.
    return position;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds since onCreateViewHolder only creates SelectionViewHolder rows.
    bindHolder((SelectionViewHolder) holder, position);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }


  public static class SelectionViewHolder extends RecyclerView.ViewHolder {

    TextView numberView;
    TextView nameView;
    TextView routeView;

    public SelectionViewHolder(View itemView) {
      super(itemView);
      this.numberView = itemView.findViewById(R.id.txtAngkotNo);
      this.nameView = itemView.findViewById(R.id.txtAngkotName);
      this.routeView = itemView.findViewById(R.id.txtAngkotRoute);
    }
  }
}
