package unnamed;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * Reads the tagged fields that ParcelWriter writes. Every read takes the field's header, whose
 * length lets a caller skip fields it does not know.
 */
public class ParcelReader {
	/** The data read does not match its headers. */
	public static class ParcelReadException extends RuntimeException {
		public ParcelReadException(String message, Parcel parcel) {
			super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
		}
	}

	/**
	 * Reads the object header and returns the position where the object's fields end. Fails on
	 * another header or when that end lies beyond the parcel's data.
	 */
	public static int readObjectEnd(Parcel parcel) {
		int header = readHeader(parcel);
		if (getFieldId(header) != ParcelWriter.OBJECT_ID) {
			throw new ParcelReadException("Expected object header, got 0x" + Integer.toHexString(header), parcel);
		}
		int size = readSize(parcel, header);
		int start = parcel.dataPosition();
		int end = start + size;
		if (size < 0 || end > parcel.dataSize()) {
			throw new ParcelReadException("Size read is invalid start=" + start + " end=" + end, parcel);
		}
		return end;
	}

	public static int readHeader(Parcel parcel) {
		return parcel.readInt();
	}

	public static int getFieldId(int header) {
		return header & 0xFFFF;
	}

	public static void skipField(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	public static int readInt(Parcel parcel, int header) {
		checkSize(parcel, header, 4);
		return parcel.readInt();
	}

	public static long readLong(Parcel parcel, int header) {
		checkSize(parcel, header, 8);
		return parcel.readLong();
	}

	public static float readFloat(Parcel parcel, int header) {
		checkSize(parcel, header, 4);
		return parcel.readFloat();
	}

	/** An empty field reads as null. */
	public static String readString(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		if (size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		String value = parcel.readString();
		checkRead(parcel, start, size);
		return value;
	}

	/** An empty field reads as null. */
	public static ArrayList<String> readStringList(Parcel parcel, int header) {
		int size = readSize(parcel, header);
		if (size == 0) {
			return null;
		}
		int start = parcel.dataPosition();
		ArrayList<String> value = parcel.createStringArrayList();
		checkRead(parcel, start, size);
		return value;
	}

	/** The length in the header's high 16 bits, or the int after it when those are 0xFFFF. */
	private static int readSize(Parcel parcel, int header) {
		int size = header >>> 16;
		if (size == ParcelWriter.LONG_LENGTH) {
			return parcel.readInt();
		}
		return size;
	}

	private static void checkSize(Parcel parcel, int header, int expected) {
		int size = readSize(parcel, header);
		if (size != expected) {
			throw new ParcelReadException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(header) + ")", parcel);
		}
	}

	/** Fails unless reading from start used exactly the field's recorded size. */
	private static void checkRead(Parcel parcel, int start, int size) {
		if (parcel.dataPosition() != start + size) {
			throw new ParcelReadException("Field of size " + size + " read " + (parcel.dataPosition() - start) + " bytes", parcel);
		}
	}
}
