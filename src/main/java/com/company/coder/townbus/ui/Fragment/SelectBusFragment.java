/*
 * Shows the trips on one route for a chosen travel date and lets the user search them by departure
 * time, book one or track its bus. onCreateView builds the list views and, when online, starts
 * fetchTrips. fetchTrips loads the route's trips from Firebase, then each trip's vehicle and its
 * reserved-seat count for the travel date, and fills two parallel lists that the TripAdapter
 * shows. Tapping the search icon swaps the title for a search field, and tapping that field opens
 * a time picker whose choice filters the list. Back either closes the search or leaves the screen,
 * and taps on a list item go through the host's OnFragmentInteractionListener to open the booking
 * or map fragment.
 */
package com.company.coder.townbus.ui.Fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.adapter.TripAdapter;
import com.company.coder.townbus.model.Trip;
import com.company.coder.townbus.model.Vehicle;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.NetworkUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectBusFragment extends Fragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Reads the travel date key and the today flag from the arguments, which must be set; routeId,
     * travelMillis and totalFare are read from the same bundle later.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        travelDate = getArguments().getString("travelDate");
        isToday = getArguments().getBoolean("today");
    }

    EditText searchEditText;
    TextView titleTextView, emptyTextView;
    /**
     * True while the search field is shown in place of the title; it is set only when the show or
     * hide animation finishes.
     */
    private boolean isVisible = false;
    /**
     * Trips and their vehicles are appended in pairs, so index i of vehicleArrayList is the
     * vehicle of trip i. filter reads tripList as the full set and builds a new list from it.
     */
    private List<Trip> tripList;
    private RecyclerView recyclerView;
    private TripAdapter adapter;
    private ArrayList<Vehicle> vehicleArrayList;
    /**
     * Date key under which booked seat counts are looked up in fetchTrips.
     */
    private String travelDate;
    /**
     * When true, a trip whose start time has already passed cannot be booked.
     */
    private boolean isToday;
    private OnFragmentInteractionListener mListener;
    private final String TAG = "Debug/" + getClass().getName();

    public SelectBusFragment() {}

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_route, container, false);
        titleTextView = view.findViewById(R.id.title_textView);
        searchEditText = view.findViewById(R.id.search_edittext);
        ImageView back_imageView = view.findViewById(R.id.back_imageView);
        ImageView search_imageView = view.findViewById(R.id.search_imageView);
        titleTextView.setText("Select Bus");

        // The day selector in the shared layout is not used on this screen.
        LinearLayout linear_days = view.findViewById(R.id.linear_days);
        linear_days.setVisibility(View.GONE);

        searchEditText.setHint("Search by Departure Time.");
        // The field is not focusable, so no keyboard opens; the click listener set in
        // edittextListener makes the view clickable again and opens a time picker instead.
        searchEditText.setClickable(false);
        searchEditText.setFocusable(false);

        recyclerView = view.findViewById(R.id.user_routes_recyclerView);
        emptyTextView = view.findViewById(R.id.empty_textView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tripList = new ArrayList<>();
        vehicleArrayList = new ArrayList<>();

        backImageClick(back_imageView);
        onClick(search_imageView, titleTextView, searchEditText);
        edittextListener(searchEditText);

        // Without a connection nothing is fetched, the adapter is never created, and filter
        // returns at once.
        if (NetworkUtil.isConnected(getActivity()))
            fetchTrips();
        else
            MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet),
                    Toast.LENGTH_LONG, "red");

        return view;
    }

    /**
     * Back first closes an open search by fading the field out and the title back in, then calling
     * filter with an empty string so every trip shows again. Only when no search is open does it
     * pass the press on to the activity.
     */
    private void backImageClick(ImageView back_imageView) {

        back_imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (isVisible) {
                    searchEditText.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchEditText.setVisibility(View.INVISIBLE);
                            titleTextView.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    titleTextView.setVisibility(View.VISIBLE);
                                    filter("");
                                    // Cleared only after both animations have ended.
                                    isVisible = false;
                                }
                            });
                        }
                    });
                } else
                    getActivity().onBackPressed();
            }
        });
    }

    /**
     * The field works as a button: a tap opens a 24-hour time picker preset to the current time,
     * and the choice arrives in onTimeSet.
     */
    private void edittextListener(EditText searchEditText) {

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Calendar now = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(SelectBusFragment.this,
                        now.getTime().getHours(),
                        now.getTime().getMinutes(),
                        now.getTime().getSeconds(),
                        true);
                tpd.show(getActivity().getSupportFragmentManager(), "Time");
            }
        });
    }

    /**
     * Puts the picked time on today's date so it can be formatted. The field shows "HH:mm aa",
     * while filter gets "HH:mm", the form trip start times are parsed in; picking 14:30 shows
     * "14:30 PM" and keeps trips whose start time contains "14:30".
     */
    @Override public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {

        Date date = Calendar.getInstance().getTime();
        date.setHours(hourOfDay);
        date.setMinutes(minute);
        date.setSeconds(second);

        String newdate = new SimpleDateFormat("HH:mm").format(date);
        String formattedDate = new SimpleDateFormat("HH:mm aa").format(date);

        searchEditText.setText(formattedDate);
        filter(newdate);
    }

    /**
     * Keeps trips whose start time contains the text, ignoring case; an empty string matches every
     * trip and restores the full list. Until the trips have loaded there is no list to filter.
     */
    private void filter(String text) {
        if (adapter == null) return;
        //new array list that will hold the filtered data
        ArrayList<Trip> filteredTrips = new ArrayList<>();

        //looping through existing elements
        for (Trip trip : tripList) {
            //if the existing elements contains the search input
            if (trip.getStartTime().toLowerCase().contains(text.toLowerCase()))
                //adding the element to filtered list
                filteredTrips.add(trip);
        }

        adapter.filterList(filteredTrips);
        adapter.notifyDataSetChanged();
    }

    /**
     * The search icon only opens the search: it fades the title out, then fades the field in and
     * marks the search as shown. While the search is open the icon does nothing, and back closes
     * it.
     */
    private void onClick(ImageView search_imageView, TextView titleTextView, EditText searchEditText) {

        search_imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                if (!isVisible) {
                    titleTextView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleTextView.setVisibility(View.INVISIBLE);
                            searchEditText.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    searchEditText.setVisibility(View.VISIBLE);
                                    isVisible = true;
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the adapter over the same tripList and vehicleArrayList that fetchTrips keeps
     * filling, so later additions show after notifyDataSetChanged. Clicks arrive with the trip,
     * its vehicle and the tapped view, and the view's id picks the action.
     */
    private void initializedAdapter() {

        adapter = new TripAdapter(tripList, vehicleArrayList, getActivity(), new TripAdapter.OnItemClickListener() {
            @Override public void onItemClick(Trip trip, Vehicle vehicle, View view) {

                // Both actions need a connection; offline, only a red toast is shown.
                if (NetworkUtil.isConnected(getActivity())) {
                    if (view.getId() == R.id.location_textView) {
                        // Before Android 6.0 the location permission is granted at install, so the
                        // map opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                openMap(trip, vehicle);
                            } else {
                                // Request code 3 is matched in onRequestPermissionsResult, which
                                // does not open the map, so the user taps again after granting.
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 3);
                            }
                        } else
                            openMap(trip, vehicle);
                    } else if (view.getId() == R.id.booking_cardView) {
                        if (isToday) {
                            Date date = Calendar.getInstance().getTime();
                            // Current time in minutes since midnight, e.g. 08:45 gives 525.
                            int currentTime = date.getHours() * 60 + date.getMinutes();
                            // The start time is read as 24-hour "HH:mm" and counted in minutes
                            // of the day, e.g. "08:30" gives 510.
                            int time = Integer.parseInt(trip.getStartTime().substring(0, 2)) * 60
                                    + Integer.parseInt(trip.getStartTime().substring(3, 5));

                            // At 08:45 a trip starting "08:30" is refused; at 08:30 it is still
                            // bookable.
                            if (currentTime > time) {
                                Toast.makeText(getActivity(), "This bus departed as per its schedule, please select the next Bus.",
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The booking screen gets the date, its millisecond form and the fare
                        // passed into this fragment. It also gets the vehicle's seat total, the
                        // trip's reserved count from the seat lookup, and the trip itself.
                        Fragment bookingConfirmationFragment = new BookingConfirmationFragment();

                        Bundle arguments = new Bundle();
                        arguments.putString("travelDate", getArguments().getString("travelDate"));
                        arguments.putLong("travelMillis", getArguments().getLong("travelMillis"));
                        arguments.putInt("totalFare", getArguments().getInt("totalFare"));
                        arguments.putInt("totalSeats", vehicle.getTotalSeats());
                        arguments.putInt("reservedSeats", trip.getReservedSeats());
                        arguments.putSerializable("trip", trip);

                        bookingConfirmationFragment.setArguments(arguments);

                        mListener.replaceFragment(bookingConfirmationFragment, bookingConfirmationFragment.getClass().getName());
                    }
                } else
                    MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet),
                            Toast.LENGTH_LONG, "red");
            }
        });

        recyclerView.setAdapter(adapter);

    }

    /**
     * Opens the live location screen with the trip's route, the vehicle's tracker id and its plate
     * number.
     */
    private void openMap(Trip trip, Vehicle vehicle) {

        Fragment fragment = new BusLocationFragment();

        Bundle arguments = new Bundle();
        arguments.putString("route", trip.getRouteId());
        arguments.putLong("trackerId", vehicle.getTrackerId());
        arguments.putString("plateNumber", vehicle.getmPlateNumber());
        fragment.setArguments(arguments);
        mListener.replaceFragment(fragment, fragment.getClass().getName());
    }

    /**
     * Loads in three nested single-value reads: first the trips whose routeId equals the route
     * argument, then each trip's vehicle, then the reserved-seat count stored under the travel
     * date and the trip's push key. A trip is listed once its seat read returns, or at once if
     * building that read throws, so list order follows the order the reads finish. A trip whose
     * vehicle or seat read is cancelled is not listed.
     */
    private void fetchTrips() {

        // Shown here and closed by the callbacks that finish the load, including the error paths.
        WaitDialog.show("Loading...", getActivity());
        Constants.tripRef.orderByChild("routeId").equalTo(getArguments().getString("routeId"))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {

                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            final Trip trip = snapshot.getValue(Trip.class);

                            Constants.vehicleRef.child(trip.getVehicleId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    Vehicle vehicle = dataSnapshot.getValue(Vehicle.class);

                                    try {
                                        Constants.bookingRef.child(travelDate).child(trip.getPushKey()).child("reservedSeats").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                if (dataSnapshot.exists()) {
                                                    // Firebase returns whole numbers as Long, hence the
                                                    // cast before narrowing to int.
                                                    long count = (long) dataSnapshot.getValue();

                                                    trip.setReservedSeats((int) count);
                                                    // Vehicle and trip are added together to keep the
                                                    // two lists aligned.
                                                    vehicleArrayList.add(vehicle);
                                                    tripList.add(trip);
                                                    emptyTextView.setVisibility(View.GONE);
                                                    adapter.notifyDataSetChanged();
                                                } else {

                                                    trip.setReservedSeats(0);
                                                    vehicleArrayList.add(vehicle);
                                                    tripList.add(trip);
                                                    emptyTextView.setVisibility(View.GONE);
                                                    adapter.notifyDataSetChanged();
                                                }

                                                // Each seat count that arrives calls
                                                // WaitDialog.close and updates the empty message for
                                                // the list as it stands.
                                                if (tripList.size() == 0) {
                                                    emptyTextView.setVisibility(View.VISIBLE);
                                                    WaitDialog.close();
                                                } else {
                                                    emptyTextView.setVisibility(View.GONE);
                                                    WaitDialog.close();
                                                }
                                            }

                                            @Override public void onCancelled(@NonNull DatabaseError databaseError) {
                                                WaitDialog.close();
                                                Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } catch (NullPointerException e) {
                                        // If building the booking path throws a
                                        // NullPointerException, the trip is still listed, with
                                        // zero reserved seats.
                                        trip.setReservedSeats(0);
                                        vehicleArrayList.add(vehicle);
                                        tripList.add(trip);
                                        emptyTextView.setVisibility(View.GONE);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                @Override public void onCancelled(@NonNull DatabaseError databaseError) {
                                    WaitDialog.close();
                                    Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        // No trips on this route: nothing else will close the dialog
                        if (!dataSnapshot.hasChildren()) {
                            emptyTextView.setVisibility(View.VISIBLE);
                            WaitDialog.close();
                        }

                        // The adapter is created here, after the loop has only started the vehicle
                        // reads, so it begins over the lists as they stand and is notified as each
                        // trip is added.
                        initializedAdapter();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Toast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                        WaitDialog.close();
                    }
                });
    }

    /**
     * The host activity must implement this; replaceFragment swaps in the next screen, tagged with
     * its class name.
     */
    public interface OnFragmentInteractionListener {

        void replaceFragment(Fragment fragment, String fgName);

        void selectedVehicle(Vehicle vehicle, String tripKey);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener.
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        mListener = null;
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3, the location request made from a list item, is handled, and either
        // result just shows a toast.
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    MyToast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_LONG, "green");

                } else {
                    MyToast.makeText(getActivity(), "You can not open the Map until you grant permission.",
                            Toast.LENGTH_LONG, "red");
                }
                break;
        }
    }
}
