package com.welvodor.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's media store (the system media provider behind MediaStore, authority
 * "media"): it keeps the images it is told of by file path, the n-th as id n, and answers only what
 * the app asks: the _id of an image whose _data is the one selection argument, the _data of an image
 * uri, the insert of a path, the image file to read, and the scan of a file that Android
 * makes when an app of an old target SDK hands a file:// EXTRA_OUTPUT to the camera.
 */
public class MediaStoreStandIn extends ContentProvider {

	private final List<String> paths = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int id = 1; id <= paths.size(); id++) {
			String path = paths.get(id - 1);
			if (isImage(uri) ? ContentUris.parseId(uri) != id : !path.equals(selectionArgs[0]))
				continue;
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++)
				row[i] = MediaStore.Images.Media._ID.equals(projection[i]) ? (Object) id
						: MediaStore.Images.Media.DATA.equals(projection[i]) ? path : null;
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			throw new UnsupportedOperationException(method);
		int id = paths.indexOf(arg) + 1;
		if (id == 0) {
			paths.add(arg);
			id = paths.size();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
		return out;
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int id = isImage(uri) ? (int) ContentUris.parseId(uri) : 0;
		if (id < 1 || id > paths.size())
			throw new FileNotFoundException(uri.toString());
		return ParcelFileDescriptor.open(new File(paths.get(id - 1)), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static boolean isImage(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	@Override
	public String getType(Uri uri) {
		return isImage(uri) ? "image/jpeg" : null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app updates no media");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app deletes no media");
	}
}
