/*
 * Background task that reads a value through CallLogProvider from each holder's context, keeping
 * only the last one, then on the main thread hides the owner's progress and passes the value to
 * the callback given to the constructor.
 */
package com.ixrotix.phone;

import android.os.AsyncTask;

import ixrotix.data.CallLogProvider;

class ResultTask extends AsyncTask<ContextHolder, Void, String>{ 
	final ActivationActivity2 owner;
	private final ResultCallback callback;

	@Override
	protected String doInBackground(ContextHolder... params) {
		return computeSignature(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	
	public ResultTask(ActivationActivity2 owner, ResultCallback callback){
		this.owner = owner;
		this.callback = callback;
	}
	
	protected String computeSignature(ContextHolder... params) {
		// With no holders the result stays "".
		String result = "";
		for(ContextHolder holder: params) {
			result = CallLogProvider.readValue(holder.context);
		}
		
		return result;
	}
	
	protected void deliverResult(String result) {
		this.owner.hideProgress();
		callback.onResult(result);
	}
}
