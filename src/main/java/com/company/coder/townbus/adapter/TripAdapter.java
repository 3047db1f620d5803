/*
 * Lists trips for booking in a RecyclerView. Each row shows the start and end time, the vehicle's
 * plate and the seats left, and two tappable views report the trip, its vehicle and the tapped
 * view to one listener. onBindViewHolder finds the vehicle through the trip's index in allTrips,
 * which keeps the list given at construction, while filterList may swap tripList for a subset.
 * Seats left is the vehicle's total minus the trip's reserved seats, and a row with none left
 * shows Fully Booked in red.
 */
package com.company.coder.townbus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Trip;
import com.company.coder.townbus.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows trips with their vehicles. The full trip list and vehicleList are parallel: the vehicle for
 * trip i must sit at index i.
 */
public class TripAdapter extends RecyclerView.Adapter<TripAdapter.MyViewHolder> {

    private List<Trip> tripList;
    /**
     * Fixed to the constructor's list so that vehicle lookup by index still works after filtering;
     * it shares its reference with tripList until filterList runs.
     */
    private final List<Trip> allTrips;
    private List<Vehicle> vehicleList;
    private Context context;
    private int expandedPosition = -1;

    final private OnItemClickListener listener;

    public TripAdapter(List<Trip> tripList, List<Vehicle> vehicleList, Context context, OnItemClickListener listener) {
        this.tripList = tripList;
        this.allTrips = tripList;
        this.vehicleList = vehicleList;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Replaces only tripList. vehicleList is left alone: each shown trip finds its vehicle by its
     * place in the full list.
     */
    public  void  filterList(ArrayList<Trip> results){
        tripList = results;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.trip_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Trip and vehicle are paired by the trip's position in the full list.
        Trip trip = tripList.get(position);
        // indexOf relies on Trip.equals, which Trip does not override, so a filtered list must
        // hold the same Trip objects as the full list; any other object gives -1 and
        // vehicleList.get(-1) throws.
        holder.bind(trip, vehicleList.get(allTrips.indexOf(trip)), listener, position);
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    public interface OnItemClickListener{
        void onItemClick(Trip trip, Vehicle vehicle, View v);
    }
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView startTimeTextView, endTimeTextView, bookingTextView, locationTextView, remainingSeatsTextView, plateNumberTextView;
        TextView seatLabel;
        LinearLayout expandArea;

        /**
         * Caches the row's views once per inflation so that bind only sets their content.
         */
        public MyViewHolder(final  View view) {
            super(view);
            expandArea = view.findViewById(R.id.linear2);
            startTimeTextView = view.findViewById(R.id.start_time_textView);
            endTimeTextView = view.findViewById(R.id.end_time_textView);
            bookingTextView = view.findViewById(R.id.booking_cardView);
            locationTextView = view.findViewById(R.id.location_textView);
            remainingSeatsTextView = view.findViewById(R.id.remaining_seat_textView);
            plateNumberTextView = view.findViewById(R.id.plateNumber_textView);
            seatLabel = view.findViewById(R.id.seat_label);




        }

        void bind(final Trip trip, final Vehicle vehicle, final OnItemClickListener listener, final int position) {

            startTimeTextView.setText(trip.getStartTime());
            endTimeTextView.setText(trip.getEndTime());
            // E.g. a 30-seat vehicle with 30 reserved seats gives 0 and takes the Fully Booked
            // branch; more reservations than seats give a negative count, which takes the same
            // branch.
            int remainingSeats = vehicle.getTotalSeats() - trip.getReservedSeats();
            plateNumberTextView.setText(vehicle.getmPlateNumber());
            if (remainingSeats > 0){
                // A recycled row may come from a fully booked trip, so the label and colour are
                // set back.
                seatLabel.setVisibility(View.VISIBLE);
                remainingSeatsTextView.setText(""+remainingSeats);
                remainingSeatsTextView.setTextColor(context.getResources().getColor(R.color.black));

            } else {
                // GONE rather than INVISIBLE also frees the label's space in the row.
                seatLabel.setVisibility(View.GONE);
                remainingSeatsTextView.setText("Fully Booked");
                remainingSeatsTextView.setTextColor(context.getResources().getColor(R.color.red));
            }


            locationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both clickable views call the same callback, and the passed view tells the
                    // listener which one was tapped.
                    listener.onItemClick(trip, vehicle, v);
                }
            });

            bookingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(trip, vehicle,v);
                }
            });
        }


    }
}
