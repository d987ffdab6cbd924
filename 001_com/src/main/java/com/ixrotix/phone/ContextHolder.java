/*
 * Pairs a Context with a ResultCallback as the parameter for ResultTask, which reads only the
 * context.
 */
package com.ixrotix.phone;

import android.content.Context;

public class ContextHolder 
{
	public final Context context;
	public final ResultCallback callback;
	
	//-------------------------------------------------------------
	public ContextHolder(Context context, ResultCallback callback) {
		this.context = context;
		this.callback = callback;
	}
}
