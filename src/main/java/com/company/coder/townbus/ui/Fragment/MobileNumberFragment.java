/*
 * Checks a mobile number, generates a 4-digit code and texts it to that number with the device's
 * SmsManager. It then asks the host activity to swap in VerificationCodeFragment, passing the code
 * and the number as arguments. The host is cast to MobileNumberFragmentCallback when the fragment
 * attaches.
 */
package com.company.coder.townbus.ui.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.company.coder.townbus.R;
import com.company.coder.townbus.ui.dialogs.MyToast;

import java.util.Locale;
import java.util.Random;

/**
 * Takes the user's mobile number with its country code and sends a 4-digit code to it by SMS.
 */
public class MobileNumberFragment extends Fragment {

    public interface MobileNumberFragmentCallback {
        void replaceFragment(Fragment fragment);
    }

    private MobileNumberFragmentCallback mobileNumberFragmentCallback;

    public static Fragment newInstance() {
        return new MobileNumberFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        EditText mobileNumberEdt = view.findViewById(R.id.mobile_number_edittext);
        Button sendCodeBtn = view.findViewById(R.id.send_code_button);
        sendCodeBtn.setOnClickListener(v -> sendCode(mobileNumberEdt.getText().toString().trim()));
        return view;
    }

    private void sendCode(String phoneNumber) {
        // Requires a plus sign and then 10 to 15 digits and nothing else. +923001234567 passes,
        // while 03001234567 or a number with spaces is refused.
        if (!phoneNumber.matches("\\+\\d{10,15}")) {
            MyToast.makeText(getActivity(), "Enter your mobile number with its country code, like +923001234567.", Toast.LENGTH_LONG, "red");
            return;
        }
        // Without SEND_SMS this asks for it and returns, so the user taps again once it is granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Calling the fragment's requestPermissions sends the result back to this fragment
            // rather than to the activity.
            requestPermissions(new String[]{Manifest.permission.SEND_SMS}, 5);
            return;
        }
        // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 becomes 0042.
        // Locale.US keeps the digits ASCII.
        String verificationCode = String.format(Locale.US, "%04d", new Random().nextInt(10000));
        // The sent and delivery intents are null, so the screen moves on without waiting for the
        // SMS outcome.
        SmsManager.getDefault().sendTextMessage(phoneNumber, null,
                "Your " + getString(R.string.app_name) + " verification code is " + verificationCode, null, null);

        // The code and the number travel to the next fragment as its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("verificationCode", verificationCode);
        bundle.putString("phoneNumber", phoneNumber);
        Fragment fragment = VerificationCodeFragment.newInstance();
        fragment.setArguments(bundle);
        mobileNumberFragmentCallback.replaceFragment(fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement the callback.
        mobileNumberFragmentCallback = (MobileNumberFragmentCallback) context;
    }
}
