package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for AndroidX's androidx.core.content.FileProvider (androidx.core), which no registry
 * here serves as a usable jar for this build. It serves only the files of the cache folder
 * "images", as content://authority/name: getUriForFile and openFile for reading and writing.
 */
public class FileProvider extends ContentProvider {

	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).appendPath(file.getName()).build();
	}

	public File fileOf(Uri uri) {
		return new File(new File(getContext().getCacheDir(), "images"), uri.getLastPathSegment());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
