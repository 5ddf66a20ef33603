/*
 * Runs a Runnable array on AsyncTask's background thread while a ProgressDialogHelper's
 * indeterminate, non-cancelable dialog carries the given text. The constructor creates the
 * helper's dialog only when it has none, so tasks sharing that helper reuse one dialog, and it
 * always resets the message. onPreExecute posts the helper's hideRunnable with a 500 ms delay, and
 * the background step removes it after the runnables finish or one throws, so it fires only if the
 * work lasts longer than that. onPostExecute dismisses a showing dialog and runs onDone unless the
 * activity is finishing.
 */
package com.dorverix.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

final class ProgressDialogTask extends AsyncTask{
        final Runnable onDone;
		final ProgressDialogHelper helper;
        public ProgressDialogTask(ProgressDialogHelper owner, int textCode, Runnable runnable) {
			super();
            helper = owner;
            this.onDone = runnable;
            if (owner.progressDialog == null){
                ProgressDialog dialog = new ProgressDialog(helper.activity);
                dialog.setIndeterminate(true);
                // Style 0 is ProgressDialog.STYLE_SPINNER.
                dialog.setProgressStyle(0);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                owner.progressDialog = dialog;
            }
            owner.progressDialog.setMessage(owner.activity.getText(textCode));
        }

        protected final void onPreExecute(){
            helper.handler.postDelayed(helper.hideRunnable, 500);
        }

        private Void runAll(Runnable runnables[]){
            if (runnables != null){
                try{
                        for (int i = 0; i < runnables.length; i++)
                        	runnables[i].run();
                } finally{
                	helper.handler.removeCallbacks(helper.hideRunnable);
                }
            }
            return null;
        }

        protected final Object doInBackground(Object... params){
            return runAll((Runnable[])params);
        }

        protected final void onPostExecute(Object result){
            if (!helper.activity.isFinishing()){
                if (helper.progressDialog != null && helper.progressDialog.isShowing())
                	helper.progressDialog.dismiss();
                if (onDone != null)
                    onDone.run();
            }
        }
    }
