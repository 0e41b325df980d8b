/*
 * Checks WakeLockEventCreator's tagged-field parcel format and the cached flags preferences.
 * written() serializes an event with the creator's static writeToParcel and rewinds the parcel,
 * and a creator instance reads it back. The parcel tests cover a full round trip, a hand-built
 * parcel with an unknown field id, and parcels whose recorded length is off by one int either way.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.stats.WakeLockEvent;
import com.ixlelio.smartalert2020.SmartalertTestRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The tagged-field parcel format through WakeLockEventCreator, and the cached flags preferences. */
@RunWith(SmartalertTestRunner.class)
public class WakeLockEventCreatorTest {
	private final WakeLockEventCreator creator = new WakeLockEventCreator();

	private static WakeLockEvent event(String text, List<String> names) {
		// Most numbers match their field ids (5, 8, 11, 14, 16), so a swapped field shows up in
		// the round trip. The same text fills fields 4, 13 and 17, so one null argument makes all
		// three null, and field 10 is null in every event.
		return new WakeLockEvent(1, 2L, 11, text, 5, names, "twelve", 8L, 14, null, text, 15.5F, 16L, text);
	}

	private static Parcel written(WakeLockEvent event) {
		Parcel parcel = Parcel.obtain();
		WakeLockEventCreator.writeToParcel(event, parcel, 0);
		// Rewinds so the creator starts reading at the object header written at position 0.
		parcel.setDataPosition(0);
		return parcel;
	}

	@Test
	public void roundTripKeepsEveryFieldIncludingNulls() {
		// The second event has null strings and a null list, so nulls must survive the round trip
		// as well as values.
		for (WakeLockEvent event : new WakeLockEvent[] {event("four", Arrays.asList("a", "b")), event(null, null)}) {
			WakeLockEvent read = creator.createFromParcel(written(event));
			assertEquals(event.b, read.b);
			assertEquals(event.b(), read.b());
			assertEquals(event.a(), read.a());
			assertEquals(event.e(), read.e());
			assertEquals(event.h(), read.h());
			assertEquals(event.i(), read.i());
			assertEquals(event.j(), read.j());
			assertEquals(event.k(), read.k());
			assertEquals(event.l(), read.l());
			assertEquals(event.f(), read.f());
			assertEquals(event.m(), read.m());
			// A delta of 0 demands the exact float back.
			assertEquals(event.n(), read.n(), 0F);
			assertEquals(event.o(), read.o());
			assertEquals(event.g(), read.g());
		}
	}

	@Test
	public void unknownFieldsAreSkipped() {
		Parcel parcel = Parcel.obtain();
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, 7);
		// Field 99 is unknown to the creator and sits between the known fields 1, 3 and 16, so
		// reading must skip it by its recorded size and still reach field 16.
		SafeParcelWriter.writeString(parcel, 99, "unknown", false);
		SafeParcelWriter.writeInt(parcel, 3, 3);
		SafeParcelWriter.writeLong(parcel, 16, 42L);
		SafeParcelWriter.finishObjectHeader(parcel, start);
		parcel.setDataPosition(0);

		WakeLockEvent read = creator.createFromParcel(parcel);
		assertEquals(7, read.b);
		assertEquals(42L, read.o());
		// The reader must stop exactly at the end of the object.
		assertEquals(parcel.dataSize(), parcel.dataPosition());
	}

	@Test
	public void recordedLengthThatDisagreesWithTheFieldsFails() {
		// The object's length is the int after its header, at position 4.
		for (int change : new int[] {-4, 4}) {
			Parcel parcel = written(event("four", null));
			parcel.setDataPosition(4);
			int length = parcel.readInt();
			parcel.setDataPosition(4);
			// Shifting the recorded length by 4 bytes in either direction moves the object's end
			// away from where its last field ends, so reading must throw ParseException.
			parcel.writeInt(length + change);
			parcel.setDataPosition(0);
			assertThrows(SafeParcelReader.ParseException.class, () -> creator.createFromParcel(parcel));
		}
	}

	@Test
	public void flagsPreferencesAreOneCachedGoogleSdkFlagsFile() {
		Context context = RuntimeEnvironment.getApplication();
		// Private to the app, so they open on targets that refuse world-readable files too.
		context.getApplicationInfo().targetSdkVersion = 24;
		// Clears the static cache so this test opens the preferences itself instead of reusing an
		// earlier one.
		FlagsPreferences.sharedPreferences = null;
		SharedPreferences flags = FlagsPreferences.getFlagsPreferences(context);
		// A second call must return the very same object from the cache.
		assertSame(flags, FlagsPreferences.getFlagsPreferences(context));

		flags.edit().putString("flag", "on").commit();
		// The value written through the cached object must be readable from the file named
		// "google_sdk_flags", which ties the cache to that file.
		assertEquals("on", context.getSharedPreferences("google_sdk_flags", 0).getString("flag", null));
	}
}
