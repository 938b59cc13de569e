/*
 * Serves local files to other apps through content URIs, for reading only. openFile cuts a fixed
 * number of leading characters from the URI string, decodes the rest as a file path and opens that
 * file read-only. getType reports the URI's query string as the content type. Insert, update,
 * delete and query throw UnsupportedOperationException.
 */
package com.veltebex.android.files;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves files read-only; the file path follows a fixed-length prefix of the URI.
 */
public class FileContentProvider extends ContentProvider {
	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getType(final Uri uri) {
		// The type travels in the URI's query, so a URI without one gets an empty type rather than
		// null.
		final String query = uri.getQuery();
		return query == null ? "" : query;
	}
	
	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		// Any mode other than exactly "r" is refused, including "rw" and "rt".
		if (!"r".equals(mode)) {
			throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
		}
		// The cut is made before decoding, so the prefix length counts the encoded characters. A
		// URI shorter than the prefix makes substring throw.
		final String filePath = Uri.decode(uri.toString().substring(PATH_PREFIX_LENGTH));
		return ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
	}
	
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Builders of URIs for this provider must put exactly this many characters before the escaped
	 * path.
	 */
	public static final int PATH_PREFIX_LENGTH = 58;
}
