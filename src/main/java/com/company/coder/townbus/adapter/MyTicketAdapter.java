/*
 * Lists a user's tickets in a RecyclerView and passes the tapped Ticket to the listener given at
 * construction. Rows are inflated in onCreateViewHolder and filled by MyViewHolder.bind from
 * mArrayList, the same list that getItemCount counts.
 */
package com.company.coder.townbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Ticket;

import java.util.ArrayList;
import java.util.List;

public class MyTicketAdapter extends RecyclerView.Adapter<MyTicketAdapter.MyViewHolder> {

    /**
     * Read by both getItemCount and onBindViewHolder, so the row count and the bound items always
     * come from this one reference; it must not be null.
     */
    private List<Ticket> mArrayList;
    private Context context;

    final private OnItemClickListener listener;

    public MyTicketAdapter(List<Ticket> mArrayList, Context context, OnItemClickListener listener) {
        this.mArrayList = mArrayList;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces the backing list by reference with the caller's results, so later changes to that
     * list show through.
     */
    public void  filterList(ArrayList<Ticket> results){
        mArrayList = results;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_ticket_item_layout, parent, false);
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
        void onItemClick(Ticket ticket);
    }
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView routeNameTxt;
        TextView numberOfSeatsTxt;
        TextView statusTxt;



        /**
         * Looks up the three text views once per inflated row, so bind only sets their content
         * when the row is recycled.
         */
        public MyViewHolder(View view) {
            super(view);
            routeNameTxt =  view.findViewById(R.id.routeName_txt);
            numberOfSeatsTxt =  view.findViewById(R.id.number_of_seats_txt);
            statusTxt = view.findViewById(R.id.ticket_status_txt);


        }

        /**
         * Origin and destination must each contain a comma, or indexOf returns -1 and substring
         * throws; e.g. "North Gate, Town" and "Market, Town" give "North Gate --- Market".
         */
        void bind(final Ticket ticket, final OnItemClickListener listener) {

            String routeOrigin = ticket.getOrigin();
            String destination = ticket.getDestination();

            String originName = routeOrigin.substring(0, routeOrigin.indexOf(","));
            String destinationName = destination.substring(0, destination.indexOf(","));
            routeNameTxt.setText(String.format("%s --- %s", originName,destinationName));
            numberOfSeatsTxt.setText(String.format(" No. of Seats: %s", String.valueOf(ticket.getNumberOfSeats())));
            String status = ticket.isValid()? "Valid":"Consumed";
            statusTxt.setText("status: " + status);

            // set onClickListener to the item view.

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new listener is set on each bind and replaces the previous one, so a
                    // recycled row reports the ticket it now shows.
                    listener.onItemClick(ticket);
                }
            });
        }


    }
}
