/*
 * Save-button handler for the GIF dialog. It writes the loaded bytes to a randomly numbered .gif
 * file in a "download/" folder under StoragePaths.getKksmsDirectory, creating the folder if
 * needed. It then shows a toast naming that folder and dismisses the dialog.
 */
package com.dorverix.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.dorverix.R;
import com.dorverix.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

final class SaveGifClickListener implements android.content.DialogInterface.OnClickListener{

	final LoadGifTask task;
	private final byte[] imageBytes;

	SaveGifClickListener(LoadGifTask loadgiftask, byte[] buf)
	{
		super();
		task = loadgiftask;
		imageBytes = buf;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
	String s = String.valueOf(StoragePaths.getKksmsDirectory());
	String s1 = (new StringBuilder()).append(s).append("download/").toString();
	File file = new File(s1);
	if(!file.exists())
		file.mkdirs();
	// Names run from 0 to 999998, so 4711 gives ".../download/4711.gif"; a file that already has
	// the chosen name is overwritten.
	int j = (new Random()).nextInt(999999);
	String s2 = (new StringBuilder()).append((new StringBuilder()).append(file).append("/").toString()).append(String.valueOf(j)).toString();
	String s3 = (new StringBuilder()).append(s2).append(".gif").toString();
	try
	{
		FileOutputStream fileoutputstream = new FileOutputStream(s3);
		try
		{
			fileoutputstream.write(imageBytes);
			fileoutputstream.flush();
		}
		finally
		{
			fileoutputstream.close();
		}
	}
	catch(Exception exception)
	{
		exception.printStackTrace();
		dialoginterface.dismiss();
		return;
		}
		// The message shows the folder path, not the file name.
		String s4 = String.format(task.activity.getString(R.string.gif_saved_to), new Object[] {
			s1
		});
		Toast.makeText(task.context, s4, Toast.LENGTH_LONG).show();
		dialoginterface.dismiss();
	}

}
