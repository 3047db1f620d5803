/*
 * Shows a PIN entry screen with a 60-second expiry and checks the entered PIN against the code
 * passed in the arguments. onCreateView starts the countdown, reads verificationCode and
 * phoneNumber, and starts the SMS User Consent flow. onResume registers a receiver whose consent
 * intent is launched with request code 14. onActivityResult then copies the first four-digit run
 * of the SMS into the pin field. When the field is complete, the device is online and the code
 * matches, the host's signIn receives the phone number.
 */
package com.company.coder.townbus.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.company.coder.townbus.R;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.utils.NetworkUtil;
import com.company.coder.townbus.utils.SmsBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.poovam.pinedittextfield.LinePinField;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationCodeFragment extends Fragment {

    /**
     * The host activity implements this; it is called only after the entered code equals
     * verificationCode.
     */
    public interface VerificationCodeFragmentCallback {
        void signIn(String phoneNumber);
    }

    private LinePinField linePinField;
    private VerificationCodeFragmentCallback verificationCodeFragmentCallback;
    private String verificationCode;
    private String phoneNumber;
    private TextView countDownText;
    private SmsBroadcastReceiver smsBroadcastReceiver;
    private CountDownTimer countDownTimer;

    /**
     * Adds no arguments. Callers must set a Bundle with verificationCode and phoneNumber before
     * the fragment is shown, since onCreateView reads both.
     */
    public static Fragment newInstance() {
        return new VerificationCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_vierfication_code, container, false);

        countDownText=view.findViewById(R.id.count_down_textView);
        // Counts down 60 seconds in one-second ticks.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are not zero-padded: 42000 ms left shows 00:42, and 9000 ms shows 00:9.
                countDownText.setText("PIN expiry time  00:" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                MyToast.makeText(getActivity(),"Please try again to send OTP.", Toast.LENGTH_LONG,"red");
                // On expiry the screen is left, so a new code has to be requested.
                getActivity().onBackPressed();
            }
        }.start();

        verificationCode=getArguments().getString("verificationCode");
        phoneNumber=getArguments().getString("phoneNumber");

        linePinField = view.findViewById(R.id.lineField);
        otpEdittextListener(linePinField);
        onBackImageClick(view.findViewById(R.id.back_imageView));
        startSmsUserConsent();
        return view;
    }

    private void onBackImageClick(ImageView imageView) {
        imageView.setOnClickListener(view -> getActivity().onBackPressed());
    }

    private void otpEdittextListener(LinePinField linePinField) {

        // Runs once every pin slot is filled. The check needs a connection; offline, only a toast
        // is shown.
        linePinField.setOnTextCompleteListener(s -> {

            if (NetworkUtil.isConnected(getActivity()))
                signIn(s);
            else
                MyToast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG,"red");

            return true;
        });
    }

    void signIn(String code) {


            // Plain string equality against the code from the arguments. A mismatch keeps the
            // screen open for another attempt.
            if(verificationCode.equals(code)) {
                verificationCodeFragmentCallback.signIn(phoneNumber);
            } else{
                MyToast.makeText(getActivity(),"Wrong verification Code entered",Toast.LENGTH_LONG,"red");
            }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VerificationCodeFragmentCallback; otherwise attaching fails here
        // with the rethrown ClassCastException.
        try {
            verificationCodeFragmentCallback = (VerificationCodeFragmentCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + "must implement VerificationCodeFragmentCallback.");
        }
    }

    /**
     * Starts Sms User Consent
     */
    private void startSmsUserConsent() {
        // If the consent request cannot start, only a toast appears, and the PIN can still be
        // typed by hand.
        SmsRetrieverClient client = SmsRetriever.getClient(getActivity());
        //We can add sender phone number or leave it blank
        // I'm adding null here
        client.startSmsUserConsent(null /* or phone number */)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * A new receiver is made on each onResume and removed again in onPause.
     */
    private void registerBroadcastReceiver() {
        smsBroadcastReceiver = new SmsBroadcastReceiver();

        smsBroadcastReceiver.smsBroadcastReceiverListener = new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
            @Override
            public void onSuccess(Intent intent) {
                // This intent asks the user to share the SMS; request code 14 is the one
                // onActivityResult matches.
                startActivityForResult(intent, 14);
            }

            @Override
            public void onFailure() {

            }
        };

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        // SEND_PERMISSION limits delivery to broadcasters holding that permission.
        getActivity().registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration made in onResume.
        getActivity().unregisterReceiver(smsBroadcastReceiver);
        countDownTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // regstering the SMS broadcast receiver
        registerBroadcastReceiver();
        // onPause stops the countdown, so it starts over here; cancel first, as onCreateView
        // has already started it and a second start would run two countdowns.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user allowed reading the message; otherwise the field stays empty
        // for typing.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            // get SMS message content
            if (data != null) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                getOtpFromMessage(message);
            }
        }
    }

    private void getOtpFromMessage(String message) {
        // The empty first alternative lets a match start anywhere, so this finds the first four
        // consecutive digits; for example, "code 12345" yields 1234. With no such run, the field
        // is left unchanged.
        Pattern otpPattern = Pattern.compile("(|^)\\d{4}");
        Matcher matcher = otpPattern.matcher(message);
        if (matcher.find()) {
            linePinField.setText(matcher.group(0));
        }
    }
}
