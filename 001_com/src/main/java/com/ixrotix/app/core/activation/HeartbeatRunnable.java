/*
 * Posts empty message 0 to UpdateApps.statusHandler about once a second, stopping once
 * UpdateApps.initThread no longer refers to the running thread.
 */
package com.ixrotix.app.core.activation;

 class HeartbeatRunnable implements Runnable {
	

		final UpdateApps apps;

		HeartbeatRunnable( UpdateApps updateapps) {
			super();
			apps = updateapps;
		}
		@Override
		public void run() {
			while( UpdateApps.initThread == Thread.currentThread() ){
				apps.statusHandler.sendEmptyMessage( 0 );
				
				try {
					Thread.sleep( 1000);
				} catch( InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
}
