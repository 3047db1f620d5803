/*
 * Collects a new user's name and hands it to the host activity's signUp. The host, cast in
 * onAttach, carries out the sign-up.
 */
package com.company.coder.townbus.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.company.coder.townbus.R;
import com.company.coder.townbus.ui.dialogs.MyToast;

/**
 * Asks a new user for a name, then signs them up.
 */
public class UserDetailFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void signUp(String name);
    }

    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_detail, container, false);
        EditText nameEdt = view.findViewById(R.id.name_edittext);
        Button signUpBtn = view.findViewById(R.id.sign_up_button);
        signUpBtn.setOnClickListener(v -> {
            // The name is trimmed, so one made only of spaces counts as empty and is refused with
            // a red toast.
            String name = nameEdt.getText().toString().trim();
            if (name.isEmpty()) {
                MyToast.makeText(getActivity(), "Name field should not be empty.", Toast.LENGTH_LONG, "red");
                return;
            }
            // signUp receives the trimmed name and is called only when it is not empty.
            mListener.signUp(name);
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or this cast throws
        // ClassCastException when the fragment attaches.
        mListener = (OnFragmentInteractionListener) context;
    }
}
