/*
 * Hosts the ticket list and the ticket-details fragments in one container. The chosen ticket,
 * reported through storeTicketForState, is saved into the instance state under myTicket. A
 * one-shot 15-second timeout closes any wait dialog left open.
 */
package com.company.coder.townbus.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Ticket;
import com.company.coder.townbus.ui.Fragment.MyTicketDetailsFragment;
import com.company.coder.townbus.ui.Fragment.MyTicketsFragment;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;

public class MyTicketsActivity extends AppCompatActivity implements MyTicketsFragment.OnFragmentInteractionListener, MyTicketDetailsFragment.OnFragmentInteractionListener, Runnable {

    private Ticket selectedTicket = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tickets);

        // On recreation the FragmentManager restores fragments itself, so adding the list again
        // would stack a second copy.
        if (savedInstanceState == null) {
            addFragment(new MyTicketsFragment());
        }
        // Runs run once after 15 seconds; unlike the booking screen, it checks for no particular
        // fragment before closing the dialog.
        new Handler().postDelayed(this, 15000);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under myTicket only when a ticket has been chosen.
        if (selectedTicket != null) outState.putSerializable("myTicket", selectedTicket);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when the field already holds a ticket; the whole saved bundle, including the
        // myTicket entry, becomes the details fragment's arguments.
        if (selectedTicket != null) {
            MyTicketDetailsFragment myTicketDetailsFragment = new MyTicketDetailsFragment();
            myTicketDetailsFragment.setArguments(savedInstanceState);
            replaceFragment(myTicketDetailsFragment, myTicketDetailsFragment.getClass().getName());
        }
    }

    private void addFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        // The list is not on the back stack, so back from the details screen returns to it.
        ft.add(R.id.container_myTicket, fragment).commit();
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        ft.replace(R.id.container_myTicket, fragment, tag).addToBackStack(Fragment.class.getName()).commit();
    }

    @Override
    public void storeTicketForState(Ticket t) {
        this.selectedTicket = t;
    }

    @Override
    public void run() {
        if (WaitDialog.isOpen()) {
            WaitDialog.close();
            MyToast.makeText(this, "Slow internet connection, please try later. ", Toast.LENGTH_SHORT, "red");
        }
    }
}
