package com.ixrotix.app.core.activation;

import android.support.v4.app.Fragment;

/*
Base class of the activation process fragments.
*/
public class BaseActivationFragment extends Fragment {
	/**
	 * Both methods return null by default; subclasses override them, so callers must handle null.
	 */
	public ActivationStep getStep(){
	   return null;
	}

	public ActivationProgress getProgress(){
	   return null;
	}	
}
