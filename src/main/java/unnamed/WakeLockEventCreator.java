/*
 * Writes and reads WakeLockEvent objects in the SafeParcel format, where each value is stored
 * under a numeric field id. writeToParcel emits ids 1, 2, 4, 5, 6, 8 and 10 through 17 inside one
 * object header. readEvent reads field headers up to that header's end, keeps the value for each
 * known id and skips the rest, then builds a new event. The Parcelable.Creator methods delegate to
 * readEvent and createArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.stats.WakeLockEvent;

import java.util.ArrayList;

public class WakeLockEventCreator implements Parcelable.Creator<WakeLockEvent>
{
  public static void writeToParcel(WakeLockEvent event, Parcel parcel, int flags)
  {
    // The returned start position goes to finishObjectHeader, and every field write must sit between
    // these two calls.
    int start = SafeParcelWriter.beginObjectHeader(parcel);
    SafeParcelWriter.writeInt(parcel, 1, event.b);
    SafeParcelWriter.writeLong(parcel, 2, event.b());
    // The false flag means a null value writes no field at all, so on reading that id is absent
    // and its local stays null.
    SafeParcelWriter.writeString(parcel, 4, event.e(), false);
    SafeParcelWriter.writeInt(parcel, 5, event.h());
    SafeParcelWriter.writeStringList(parcel, 6, event.i(), false);
    SafeParcelWriter.writeLong(parcel, 8, event.k());
    SafeParcelWriter.writeString(parcel, 10, event.f(), false);
    SafeParcelWriter.writeInt(parcel, 11, event.a());
    SafeParcelWriter.writeString(parcel, 12, event.j(), false);
    SafeParcelWriter.writeString(parcel, 13, event.m(), false);
    SafeParcelWriter.writeInt(parcel, 14, event.l());
    SafeParcelWriter.writeFloat(parcel, 15, event.n());
    SafeParcelWriter.writeLong(parcel, 16, event.o());
    SafeParcelWriter.writeString(parcel, 17, event.g(), false);
    SafeParcelWriter.finishObjectHeader(parcel, start);
  }
  
  /**
   * Returns an array of the given size with every slot null, as Parcelable.Creator requires.
   */
  public WakeLockEvent[] createArray(int size)
  {
    return new WakeLockEvent[size];
  }
  
  /**
   * Each local starts at 0, 0L, 0.0F or null, so any id missing from the parcel produces that
   * default in the rebuilt event.
   */
  public WakeLockEvent readEvent(Parcel parcel)
  {
    long longField2 = 0L;
    // Returns the position where this object's data ends, which bounds the loop below.
    int end = SafeParcelReader.validateObjectHeader(parcel);
    long longField8 = 0L;
    int intField11 = 0;
    int intField14 = 0;
    long longField16 = 0L;
    String stringField17 = null;
    String stringField13 = null;
    String stringField12 = null;
    ArrayList<String> stringListField6 = null;
    String stringField10 = null;
    int intField5 = 0;
    String stringField4 = null;
    int intField1 = 0;
    float floatField15 = 0.0F;
    while (parcel.dataPosition() < end)
    {
      // Each header carries a field id and a size; the switch uses the id, and the size lets
      // unread fields be skipped.
      int header = SafeParcelReader.readHeader(parcel);
      switch (SafeParcelReader.getFieldId(header))
      {
      case 3: 
      case 7: 
      case 9: 
      default: 
        // Ids 3, 7 and 9, which writeToParcel never emits, and any unknown id are skipped by their
        // size, so parcels carrying extra fields still parse.
        SafeParcelReader.skipUnknownField(parcel, header);
        break;
      case 1: 
        intField1 = SafeParcelReader.readInt(parcel, header);
        break;
      case 2: 
        longField2 = SafeParcelReader.readLong(parcel, header);
        break;
      case 4: 
        stringField4 = SafeParcelReader.createString(parcel, header);
        break;
      case 5: 
        intField5 = SafeParcelReader.readInt(parcel, header);
        break;
      case 6: 
        stringListField6 = SafeParcelReader.createStringList(parcel, header);
        break;
      case 8: 
        longField8 = SafeParcelReader.readLong(parcel, header);
        break;
      case 10: 
        stringField10 = SafeParcelReader.createString(parcel, header);
        break;
      case 11: 
        intField11 = SafeParcelReader.readInt(parcel, header);
        break;
      case 12: 
        stringField12 = SafeParcelReader.createString(parcel, header);
        break;
      case 13: 
        stringField13 = SafeParcelReader.createString(parcel, header);
        break;
      case 14: 
        intField14 = SafeParcelReader.readInt(parcel, header);
        break;
      case 15: 
        floatField15 = SafeParcelReader.readFloat(parcel, header);
        break;
      case 16: 
        longField16 = SafeParcelReader.readLong(parcel, header);
        break;
      case 17: 
        stringField17 = SafeParcelReader.createString(parcel, header);
      }
    }
    // If the last field's size carried the position past end, the data does not fit the header and
    // reading fails with ParseException.
    if (parcel.dataPosition() != end) {
      throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
    }
    // Arguments follow the constructor's order, not the id order, e.g. id 11 is passed third and
    // id 4 fourth, so new fields must be placed by constructor position.
    return new WakeLockEvent(intField1, longField2, intField11, stringField4, intField5, stringListField6, stringField12, longField8, intField14, stringField10, stringField13, floatField15, longField16, stringField17);
  }

  @Override
  public WakeLockEvent createFromParcel(Parcel parcel)
  {
    return readEvent(parcel);
  }

  @Override
  public WakeLockEvent[] newArray(int size)
  {
    return createArray(size);
  }
}
