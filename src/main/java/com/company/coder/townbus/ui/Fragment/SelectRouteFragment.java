/*
 * Lets the user pick a bus route and one of three travel days, then opens SelectBusFragment for
 * the chosen route. When online, onCreateView asks ServerTime for the server's date and passes
 * this fragment as the receiver. setTime stores that date, makes today the default trip day,
 * labels the third day tab and loads the routes once from Firebase. Day taps recompute travelDate
 * and travelMillis from serverDate, and the search box filters the loaded list by origin. A route
 * tap forwards the chosen day, route key and fare through the host activity's listener.
 */
package com.company.coder.townbus.ui.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.adapter.RoutesAdapter;
import com.company.coder.townbus.model.Route;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.NetworkUtil;
import com.company.coder.townbus.utils.ServerTime;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectRouteFragment extends Fragment implements View.OnClickListener ,ServerTime.OnGetServerTime {

    private final String TAG = "Debug/"+getClass().getName();

    /**
     * Host activity, set in onAttach and cleared in onDetach; route taps navigate through it.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    /**
     * Every route read from the database. filter always builds its result from this full list, so
     * clearing the search brings back all routes.
     */
    private List<Route> listItems;
    private RoutesAdapter adapter;
    TextView titleTextView;
    TextView emptytextView;
    TextView todayTextView;
    TextView tomorrowTextView;
    TextView dayAftertomorrowTextView;
    EditText searchEditText;
    /**
     * True while the search field is shown in place of the title. It decides what the back and
     * search icons do, and it flips only after both fade animations have finished.
     */
    private boolean isVisible = false;
    /**
     * The selected day as text (two-digit day, full month name, year) and as epoch milliseconds;
     * both are passed on to SelectBusFragment.
     */
    private String travelDate;
    private long travelMillis;
    /**
     * Only the today tab sets this to true; the other two tabs clear it.
     */
    private boolean isToday = true;
    /**
     * Null until setTime runs, so every day calculation uses the server's clock rather than the
     * device's.
     */
    private Date serverDate;

    @Override
    public void onClick(View view) {
        // The days count from the server's date, which is not known offline or before it arrives.
        if (serverDate == null) return;

        // Each tab restyles itself as selected and the other two as plain, then sets the trip
        // date.
        switch (view.getId()) {
            case R.id.today_textView:
                isToday=true;
                bgSwitchingOfDays(todayTextView,tomorrowTextView,dayAftertomorrowTextView);
                // Today uses the server moment unchanged, so travelMillis keeps the server's time
                // of day rather than midnight. Unlike the other tabs, this path does not go
                // through setTravelDate and shows no wait dialog.
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(serverDate);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy");
                travelDate = sdf1.format(cal1.getTime());
                travelMillis = cal1.getTimeInMillis();
                break;

            case R.id.tomorrow_textView:
                isToday=false;
                bgSwitchingOfDays(tomorrowTextView, todayTextView, dayAftertomorrowTextView);
                // One day after the server date; setTravelDate carries the date over month and
                // year ends.
                setTravelDate(1);

                break;

            case R.id.day_after_tomorrow_textview:

                isToday=false;
                bgSwitchingOfDays(dayAftertomorrowTextView, todayTextView, tomorrowTextView);
                setTravelDate(2);

                break;
        }
    }

    /**
     * Callback from ServerTime. The server date becomes the default trip day (today), and then
     * routes load; msg is not read.
     */
    @Override
    public void setTime(Date serverDate,String msg) {
        this.serverDate = serverDate;

        Calendar cal1 = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy");

        cal1.setTime(this.serverDate);
        travelMillis=cal1.getTimeInMillis();
        travelDate = sdf1.format(this.serverDate);

        // Moves the calendar two days ahead only to name the third tab; for example, a Friday
        // server date gives Sunday. travelDate and travelMillis were taken before this shift, so
        // they stay on today.
        cal1.add(Calendar.DATE, 2);
        dayAftertomorrowTextView.setText(intToDayString(cal1.getTime().getDay()));
        // Routes load only after the date is known, so a route tap always has a travel date to
        // pass on.
        fetchRoutes();
    }

    /**
     * The host activity must implement this, which onAttach checks. It swaps in the next screen
     * under the given tag.
     */
    public interface OnFragmentInteractionListener {
        void replaceFragment (Fragment fragment, String tag);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_route, container, false);
        titleTextView=view.findViewById(R.id.title_textView);
        searchEditText=view.findViewById(R.id.search_edittext);
        ImageView searchImageView=view.findViewById(R.id.search_imageView);
        ImageView backImageView=view.findViewById(R.id.back_imageView);
        emptytextView=view.findViewById(R.id.empty_textView);
        todayTextView=view.findViewById(R.id.today_textView);
        tomorrowTextView=view.findViewById(R.id.tomorrow_textView);
        dayAftertomorrowTextView=view.findViewById(R.id.day_after_tomorrow_textview);
        recyclerView=view.findViewById(R.id.user_routes_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts empty; fetchRoutes fills it, and initializedAdapter hands it to the adapter.
        listItems=new ArrayList<>();

        // These two calls resolve by argument types to the private overloads below, which only
        // attach listeners; they are not the day-tab onClick(View).
        onClick(backImageView);
        onClick(searchImageView,titleTextView,searchEditText);
        edittextListener(searchEditText);

        todayTextView.setOnClickListener(this);
        tomorrowTextView.setOnClickListener(this);
        dayAftertomorrowTextView.setOnClickListener(this);

        // When offline, no server time is requested, so serverDate stays null, the day tabs do
        // nothing and no routes load on this screen.
        if (NetworkUtil.isConnected(getActivity())) {

            // The dialog stays up until fetchRoutes succeeds or fails; both paths close it.
            WaitDialog.show("Fetching routes...",getActivity());

            // Registers this fragment as the OnGetServerTime receiver; the loading chain continues
            // in setTime.
            new ServerTime(this,null);
        }
        else
            MyToast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG,"red");

        return view;
    }


    /**
     * Back icon. While search is open, it fades the field out over 200 ms, fades the title back in
     * over 200 ms, shows all routes again and marks search closed. Otherwise it performs the
     * activity's back navigation.
     */
    private void onClick(ImageView imageView){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVisible){
                    searchEditText.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            searchEditText.setVisibility(View.INVISIBLE);
                            titleTextView.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    titleTextView.setVisibility(View.VISIBLE);
                                    // An empty string is contained in every origin, so every route
                                    // passes.
                                    filter("");
                                    isVisible=false;
                                }
                            });
                        }
                    });
                }

                else
                    getActivity().onBackPressed();
            }
        });
    }

    /**
     * Each edit re-filters the list using the whole current text.
     */
    private void edittextListener(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                filter(editable.toString());
            }
        });

    }

    /**
     * Keeps the routes whose origin contains the text, ignoring case; for example, "cen" matches
     * an origin "Central". The result goes to the adapter as a new list, while listItems stays
     * whole.
     */
    private void filter(String text){
        if (adapter == null) return; // the routes have not loaded yet
        ArrayList<Route> filteredList = new ArrayList<>();
        for (Route item : listItems) {
            if (item.getOrigin().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        adapter.filterList(filteredList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Search icon. It acts only while search is closed: it fades the title out over 300 ms, then
     * fades the field in over 200 ms and sets isVisible. While search is open, tapping it does
     * nothing, and the back icon closes search.
     */
    private void onClick( ImageView imageView,TextView title,EditText editText){

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVisible){
                    title.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            title.setVisibility(View.INVISIBLE);
                            editText.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    editText.setVisibility(View.VISIBLE);
                                    isVisible=true;
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs only after routes arrive, which is why filter treats a null adapter as not loaded yet.
     */
    private void initializedAdapter(){
        /**
         * Initialized adapter
         */
        adapter = new RoutesAdapter(listItems, getActivity(), new RoutesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Route route) {
                // A tap navigates only when online. It sends the chosen day as travelDate,
                // travelMillis and today, the route's push key as routeId, and its fare as
                // totalFare.
                if (NetworkUtil.isConnected(getActivity())) {

                    Fragment fragment = new SelectBusFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("travelDate", travelDate);
                    bundle.putLong("travelMillis", travelMillis);
                    bundle.putBoolean("today",isToday);
                    bundle.putString("routeId", route.getPushKey());
                    bundle.putInt("totalFare", route.getFare());

                    fragment.setArguments(bundle);
                    mListener.replaceFragment(fragment, fragment.getClass().getName());

                }else
                    MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
            }
        });

        recyclerView.setAdapter(adapter);
        emptytextView.setVisibility(View.GONE);

        // The empty-state text shows only when the database returned no routes.
        if (listItems.size()==0)
            emptytextView.setVisibility(View.VISIBLE);
        else
            emptytextView.setVisibility(View.GONE);

    }

    /**
     * Reads the routes node once, with no live updates. Each child is mapped to a Route and
     * appended to listItems before the adapter is built.
     */
    private void fetchRoutes() {

        Constants.routesRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot data : dataSnapshot.getChildren()){
                        listItems.add(data.getValue(Route.class));
                    }
                    WaitDialog.close();
                    initializedAdapter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On failure the adapter is never built, so the list stays empty and searching
                // does nothing.
                WaitDialog.close();
                MyToast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG, "red");
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without OnFragmentInteractionListener fails here with a
        // RuntimeException instead of later at a route tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment leaves it.
        mListener = null;
    }

    /**
     * Adds the given number of days to the server date. Calendar rolls over month and year, so the
     * last day of a month plus 1 gives day 01 of the next month. The server's time of day is kept
     * in travelMillis.
     */
    private void setTravelDate(int day) {

        WaitDialog.show("Fetching routes...",getActivity());
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(serverDate);
        cal1.add(Calendar.DATE, day);
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMMM yyyy");
        travelDate = sdf1.format(cal1.getTime());
        travelMillis = cal1.getTimeInMillis();
        WaitDialog.close();
    }

    /**
     * Styles the first view as the selected tab (white_smoke text on red_bg_border) and the other
     * two as unselected (grey_500 on transparent_border_bg). Each view gets fresh LayoutParams at
     * its current measured width and height.
     */
    private void bgSwitchingOfDays(TextView one, TextView two, TextView three) {
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(one.getWidth(), one.getHeight());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(two.getWidth(), two.getHeight());
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(three.getWidth(), three.getHeight());

        // These margins and the padding below are raw pixel values, not dp.
        params1.setMargins(24, 0, 24, 0);
        params2.setMargins(24, 0, 24, 0);
        params3.setMargins(24, 0, 24, 0);

        one.setLayoutParams(params1);
        two.setLayoutParams(params2);
        three.setLayoutParams(params3);

        one.setGravity(Gravity.CENTER);
        two.setGravity(Gravity.CENTER);
        three.setGravity(Gravity.CENTER);

        one.setPadding(18, 18, 12, 12);
        two.setPadding(18, 18, 12, 12);
        three.setPadding(18, 18, 12, 12);

        one.setTextColor(getResources().getColor(R.color.white_smoke));
        two.setTextColor(getResources().getColor(R.color.grey_500));
        three.setTextColor(getResources().getColor(R.color.grey_500));
        // setBackground exists from API 16 (Jelly Bean); older devices need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            one.setBackground(getResources().getDrawable(R.drawable.red_bg_border));
            two.setBackground(getResources().getDrawable(R.drawable.transparent_border_bg));
            three.setBackground(getResources().getDrawable(R.drawable.transparent_border_bg));
        } else {
            one.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_bg_border));
            two.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_border_bg));
            three.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_border_bg));
        }
    }

    /**
     * Maps Date.getDay values, from 0 for Sunday through 6 for Saturday, to English day names; any
     * other value returns null.
     */
    private String intToDayString(int day) {

        String dayString = null;
        switch (day) {
            case 0:
                dayString = "Sunday";
                break;
            case 1:
                dayString = "Monday";
                break;
            case 2:
                dayString = "Tuesday";
                break;
            case 3:
                dayString = "Wednesday";
                break;
            case 4:
                dayString = "Thursday";
                break;
            case 5:
                dayString = "Friday";
                break;
            case 6:
                dayString = "Saturday";
                break;
        }
        return dayString;
    }
}
