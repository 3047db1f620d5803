package com.company.coder.townbus.ui.Fragment;

import androidx.fragment.app.Fragment;

import com.company.coder.townbus.model.Route;

/**
 * Holds the interface through which BookingActivity hands out the selected route.
 */
public class FindBusFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        Route getSelectedRoute();
    }
}
