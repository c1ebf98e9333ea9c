/*
 * Captures a view as a bitmap and writes bitmaps as PNG files, either into the app's private files
 * through the context from ContextInitializer or into a directory on external storage.
 * sckreenMaker copies the view's drawing cache and passes the copy to saveToInternalSorage;
 * saveImageToExternalStorage is a separate path that reports success as a boolean.
 */
package com.ixsano.locationdetector.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SnapshotTakerUtility {
	
	private static String internalStorageSavingDirectory = "/data/com.ixsano.locationdetector/screenshots";
	/**
	 * Built once when the class loads, so ContextInitializer must already hold a context before
	 * this class is first used.
	 */
	private static String externalStorageSavingDirectory = "/Android/data/"
			+ ContextInitializer.getContext().getPackageName() + "/screenshoots";
	private Bitmap screenshot;
	
	public void sckreenMaker(View view, String imageTitle){
		view.setDrawingCacheEnabled(true);
		// The cache is copied before caching is switched off, since disabling it releases the
		// cached bitmap.
		screenshot = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		saveToInternalSorage(screenshot, imageTitle);
	}
	
	public File saveToInternalSorage(Bitmap bitmapImage, String imageTitle){

		String title = imageTitle+".png";
		
	    File image = null;
	    FileOutputStream outputStream = null;
		try {
			// MODE_PRIVATE replaces any existing file with the same name; title "trip" becomes
			// trip.png in the app's files directory.
			outputStream = ContextInitializer.getContext().openFileOutput(title, Context.MODE_PRIVATE);
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			
			byte[] byteArray = outstream.toByteArray();
			outputStream.write(byteArray);
			// image is set only after the write, so any exception before this point makes the
			// method return null.
			image = ContextInitializer.getContext().getFileStreamPath(title);
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return image;
		
	}
	
	public boolean saveImageToExternalStorage(Bitmap bitmapImage, String imageTitle) {
	    String fullPath = Environment.getExternalStorageDirectory()
	            .getAbsolutePath() + externalStorageSavingDirectory;
	    try {
	        File dir = new File(fullPath);
	        // mkdirs also creates any missing parent directories.
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        File file = new File (fullPath, "/"+imageTitle+".png");
	        file.createNewFile();
	        FileOutputStream fOut = new FileOutputStream(file);

	        bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	        fOut.flush();
	        fOut.close();

	        return true;

	    } catch (Exception e) {
	        // Any failure, such as missing storage or a file that cannot be created, ends here and
	        // gives false.
	        Log.e("saveToExternalStorage()", e.getMessage());
	        return false;
	    }
	}

	private void loadImageFromStorage(String path){
	    try {
	        File file = new File(path, "profile.jpg");
	        Bitmap b = BitmapFactory.decodeStream(new FileInputStream(file));
	    } catch (FileNotFoundException e)
	    {
	        e.printStackTrace();
	    }
	}
}
