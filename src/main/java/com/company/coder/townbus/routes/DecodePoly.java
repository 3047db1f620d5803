/*
 * Decodes an encoded polyline string into LatLng points by reading alternating latitude and
 * longitude deltas and adding each one to a running total. The input must end right after a whole
 * longitude value, or charAt throws.
 */
package com.company.coder.townbus.routes;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DecodePoly {
        public static List<LatLng> decodePolyLine(final String encoded){
            List<LatLng> poly = new ArrayList<>();
            int index = 0, len = encoded.length();
            int lat = 0, lng =0;
            while (index < len)
            {
                int b, shift = 0, result = 0;
                do {
                    // Each char minus 63 gives 5 data bits plus a continuation bit 0x20; e.g. 'A'
                    // gives 2, which ends the number with result 2.
                    b = encoded.charAt(index++) - 63;
                    result |= (b&0x1f)<<shift;
                    shift +=5;
                }while (b>=0x20);
                // The low bit marks a negative value: result 2 gives +1 and result 1 gives ~0 =
                // -1, in units of 1e-5 degrees.
                int deltalat = ((result &1)!=0?~(result >> 1):(result>>1));
                lat +=deltalat;

                shift =0;
                result = 0;
                do {
                    b = encoded.charAt(index++)-63;
                    result |= (b&0x1f)<<shift;
                    shift += 5;
                }while (b>=0x20);
                int deltaLng = ((result & 1) !=0? ~(result >>1): (result >>1));
                lng +=deltaLng;

                poly.add(new LatLng(lat / 1E5, lng / 1E5));

            }
            return poly;

    }
}
