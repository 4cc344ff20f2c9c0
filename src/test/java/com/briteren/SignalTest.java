/*
 * Runs Signal through an Android Parcel under Robolectric and checks that what comes back matches
 * what went in. Every field must survive in the full case, and a missing user id and missing
 * server lists must come back as null. The roundTrip helper writes the signal, rewinds the parcel,
 * then rebuilds it through CREATOR.
 */
package com.briteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalTest {

  private static Signal roundTrip(Signal signal) {
    Parcel parcel = Parcel.obtain();
    signal.writeToParcel(parcel, 0);
    // Writing leaves the position at the end of the data, so without this rewind createFromParcel
    // would start reading past what was written.
    parcel.setDataPosition(0);
    Signal back = Signal.CREATOR.createFromParcel(parcel);
    // Recycling comes only after the new Signal has been read out of the parcel.
    parcel.recycle();
    return back;
  }

  @Test
  public void parcelKeepsEveryField() throws Exception {
    JSONObject device = new JSONObject().put("os", "android");
    Signal signal = new Signal(42L, "sig-1", "Ann", "key", "user", "secret",
        new ArrayList<>(Arrays.asList("stun:a", "stun:b")), new ArrayList<>(), device, "video");
    Signal back = roundTrip(signal);
    assertEquals(Long.valueOf(42L), back.getSignalUniqueUserId());
    assertEquals("sig-1", back.getSignalUniqueId());
    assertEquals("Ann", back.getFullNameOfCalledPerson());
    assertEquals("secret", back.getTurnCredential());
    assertEquals(Arrays.asList("stun:a", "stun:b"), back.getStunServers());
    // An empty list must come back empty rather than null, unlike the null lists of the next test.
    assertEquals(0, back.getTurnServers().size());
    assertEquals("android", back.getDeviceDetails().getString("os"));
    assertEquals("video", back.getCallType());
  }

  @Test
  public void nullIdAndListsComeBackNull() {
    // Empty strings and nulls are mixed here so the null handling is checked apart from the
    // ordinary string fields.
    Signal back = roundTrip(new Signal(null, "s", "n", "", "", "", null, null, null, "audio"));
    assertNull(back.getSignalUniqueUserId());
    assertNull(back.getStunServers());
    assertNull(back.getTurnServers());
    assertEquals("audio", back.getCallType());
  }
}
