/*
 * Displays router login rows (brand, type, username and password) in a RecyclerView. The
 * constructor keeps the given list as the displayed rows and copies its items into a master list.
 * filter(brand, type) clears the displayed list and refills it from the master list, then redraws.
 * getFilter returns null, so all filtering goes through filter.
 */
package all.router.admin.router.setup.passwords;

import all.router.admin.router.setup.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class RouterPasswordAdapter extends RecyclerView.Adapter<RouterPasswordAdapter.ViewHolder> implements Filterable {
    Context context;

    /**
     * This is the caller's own list object, so filter's clear and add calls change the caller's
     * list too.
     */
    private ArrayList<DataModel> dataSet;
    /**
     * Holds the rows present at construction; rows added to the caller's list later are not
     * included.
     */
    private ArrayList<DataModel> arraylist = new ArrayList<DataModel>();

public RouterPasswordAdapter(Context context, ArrayList<DataModel> data) {
    this.context = context;
    this.dataSet = data;
    this.arraylist.addAll(data);

}
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.router_password_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // If an exception is thrown here, it is printed, and any fields already set keep their new
        // text while the rest keep the holder's older text.
        try {
            viewHolder.txtBrand.setText(dataSet.get(i).getBrand());
            viewHolder.txtPassword.setText(dataSet.get(i).getPassword());
            viewHolder.txtType.setText(dataSet.get(i).getType());
            viewHolder.txtUsername.setText(dataSet.get(i).getUsername());

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView txtBrand;
        public TextView txtType;
        public TextView txtUsername;
        public TextView txtPassword;

        public ViewHolder(View v) {
            super(v);
            layout = v;
            txtBrand = (TextView)v.findViewById(R.id.txtBrand);
            txtType = (TextView)v.findViewById(R.id.txtType);
            txtUsername = (TextView)v.findViewById(R.id.txtUsername);
            txtPassword = (TextView)v.findViewById(R.id.txtPassword);

        }
    }

    /**
     * Matching is a case-insensitive substring test using the default locale on both sides. For
     * example, brand "ab" keeps a row whose brand is "Xabc". When both filters are set, a row must
     * match both.
     */
    public void filter(String brand,String type) {
        try {
            // The list is cleared first. A null argument then throws, and the outer catch leaves
            // the list empty without calling notifyDataSetChanged.
            dataSet.clear();

            if (!brand.isEmpty() && !type.isEmpty()){
                for (DataModel dm : arraylist) {
                    // Rows with a null type never match a type filter.
                    if (dm.getType() != null) {
                        if (dm.getType().toLowerCase(Locale.getDefault()).contains(type.toLowerCase())) {
                            if (dm.getBrand().toLowerCase(Locale.getDefault()).contains(brand.toLowerCase())) {
                                try {
                                    dataSet.add(dm);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }else if (!type.isEmpty()){
                for (DataModel dm : arraylist) {
                    if (dm.getType()!=null) {
                        if (dm.getType().toLowerCase(Locale.getDefault()).contains(type.toLowerCase())) {
                            try {
                                dataSet.add(dm);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }else if (!brand.isEmpty()){
                for (DataModel dm : arraylist) {

                    // A row with a null brand throws here; the outer catch leaves the rows added
                    // so far and skips the redraw.
                    if (dm.getBrand().toLowerCase(Locale.getDefault()).contains(brand.toLowerCase())) {
                        try {
                        dataSet.add(dm);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

            }else if (brand.isEmpty()){
                for (DataModel dm : arraylist) {
                    try {
                        dataSet.add(dm);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
