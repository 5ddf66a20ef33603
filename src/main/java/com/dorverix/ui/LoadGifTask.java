/*
 * AsyncTask that shows a progress dialog and reads the image of a message's slideshow into memory
 * on a background thread. Back on the UI thread, it shows the bytes in an animated GIF dialog, or
 * opens the normal attachment viewer if no bytes came back. The dialog's buttons are
 * DismissClickListener and SaveGifClickListener, and only the save button gets the bytes. The
 * activity supplies the data source, loader and resources, while the separate context builds the
 * dialogs and the inflater.
 */
package com.dorverix.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;

import com.dorverix.R;
import com.dorverix.gifimageview.GifImageView;
import com.dorverix.model.Slideshow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class LoadGifTask extends AsyncTask
{
	/**
	 * Returns null when there is no message item, when the slideshow has no image URI, or when any
	 * step throws; a thrown exception is printed and any partly read data is dropped.
	 */
	private byte[] loadImageBytes()
	{
	int nread;
	byte[] result;
	byte[] data;
	byte aobyte[] = null;
	InputStream inputstream = null;
	if(messageItem != null)
	{
	ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
	try
	{
	Context context1 = activity;
	android.net.Uri uri1 = Slideshow.getImageUri(context1, Slideshow.load(messageItem.messageUri, activity.dbSource), activity.dbSource);
	if(uri1 == null)
	return null;

	inputstream = context1.getContentResolver().openInputStream(uri1);
	data = new byte[1024];
	// Copies chunks of up to 1024 bytes until read returns -1 at end of stream; if each read fills
	// the buffer, a 5000-byte image takes five reads, four of 1024 bytes and one of 904.
	for(nread = inputstream.read(data); nread >= 0; nread = inputstream.read(data))
	bytearrayoutputstream.write(data, 0, nread);

	result = bytearrayoutputstream.toByteArray();
	aobyte = result;
	}
	catch(Exception exception){
	exception.printStackTrace();
	}
	finally{
		// A failure while closing is caught here, so it cannot replace a result that has already
		// been read.
		if(inputstream != null){
		try{
			inputstream.close();
			}catch (IOException ioexception) { }
		}
		}
	}
	return aobyte;
	}
	private final String downloadPrefix;
	Context context;
	/**
	 * The message whose image is loaded; onPostExecute also needs it for the attachment-viewer
	 * fallback.
	 */
	private MessageInfo messageItem;
	private ProgressDialog progressDialog;
	final ComposeMessageActivity activity;

	public LoadGifTask(ComposeMessageActivity composemessageactivity,Context context1, MessageInfo messageitem)
	{
		super();
		activity = composemessageactivity;
		downloadPrefix = "download/";
		messageItem = messageitem;
		this.context = context1;
	}

    protected final Object doInBackground(Object aobj[])
    {
        return loadImageBytes();
    }

    protected final void onPostExecute(Object obj)
    {
    // Holds the byte array returned by doInBackground, or null.
    byte buf[] = (byte[])((byte[])obj);
    super.onPostExecute(buf);
    if(progressDialog != null)
    {
    progressDialog.dismiss();
    }
    // Null means no image bytes, so the attachment opens through AttachmentUtils instead of the
    // GIF dialog.
    if(buf == null)
    {
    AttachmentUtils.viewAttachment(activity, messageItem.messageUri, messageItem.slideshow, activity.getAsyncLoader(), activity.dbSource);
    return;
    }
    android.support.v7.app.AlertDialog.Builder m1 = new android.support.v7.app.AlertDialog.Builder(context);
    View v = LayoutInflater.from(context).inflate(R.layout.gif_view_dialog, null);
    GifImageView gifimageview = (GifImageView)v.findViewById(R.id.gif_image_view);
    if(buf != null)
    {
    gifimageview.setBytes(buf);
    m1.setPositiveButton(R.string.gif_dialog_close, new DismissClickListener(this));
    m1.setNegativeButton(R.string.gif_dialog_save, new SaveGifClickListener(this,buf));
    // The same padding goes on the left, top and right, with none at the bottom.
    int i = activity.getResources().getDimensionPixelOffset(R.dimen.gif_dialog_padding);
    m1.setView(v, i, activity.getResources().getDimensionPixelOffset(R.dimen.gif_dialog_padding), i, 0);
    m1.show();
    gifimageview.startAnimation();
    }
    }

    protected final void onPreExecute()
    {
    super.onPreExecute();
    // The progress dialog is created only if none exists yet, then shown.
    if(progressDialog == null)
    {
    progressDialog = new ProgressDialog(context);
    progressDialog.setMessage(activity.getString(R.string.backup_in_progress));
    }
    progressDialog.show();
    }
}
