/*
 * Hosts the booking fragments in one container, starting with SelectRouteFragment. Fragments share
 * one Route through getSelectedRoute and report the chosen vehicle through selectedVehicle. The
 * activity also acts as a Runnable timeout that closes a lingering wait dialog.
 */
package com.company.coder.townbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Route;
import com.company.coder.townbus.model.Vehicle;
import com.company.coder.townbus.ui.Fragment.BookingConfirmationFragment;
import com.company.coder.townbus.ui.Fragment.BusLocationFragment;
import com.company.coder.townbus.ui.Fragment.FindBusFragment;
import com.company.coder.townbus.ui.Fragment.SelectBusFragment;
import com.company.coder.townbus.ui.Fragment.SelectRouteFragment;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.ui.dialogs.WaitDialog;

public class BookingActivity extends AppCompatActivity implements
        FindBusFragment.OnFragmentInteractionListener,
        SelectRouteFragment.OnFragmentInteractionListener,
        SelectBusFragment.OnFragmentInteractionListener,
        BusLocationFragment.OnFragmentInteractionListener,
        BookingConfirmationFragment.OnFragmentInteractionListener,
        Runnable {

    /**
     * Created empty in onCreate and handed out by getSelectedRoute, so every fragment reads and
     * fills the same instance.
     */
    private Route selectedRoute;
    private Vehicle selectedVehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        selectedRoute = new Route();
        addFragment(new SelectRouteFragment());
        // Runs run once, 15 seconds after creation, as a timeout for any wait dialog still
        // showing.
        new Handler().postDelayed(this, 15000);
    }


    private void addFragment(Fragment fragment) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        // The first fragment is not on the back stack, so backing out of later screens returns to
        // it, and one more back closes the activity.
        ft.add(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void replaceFragment(Fragment fragment, String tag) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        // All entries share one back-stack name. The tag passed in is what run looks up, so
        // BookingConfirmationFragment must be tagged with its class name.
        ft.replace(R.id.fragment_container, fragment, tag).addToBackStack(Fragment.class.getName()).commit();
    }

    @Override
    public Route getSelectedRoute() {
        return selectedRoute;
    }

    @Override
    public void selectedVehicle(Vehicle v, String vehicleName) {
        selectedVehicle = v;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void run() {

        // Once the confirmation screen exists, the timeout does nothing; otherwise an open dialog
        // is closed and a slow-connection toast is shown.
        if (getSupportFragmentManager().findFragmentByTag(BookingConfirmationFragment.class.getName()) == null) {
            if (WaitDialog.isOpen()) {
                WaitDialog.close();
                MyToast.makeText(this, "Slow internet connection, please try later. ", Toast.LENGTH_SHORT, "red");
            }

        }
    }
}
