/*
 * Shows a list of TaxiDetail entries in a RecyclerView, one row per entry. Each row is inflated
 * from the layout id passed in, and only the phone number is written into its txtPhone view. The
 * list is held by reference rather than copied, so changes made to it by the caller appear after a
 * notify call.
 */
package net.pelnonor.komutta2.taxi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.quamevel.transroute.R;
import net.pelnonor.komutta2.taxi.detail.TaxiDetail;

public class PhoneAdapter extends RecyclerView.Adapter<PhoneAdapter.PhoneViewHolder>{

  private List<TaxiDetail> phones;
  private LayoutInflater inflater;

  private final int layoutId;

  public PhoneAdapter(Context context, final int layoutId, List<TaxiDetail> phones){
    this.phones = phones;
    inflater = LayoutInflater.from(context);
    this.layoutId = layoutId;
  }


  @Override
  public PhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // attachToRoot is false because RecyclerView attaches the row itself.
    View view = inflater.inflate(layoutId, parent, false);
    return new PhoneViewHolder(view);
  }

  public TaxiDetail getPhone(int position) {
    return phones.get(position);
  }

  @Override
  public void onBindViewHolder(PhoneViewHolder holder, int position) {
    // Position must be within the list, or get throws.
    TaxiDetail phone = phones.get(position);
    Log.d("TaxiPhoneAdapter", "onBindViewHolder: " + phone.name + ", " + phone.phone);
    holder.phoneText.setText(phone.phone);
  }

  @Override
  public int getItemCount() {
    return phones.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids are plain positions, so an item's id changes when items before it are inserted or
    // removed.
    return position;
  }

  public static class PhoneViewHolder extends RecyclerView.ViewHolder {

    TextView phoneText;
    public PhoneViewHolder(View itemView) {
      super(itemView);
      // The row layout must contain a TextView with id txtPhone. Otherwise phoneText is null and
      // setText throws when the row is bound.
      phoneText= itemView.findViewById(R.id.txtPhone);
    }
  }
}
