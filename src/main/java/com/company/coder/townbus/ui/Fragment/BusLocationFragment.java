/*
 * Shows a bus and its route on a map. Three asynchronous sources can arrive in any order: the map
 * from getMapAsync, the decoded route from FirebaseUtil, and live positions from a listener on the
 * bus's node. Each arrival stores its piece in a field and calls drawRoute or drawBus. Those do
 * nothing until both the map and their data are present, so whichever piece arrives last triggers
 * the drawing.
 */
package com.company.coder.townbus.ui.Fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.company.coder.townbus.R;
import com.company.coder.townbus.utils.Constants;
import com.company.coder.townbus.utils.FirebaseUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the route's path and the bus's live position on a map. The bus's tracker writes the
 * position under its trackerId; the marker follows it until the fragment closes.
 */
public class BusLocationFragment extends Fragment implements FirebaseUtil.FirebaseResultListener, OnMapReadyCallback {

    /**
     * Implemented by BookingActivity; this fragment calls none of its methods, so it also opens
     * from MyTicketsActivity.
     */
    public interface OnFragmentInteractionListener {
    }

    private String plateNumber;
    /**
     * Kept together with busLocationListener so that onDestroyView can detach exactly this
     * listener.
     */
    private DatabaseReference busLocation;
    private ValueEventListener busLocationListener;
    private GoogleMap map;
    private Marker busMarker;
    LatLng[] routePoints;
    LatLng busPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bus_location, container, false);
        plateNumber = getArguments().getString("plateNumber");

        ((TextView) view.findViewById(R.id.title_textView)).setText(plateNumber);
        view.findViewById(R.id.search_imageView).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.back_imageView).setOnClickListener(v -> getActivity().onBackPressed());

        // Starts the route read; the result comes back later through routeResult.
        new FirebaseUtil(this).requestRoute(getArguments().getString("route"));

        // The node name is the trackerId as text; for example, 1024 reads busLocations/1024.
        busLocation = Constants.busLocationRef.child(String.valueOf(getArguments().getLong("trackerId")));
        // A continuous listener: it fires now and again on every later position change.
        busLocationListener = busLocation.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Until the tracker has written a position, the node is absent and no marker is
                // drawn.
                if (!dataSnapshot.exists()) {
                    return;
                }
                busPosition = new LatLng(dataSnapshot.child("latitude").getValue(Double.class),
                        dataSnapshot.child("longitude").getValue(Double.class));
                drawBus();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        return view;
    }

    /**
     * FirebaseUtil calls this once, after decoding. A route with no stored paths never calls it,
     * so no line is drawn.
     */
    @Override
    public void routeResult(LatLng[] routes) {
        routePoints = routes;
        drawRoute();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        drawRoute();
        drawBus();
    }

    private void drawRoute() {
        // Both routeResult and onMapReady call this, and only the second of the two finds both
        // fields set. That is why the line is added only once.
        if (map == null || routePoints == null) {
            return;
        }
        map.addPolyline(new PolylineOptions().add(routePoints).color(Color.RED).width(8));
        // The camera opens on the start of the route, not on the bus.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(routePoints[0], 13));
    }

    private void drawBus() {
        if (map == null || busPosition == null) {
            return;
        }
        // The first position adds the marker; later positions move it instead of adding more
        // markers.
        if (busMarker == null) {
            busMarker = map.addMarker(new MarkerOptions().position(busPosition).title(plateNumber));
        } else {
            busMarker.setPosition(busPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would keep firing and calling drawBus after the view is gone.
        busLocation.removeEventListener(busLocationListener);
    }
}
