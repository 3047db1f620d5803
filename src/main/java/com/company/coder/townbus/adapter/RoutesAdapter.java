/*
 * Lists routes in a RecyclerView, each row showing origin, destination and via, and passes the
 * tapped Route to the listener given at construction. Rows are inflated in onCreateViewHolder and
 * filled through MyViewHolder.bind from mArrayList, the same list that getItemCount counts.
 */
package com.company.coder.townbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.MyViewHolder> {

    private List<Route> mArrayList;
    private Context context;

    final private OnItemClickListener listener;

    /**
     * Replaces the backing list by reference with the caller's results; from then on getItemCount
     * and binding read the new list.
     */
    public  void  filterList(ArrayList<Route> results){
        mArrayList = results;
    }
    public RoutesAdapter(List<Route> mArrayList, Context context, OnItemClickListener listener) {
        this.mArrayList = mArrayList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_route_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.bind(mArrayList.get(position),listener);
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(Route route);
    }
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView via;
        TextView origin, destination;



        /**
         * Finds the three text views once per inflated row, so each later bind only sets their
         * text.
         */
        public MyViewHolder(View view) {
            super(view);
            via =  view.findViewById(R.id.via_textView);
            origin =  view.findViewById(R.id.origin_textView);
            destination = view.findViewById(R.id.destination_textView);


        }

        void bind(final Route route, final OnItemClickListener listener) {

            origin.setText(route.getOrigin());
            destination.setText(route.getDestination());
            via.setText(route.getVia());


            // set onClickListener to the item view.

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set anew on each bind, so a recycled row reports the route it currently
                    // shows and not an earlier one.
                    listener.onItemClick(route);
                }
            });
        }


    }
}
