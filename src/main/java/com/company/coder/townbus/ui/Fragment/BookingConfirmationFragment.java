/*
 * Shows one trip for a travel date and books seats on it. The arguments supply the date, the
 * per-seat fare, the bus's total and reserved seats, and the Trip. The route is read once to fill
 * in the origin and destination, and only then does the confirm button get its handler. Confirming
 * checks the seat count and the network, writes a new ticket, then reads the reserved-seat count
 * for that trip and date, adds the booked seats, writes the total back and opens
 * MyTicketsActivity.
 */
package com.company.coder.townbus.ui.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.company.coder.townbus.R;
import com.company.coder.townbus.activity.MyTicketsActivity;
import com.company.coder.townbus.model.Route;
import com.company.coder.townbus.model.Ticket;
import com.company.coder.townbus.model.Trip;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.NetworkUtil;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the chosen bus and books the number of seats the user asks for, writing the ticket and
 * raising the trip's reserved seats for the travel date.
 */
public class BookingConfirmationFragment extends Fragment {

    /**
     * Implemented by BookingActivity; this fragment calls none of its methods.
     */
    public interface OnFragmentInteractionListener {
    }

    private String travelDate;
    private int fare;
    /**
     * The seats that were free when the screen opened. The value is not refreshed while the screen
     * is shown.
     */
    private int remainingSeats;
    private Trip trip;
    private EditText seatsEdt;
    private TextView totalFareTxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_confirmation, container, false);
        travelDate = getArguments().getString("travelDate");
        fare = getArguments().getInt("totalFare");
        // For example, totalSeats 40 and reservedSeats 35 give 5, so the user may book 1 to 5
        // seats.
        remainingSeats = getArguments().getInt("totalSeats") - getArguments().getInt("reservedSeats");
        trip = (Trip) getArguments().getSerializable("trip");

        ((TextView) view.findViewById(R.id.title_textView)).setText("Booking Confirmation");
        view.findViewById(R.id.search_imageView).setVisibility(View.INVISIBLE);
        ImageView backImageView = view.findViewById(R.id.back_imageView);
        backImageView.setOnClickListener(v -> getActivity().onBackPressed());

        TextView originTxt = view.findViewById(R.id.origin_textView);
        TextView destinationTxt = view.findViewById(R.id.destination_textView);
        ((TextView) view.findViewById(R.id.travel_date_textView)).setText(travelDate);
        ((TextView) view.findViewById(R.id.start_time_textView)).setText(trip.getStartTime());
        ((TextView) view.findViewById(R.id.end_time_textView)).setText(trip.getEndTime());
        ((TextView) view.findViewById(R.id.remaining_seat_textView)).setText(String.valueOf(remainingSeats));
        seatsEdt = view.findViewById(R.id.seats_edittext);
        totalFareTxt = view.findViewById(R.id.total_fare_textView);
        Button confirmBtn = view.findViewById(R.id.confirm_button);

        seatsEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The total is recomputed on every edit: 3 seats at a fare of 50 shows 150, and an
                // empty or non-numeric box shows 0.
                totalFareTxt.setText(String.valueOf(getSeats() * fare));
            }
        });

        // Booking waits for the route, whose origin and destination the ticket carries.
        Constants.routesRef.child(trip.getRouteId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If the route is missing, the button never gets a handler, so nothing can be
                // booked from this screen.
                Route route = dataSnapshot.getValue(Route.class);
                if (route == null) {
                    return;
                }
                originTxt.setText(route.getOrigin());
                destinationTxt.setText(route.getDestination());
                confirmBtn.setOnClickListener(v -> confirm(route));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed route read shows a red toast and also leaves the button without a
                // handler.
                MyToast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG, "red");
            }
        });
        return view;
    }

    /**
     * An empty, non-numeric or out-of-int-range entry gives 0, which confirm then refuses as below
     * 1.
     */
    private int getSeats() {
        try {
            return Integer.parseInt(seatsEdt.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void confirm(Route route) {
        int seats = getSeats();
        // Refuses 0, negative counts and anything above remainingSeats. With 5 remaining, 6 is
        // refused and the toast names the range 1 to 5.
        if (seats < 1 || seats > remainingSeats) {
            MyToast.makeText(getActivity(), "Choose from 1 to " + remainingSeats + " seats.", Toast.LENGTH_LONG, "red");
            return;
        }
        // This runs after the seat check, so input errors still show when offline, and no write
        // starts without a network.
        if (!NetworkUtil.isConnected(getActivity())) {
            MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
            return;
        }

        // push creates a unique key on the device. That key becomes both the ticket's uid and its
        // node name.
        DatabaseReference ticketRef = Constants.ticketRef.push();
        // The owner is the signed-in user's phone number from SharedPref. The stored fare is the
        // total, seats times the per-seat fare.
        Ticket ticket = new Ticket(ticketRef.getKey(), SharedPref.getCurrentUser(getActivity()).getPhoneNumber(),
                route.getOrigin(), route.getDestination(), trip.getRouteId(), trip.getVehicleId(), travelDate,
                trip.getStartTime(), trip.getEndTime(), seats, seats * fare,
                String.valueOf(System.currentTimeMillis()), true);
        ticketRef.setValue(ticket);

        // The counter is kept per date and per trip, so the same trip on a different date starts
        // from zero.
        DatabaseReference reservedRef = Constants.bookingRef.child(travelDate).child(trip.getPushKey()).child("reservedSeats");
        reservedRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The database returns whole numbers as Long, which is why the value is cast. A
                // missing node counts as 0, so with 3 reserved and 2 booked the code writes 5.
                long reserved = dataSnapshot.exists() ? (long) dataSnapshot.getValue() : 0;
                reservedRef.setValue(reserved + seats);
                startActivity(new Intent(getActivity(), MyTicketsActivity.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                MyToast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG, "red");
            }
        });
    }
}
