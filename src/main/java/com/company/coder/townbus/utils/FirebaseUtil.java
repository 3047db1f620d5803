/*
 * Runs one-time database reads and reports each result to the listener passed at construction.
 * requestSupportContacts maps each child of the support node to a Support and passes on the list.
 * requestRoute turns the stored routing response into an Example by a JSON round trip, decodes its
 * first polyline with DecodePoly and passes on the points. On a cancelled read, no listener is
 * called.
 */
package com.company.coder.townbus.utils;

import androidx.annotation.NonNull;

import com.company.coder.townbus.model.Support;
import com.company.coder.townbus.routes.DecodePoly;
import com.company.coder.townbus.routes.Example;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Reads for the screen that listens: the support contacts, and a route's path.
 */
public class FirebaseUtil {

    public interface SupportFirebaseListener {
        void supportContactResult(ArrayList<Support> supportList);
    }

    public interface FirebaseResultListener {
        void routeResult(LatLng[] routes);
    }

    /**
     * Each constructor sets one of these and leaves the other null, so an instance serves only the
     * request that matches its listener.
     */
    private SupportFirebaseListener supportListener;
    private FirebaseResultListener resultListener;

    public FirebaseUtil(SupportFirebaseListener supportListener) {
        this.supportListener = supportListener;
    }

    public FirebaseUtil(FirebaseResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void requestSupportContacts() {
        Constants.supportRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<Support> supportList = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // Children are added in the order the database returns them, one Support per
                    // child.
                    supportList.add(data.getValue(Support.class));
                }
                // An absent or empty node still calls back, with an empty list.
                supportListener.supportContactResult(supportList);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the route's stored routing response and hands on its first path, decoded.
     */
    public void requestRoute(String routeId) {
        Constants.routePathRef.child(routeId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Gson gson = new Gson();
                // getValue gives plain maps and lists. Writing them to JSON and reading that back
                // lets Gson fill Example through its annotations.
                Example example = gson.fromJson(gson.toJson(dataSnapshot.getValue()), Example.class);
                // A missing node becomes JSON null, for which fromJson returns null, so no
                // callback is made.
                if (example == null || example.getPaths().isEmpty()) {
                    return;
                }
                resultListener.routeResult(DecodePoly.decodePolyLine(example.getPaths().get(0).getPoints())
                        .toArray(new LatLng[0]));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
