package unnamed;

import android.os.Parcel;

import java.util.List;

/**
 * Writes an object as tagged fields. Each field starts with an int header: the field id in the
 * low 16 bits and the field's byte length in the high 16 bits, or 0xFFFF there followed by an int
 * length for fields whose length is only known after writing them. The object itself starts with
 * such a header under OBJECT_ID, whose length finishHeader fills in.
 */
public class ParcelWriter {
	/** Id in the object header's low 16 bits. */
	public static final int OBJECT_ID = 0x4F45;
	/** High 16 bits of a header whose length follows as an int. */
	public static final int LONG_LENGTH = 0xFFFF;

	/**
	 * Writes the object header with a length still to come and returns the position where the
	 * fields start, for finishHeader.
	 */
	public static int beginHeader(Parcel parcel) {
		return beginField(parcel, OBJECT_ID);
	}

	/** Fills in the object length: everything written since start. */
	public static void finishHeader(Parcel parcel, int start) {
		finishField(parcel, start);
	}

	public static void writeInt(Parcel parcel, int id, int value) {
		writeFieldHeader(parcel, id, 4);
		parcel.writeInt(value);
	}

	public static void writeLong(Parcel parcel, int id, long value) {
		writeFieldHeader(parcel, id, 8);
		parcel.writeLong(value);
	}

	public static void writeFloat(Parcel parcel, int id, float value) {
		writeFieldHeader(parcel, id, 4);
		parcel.writeFloat(value);
	}

	/** A null value writes nothing, or an empty field if writeNull is set. */
	public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				writeFieldHeader(parcel, id, 0);
			}
			return;
		}
		int start = beginField(parcel, id);
		parcel.writeString(value);
		finishField(parcel, start);
	}

	/** A null list writes nothing, or an empty field if writeNull is set. */
	public static void writeStringList(Parcel parcel, int id, List<String> value, boolean writeNull) {
		if (value == null) {
			if (writeNull) {
				writeFieldHeader(parcel, id, 0);
			}
			return;
		}
		int start = beginField(parcel, id);
		parcel.writeStringList(value);
		finishField(parcel, start);
	}

	private static void writeFieldHeader(Parcel parcel, int id, int size) {
		parcel.writeInt(size << 16 | id);
	}

	/** Writes a long-form header with a zero length and returns the position after it. */
	private static int beginField(Parcel parcel, int id) {
		writeFieldHeader(parcel, id, LONG_LENGTH);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/** Writes the length of what followed start into the int just before start. */
	private static void finishField(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}
}
