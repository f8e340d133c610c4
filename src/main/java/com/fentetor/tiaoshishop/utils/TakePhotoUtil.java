package com.fentetor.tiaoshishop.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets a fragment take a photo or pick one from the gallery, and turns the result into a Bitmap.
 * The request codes are its own, so that a fragment can pass every result through
 * dealActivityResult.
 */
public class TakePhotoUtil {

	/**
	 * The fragment gets these codes back, so its other request codes must not clash with them.
	 */
	public static final int REQUEST_CAMERA = 0x101;
	public static final int REQUEST_GALLERY = 0x102;
	private static final int MAX_SIDE = 800;

	public static void showDialog(final Fragment fragment) {
		new AlertDialog.Builder(fragment.getActivity())
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							fragment.startActivityForResult(intent, REQUEST_GALLERY);
						}
					}
				}).show();
	}

	/**
	 * Returns the photo of a camera or gallery result, or null for any other result. With compress,
	 * the photo is scaled down so that its longer side is at most 800 px.
	 */
	public static Bitmap dealActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data,
			boolean compress) {
		if (resultCode != Activity.RESULT_OK || data == null) {
			return null;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA) {
			// The camera result carries only a small bitmap in the data extra; without extras the
			// result is null.
			bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
			try (InputStream in = fragment.getActivity().getContentResolver().openInputStream(data.getData())) {
				// decodeStream returns null for content that is not an image, and that null is
				// returned.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			}
		}
		// A null bitmap gives 0, so scaling is skipped and null is returned.
		int longer = bitmap == null ? 0 : Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (compress && longer > MAX_SIDE) {
			// Example: 1600×1200 gives scale 0.5, so the result is 800×600. A photo whose longer
			// side is 600 px is left as it is.
			float scale = MAX_SIDE / (float) longer;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return bitmap;
	}
}
