/*
 * Thread that runs DivideApplication.initComponents for the given application off the thread that
 * starts it.
 */
package com.ixrotix.app.divide;

class ComponentInitThread extends Thread {

	final DivideApplication app;

	ComponentInitThread(DivideApplication app) {
		this.app = app;
	}

	@Override
	public void run() {
		DivideApplication.initComponents(app);
	}
}
