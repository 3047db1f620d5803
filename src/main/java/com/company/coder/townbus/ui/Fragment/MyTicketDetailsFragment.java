/*
 * Shows one booked ticket, read from the fragment arguments under "myTicket", and lets the user
 * share it or track its bus. When the ticket is valid, a QR code of the ticket's uid is drawn.
 * When the device is online, the vehicle record is read once in the background, and the track-bus
 * tap does nothing until that read stores a vehicle. On Android M and later, sharing and tracking
 * each check a runtime permission first. If it is missing, they request it with code 1 (storage)
 * or 2 (location), and onRequestPermissionsResult resumes the same action. Sharing chains
 * takeScreenShot, which writes the screen to external storage, into shareTicket, which copies that
 * image to a second file and offers it through a chooser.
 */
package com.company.coder.townbus.ui.Fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.company.coder.townbus.R;
import com.company.coder.townbus.model.Ticket;
import com.company.coder.townbus.model.Vehicle;
import com.company.coder.townbus.ui.dialogs.MyToast;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.FirebaseUtil;
import com.company.coder.townbus.utils.NetworkUtil;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyTicketDetailsFragment extends Fragment implements FirebaseUtil.FirebaseResultListener {

    private final String TAG = "debug/" + this.getClass().getName();
    private Ticket ticket;
    /**
     * Stays null until getVehicle's callback finds the record. openMap dereferences it, so the
     * track-bus click listener checks it first.
     */
    private Vehicle vehicle;
    private OnFragmentInteractionListener mListener;
    /**
     * Kept as a field so that routeResult can attach the track-bus listener again.
     */
    private TextView trackMyBusText;

    public MyTicketDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_ticket_details, container, false);

        if (getArguments() != null) {
            // The code below uses ticket without a null check, so every caller must put a Ticket
            // under "myTicket".
            ticket = (Ticket) getArguments().getSerializable("myTicket");
        }

        TextView departure_textView = view.findViewById(R.id.departure_textView);
        TextView arrival_textView = view.findViewById(R.id.arrival_textView);
        TextView travel_date_textView = view.findViewById(R.id.travel_date_textView);
        TextView total_fare_textView = view.findViewById(R.id.total_fare_textView);
        TextView booking_number_textView = view.findViewById(R.id.booking_number_textView);
        TextView no_of_seats_txt = view.findViewById(R.id.number_of_seats_txt);
        TextView status_textView = view.findViewById(R.id.status_textView);
        TextView start_time_textView = view.findViewById(R.id.start_time_textView);
        TextView end_time_textView = view.findViewById(R.id.end_time_textView);
        TextView plateNumber_textView = view.findViewById(R.id.plateNumber_textView);
        trackMyBusText = view.findViewById(R.id.track_my_bus_textView);
        ImageView backImageView = view.findViewById(R.id.back_imageView);
        ImageView shareImageView = view.findViewById(R.id.share_imageView);
        String status;

        if (ticket.isValid()) {
            status_textView.setTextColor(getResources().getColor(R.color.green));
            status = "Valid";
            // The QR payload is only the ticket uid, and 100 is the size passed to the encoder.
            // Consumed tickets get no QR code.
            QRGEncoder qrgEncoder = new QRGEncoder(ticket.getUid(), null, QRGContents.Type.TEXT, 100);
            ImageView qrCode = view.findViewById(R.id.qr_code_imageView);
            try {
                qrCode.setImageBitmap(qrgEncoder.encodeAsBitmap());
            } catch (WriterException e) {
                // An encoding failure only shows a toast. The rest of the screen is still filled
                // in.
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            status_textView.setTextColor(getResources().getColor(R.color.red));
            status = "Consumed";
        }

        departure_textView.setText(ticket.getOrigin());
        arrival_textView.setText(ticket.getDestination());
        travel_date_textView.setText(ticket.getTravelDate());

        total_fare_textView.setText(String.valueOf(ticket.getTicketFare()));
        booking_number_textView.setText(ticket.getBookingNumber());
        no_of_seats_txt.setText(String.valueOf(ticket.getNumberOfSeats()));
        start_time_textView.setText(ticket.getStartTime());
        end_time_textView.setText(ticket.getEndTime());

        status_textView.setText(status);
        // The plate field shows the ticket's vehicle uid, not the plate number from the vehicle
        // record.
        plateNumber_textView.setText(ticket.getVehicleUid());

        // When offline, neither the vehicle read nor the track-bus listener is set up, so tapping
        // that text does nothing.
        if (NetworkUtil.isConnected(getActivity())) {
            getVehicle(ticket.getVehicleUid());
            // The listener is attached before the read finishes. Until then, the null check on
            // vehicle makes taps do nothing.
            OnClick(trackMyBusText);
        } else {
            MyToast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG, "red");
        }

        backImageView.setOnClickListener(v -> getActivity().onBackPressed());

        shareImageView.setOnClickListener(v -> {
            // Below M, permissions are granted at install time, so sharing goes straight ahead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareTicket(takeScreenShot());
                } else {
                    // Using the fragment's requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult. Code 1 marks it as a share request.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            } else {
                shareTicket(takeScreenShot());
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes match the requests made by the share click (1) and OnClick (2). Any other code
        // is ignored.
        switch (requestCode) {
            case 1:
                // when request is cancelled, the results array are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareTicket(takeScreenShot());
                } else {
                    MyToast.makeText(getActivity(), "You can not share the ticket until you allow storage permission.", Toast.LENGTH_LONG, "red");
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // vehicle was non-null when code 2 was requested, because OnClick checks it
                    // before asking.
                    openMap();
                } else {
                    MyToast.makeText(getActivity(), "You can not open the Map until you allow permission.", Toast.LENGTH_LONG, "red");
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSavedInstance");
    }

    /**
     * Turns a screenshot path into a share intent. A null path, meaning the capture failed, stops
     * with a toast. Otherwise the image is decoded, re-encoded as JPEG at quality 100 in memory,
     * written to a second file and passed as a content URI.
     */
    private void shareTicket(String path) {
        if (path == null) {
            MyToast.makeText(getActivity(), "Could not save the ticket's image.", Toast.LENGTH_LONG, "red");
            return;
        }
        Bitmap icon = BitmapFactory.decodeFile(path);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The name is fixed, so each share overwrites the file from the previous share.
        // FileOutputStream truncates an existing file.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "town_bus_ticket.jpg");

        try {
            // create a new file
            //noinspection ResultOfMethodCallIgnored
            f.createNewFile();
            // write the bytes in file
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
            MyToast.makeText(getActivity(), "Could not save the ticket's image.", Toast.LENGTH_LONG, "red");
            return;
        }

        // The authority packageName + ".provider" must match the FileProvider declared for the
        // app, and that provider's paths must cover this file. Otherwise getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(getActivity(),
                        getActivity().getApplicationContext().getPackageName() + ".provider", f));
        // Lets the app chosen in the chooser read the content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share image using"));
    }

    /**
     * Captures the activity's whole root view, not just this fragment. It saves the capture as
     * "<bookingNumber>.jpg" at the external storage root and returns its path, or null when the
     * capture or the write fails.
     */
    private String takeScreenShot() {
        String path = null;
        try {
            // The file is named after the booking number, so sharing the same ticket again
            // overwrites its earlier capture.
            path = Environment.getExternalStorageDirectory().toString() + "/" + ticket.getBookingNumber() + ".jpg";
            // create bitmap screen capture
            View v1 = getActivity().getWindow().getDecorView().getRootView();
            // The drawing cache exposes the view's current pixels as a bitmap. The copy is taken
            // before the cache is switched off, because switching it off may release the cached
            // bitmap.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            FileOutputStream fos = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable e) {
            // Several errors may come out with file handling or the screen capture
            Log.d(TAG, e.getLocalizedMessage());
            // Catching Throwable covers both file errors and capture errors. Either one leaves
            // path null, which shareTicket reports to the user.
            path = null;
        }
        return path;
    }

    /**
     * Sets the track-bus click handler. It runs from onCreateView and routeResult, and each call
     * replaces the previous listener with one that behaves the same.
     */
    private void OnClick(TextView view) {
        view.setOnClickListener(v -> {
            // The vehicle is not loaded yet, or was not found, so the tap is ignored without a
            // message.
            if (vehicle == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    openMap();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            2);
                }
            } else {
                openMap();
            }
        });
    }

    /**
     * Opens BusLocationFragment with the ticket's route id and the vehicle's tracker id and plate
     * number. Needs a non-null vehicle.
     */
    private void openMap() {
        BusLocationFragment busLocationFragment = new BusLocationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("route", ticket.getRouteId());
        bundle.putLong("trackerId", vehicle.getTrackerId());
        bundle.putString("plateNumber", vehicle.getmPlateNumber());
        busLocationFragment.setArguments(bundle);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_to_right, R.anim.slide_right_to_left);
        // add keeps this fragment underneath, and the back-stack entry makes Back return to the
        // ticket.
        ft.add(R.id.container_myTicket, busLocationFragment)
                .addToBackStack(busLocationFragment.getClass().getName())
                .commit();
    }

    /**
     * Reads the vehicle node once. On success it stores vehicle, which enables tracking. A missing
     * record or a cancelled read shows a toast and leaves vehicle null.
     */
    private void getVehicle(String vehicleUid) {
        Constants.vehicleRef.child(vehicleUid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.exists()) {
                            vehicle = dataSnapshot.getValue(Vehicle.class);
                        } else {
                            MyToast.makeText(getActivity(), "Bus not found, you cannot track this bus", Toast.LENGTH_SHORT, "green");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        MyToast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT, "green");
                    }
                });
    }

    // this method is called after the returned routes has arrived
    @Override
    public void routeResult(LatLng[] routes) {
        // Attaches the track-bus listener again, with the same behaviour as the one set in
        // onCreateView.
        OnClick(trackMyBusText);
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

    }
}
