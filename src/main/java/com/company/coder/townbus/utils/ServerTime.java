package com.company.coder.townbus.utils;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Date;

/**
 * Asks the database for its current time: it writes the server's timestamp and reads it back,
 * then hands it to the listener with msg, on the main thread.
 */
public class ServerTime {

    public interface OnGetServerTime {
        void setTime(Date serverDate, String msg);
    }

    public ServerTime(OnGetServerTime listener, String msg) {
        Constants.serverTimeRef.setValue(ServerValue.TIMESTAMP);
        Constants.serverTimeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                listener.setTime(new Date((long) snapshot.getValue()), msg);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }
}
