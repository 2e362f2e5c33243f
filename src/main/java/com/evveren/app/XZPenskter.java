/*
 * Feeds a RecyclerView from a JSONArray of objects carrying "name", "description" and "logo_url",
 * showing each as a row with a title, a description and a logo. With no filter text, adapter
 * positions map straight onto array indices; with filter text set, getItemCount rebuilds
 * filteredItems from the array and binding reads that list instead. Binding therefore relies on
 * getItemCount having run since the filter last changed, which the full refresh in setGuolvStr
 * brings about. Row clicks hand the bound JSONObject to the registered listener.
 */
package com.evveren.app;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XZPenskter extends RecyclerView.Adapter<XZPenskter.ViewHolder> {

    /**
     * Each element read from this array is cast to JSONObject.
     */
    private JSONArray jsonArray;
    private Context context;
    private OnMyItemClickListener listener;
    /**
     * Null or empty means no filtering, in both getItemCount and onBindViewHolder.
     */
    private String filterText;
    /**
     * Rebuilt on every getItemCount call while a filter is set, and left untouched once the filter
     * is cleared.
     */
    private ArrayList<JSONObject> filteredItems = new ArrayList<JSONObject>();

    public interface OnMyItemClickListener {
        void onItemClick(JSONObject item);
    }

    public XZPenskter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The full refresh makes RecyclerView ask for the count again, which rebuilds filteredItems
     * before rows are rebound.
     */
    public void setGuolvStr(String filterText) {
        this.filterText = filterText;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.xzp_xiaotu, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (TextUtils.isEmpty(filterText)) {
            try {

                // Position is an array index only in this unfiltered branch.
                JSONObject item = (JSONObject) (jsonArray.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time, so one registered after binding
                        // still receives clicks.
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                });
                holder.titleView.setText(item.getString("name"));
                holder.descView.setText(item.getString("description"));
                // Loads asynchronously, scales to 80 by 80, then centerCrop fills that square by
                // trimming the longer side.
                Picasso.get()
                        .load(item.getString("logo_url"))
                        .resize(80, 80)
                        .centerCrop()
                        .into(holder.logoView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Indexes the list built by the latest getItemCount call.
            JSONObject filteredItem = filteredItems.get(position);
            try {
                holder.descView.setText(filteredItem.getString("description"));
                holder.titleView.setText(filteredItem.getString("name"));
                Picasso.get()
                        .load(filteredItem.getString("logo_url"))
                        .resize(80, 80)
                        .centerCrop()
                        .into(holder.logoView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Attached outside the try, so the row stays clickable even if a field is missing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(filteredItem);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (TextUtils.isEmpty(filterText)) {
            return jsonArray.length();
        }else{
            // Cleared first so repeated count calls do not pile up duplicates.
            filteredItems.clear();
            for(int i=0;i<jsonArray.length();i++){
                try {
                    // 处理每个元素

                    JSONObject object = (JSONObject)(jsonArray.get(i));
                    // Case-sensitive substring match: filter "ab" keeps "cab" but not "Abc". An
                    // element without a "name" throws here and is left out.
                    if(object.getString("name").contains(this.filterText)) {
                        filteredItems.add(object);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return filteredItems.size();
        }

    }

    /**
     * Holds the three child views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView ;
        ImageView logoView ;
        TextView descView ;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.JnxrLabel);
            logoView = itemView.findViewById(R.id.HxrView);
            descView = itemView.findViewById(R.id.LaqrtView);

        }
    }
}
