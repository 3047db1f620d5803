/*
 * Lists the current user's tickets, newest-last order reversed, from a single database query that
 * matches userUid against the phone number of the signed-in user. The back and search icons share
 * the isVisible flag. Search fades the title out and the search box in. Back hides search again
 * and clears the filter while search is shown, and otherwise leaves the screen. Typing filters the
 * list by origin. Tapping a ticket gives it to the host activity, which stores it and shows
 * MyTicketDetailsFragment with it under "myTicket". The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.company.coder.townbus.ui.Fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.company.coder.townbus.R;
import com.company.coder.townbus.adapter.MyTicketAdapter;
import com.company.coder.townbus.model.Ticket;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.NetworkUtil;
import com.company.coder.townbus.utils.SharedPref;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyTicketsFragment extends Fragment {

    private final String TAG = "debug/" + this.getClass().getName();
    private OnFragmentInteractionListener mListener;
    /**
     * tempTickets holds the query's order. reversedTickets holds that order reversed; it is what
     * the adapter shows and what filter searches.
     */
    private ArrayList<Ticket> tempTickets, reversedTickets;
    private MyTicketAdapter adapter;
    /**
     * Becomes true only after the show animation ends, and false only after the hide animation
     * ends. A tap during an animation still sees the old value.
     */
    private boolean isVisible = false;
    private TextView titleTextView, emptyTextView;
    private EditText searchEditText;

    public MyTicketsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        titleTextView = view.findViewById(R.id.title_textView);
        searchEditText = view.findViewById(R.id.search_edittext);
        ImageView searchImageView = view.findViewById(R.id.search_imageView);
        ImageView backImageView = view.findViewById(R.id.back_imageView);
        emptyTextView = view.findViewById(R.id.empty_textView);
        RecyclerView myTicketsRecyclerView = view.findViewById(R.id.my_tickets_recyclerView);
        myTicketsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created once per view. fetchMyTickets appends to it.
        reversedTickets = new ArrayList<>();
        titleTextView.setText("My Tickets");

        // When offline, adapter stays null, so search has no effect and the empty message stays
        // visible.
        if (NetworkUtil.isConnected(getActivity())) {
            fetchMyTickets(myTicketsRecyclerView);
        } else {
            MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
        }

        onClick(backImageView);
        onClick(searchImageView, titleTextView, searchEditText);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // filter uses adapter, which exists only after the tickets have loaded, so
                    // search has no effect until then.
                    filter(s.toString());
                } catch (NullPointerException ignored) {

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    private void onClick(ImageView v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While search is shown, back only hides the search box; it does not leave the
                // screen.
                if (isVisible) {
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
                                    // An empty query matches every ticket, so the full list comes
                                    // back.
                                    filter("");
                                    isVisible = false;
                                }
                            });
                        }
                    });
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    private void onClick(ImageView v, TextView titleTextView, EditText searchEditText) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping search while the box is already shown does nothing.
                if (!isVisible) {
                    titleTextView.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            titleTextView.setVisibility(View.INVISIBLE);
                            searchEditText.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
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
     * Keeps the tickets whose origin contains the text, ignoring case, and keeps the newest-first
     * order. For example, "north" matches the origin "North Gate" but not "Southside".
     */
    private void filter(String text) {
        if (adapter == null) return; // the tickets have not loaded yet
        ArrayList<Ticket> filterTickets = new ArrayList<>();

        for (Ticket t : reversedTickets) {

            if (t.getOrigin().toLowerCase().contains(text.toLowerCase())) {
                filterTickets.add(t);
            }
        }

        // filterList replaces the adapter's list, and the notify call redraws the rows.
        adapter.filterList(filterTickets);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the wait dialog. It is closed in loadUI on success, or in onCancelled on failure.
     */
    private void fetchMyTickets(RecyclerView myTicketsRecyclerView) {
        WaitDialog.show("Loading", getActivity());
        // Recreated on each fetch, so query results are not merged with those of an earlier fetch.
        tempTickets = new ArrayList<>();

        Constants.ticketRef.orderByChild("userUid")
                .equalTo(SharedPref.getCurrentUser(getActivity()).getPhoneNumber()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                for (DataSnapshot ticketSnapshot : dataSnapshot.getChildren()) {
                    tempTickets.add(ticketSnapshot.getValue(Ticket.class));
                }

                // Walks the list from the end. For example, the query order A, B, C is added as C,
                // B, A.
                for (int i = tempTickets.size() - 1; i >= 0; --i) {
                    reversedTickets.add(tempTickets.get(i));
                }
                loadUI(myTicketsRecyclerView, reversedTickets);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                WaitDialog.close();
                MyToast.makeText(getActivity(), databaseError.getMessage(), Toast.LENGTH_LONG, "red");
            }
        });
    }

    private void loadUI(RecyclerView myTicketsRecyclerView, ArrayList<Ticket> myTickets) {

        // With zero tickets the empty message stays visible, but the adapter is still created
        // below so that search works on the empty list.
        if (myTickets.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        }
        // Assigning adapter here is what enables filter. Before this point, filter returns early.
        myTicketsRecyclerView.setAdapter(adapter = new MyTicketAdapter(myTickets, getActivity(), ticket -> {
            MyTicketDetailsFragment myTicketDetailsFragment = new MyTicketDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("myTicket", ticket);
            myTicketDetailsFragment.setArguments(bundle);
            // Gives the host the ticket to keep before the details fragment replaces this one.
            mListener.storeTicketForState(ticket);
            mListener.replaceFragment(myTicketDetailsFragment, myTicketDetailsFragment.getClass().getName());
        }));

        WaitDialog.close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void replaceFragment(Fragment fragment, String tag);

        void storeTicketForState(Ticket ticket);
    }
}
