/*
 * Implements StepCallback for a TopBar and keeps a reference to it; toggleHelp does nothing.
 */
package com.ixrotix.app.core.activation;

class TopBarCallback implements StepCallback {
	
	final TopBar bar;	
	
	TopBarCallback( TopBar topbar) {
        super();
        bar = topbar;
    }

	@Override
	public void toggleHelp() {
				
	}

}
