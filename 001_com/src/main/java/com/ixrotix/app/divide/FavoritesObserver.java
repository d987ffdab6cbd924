/*
 * Content observer that reloads the application's launcher model on each favorites change;
 * app.mModel is only non-null after onCreateLauncher runs for an enrolled account.
 */
package com.ixrotix.app.divide;

import android.database.ContentObserver;
import android.os.Handler;

class FavoritesObserver extends ContentObserver {

	final DivideApplication app;

	FavoritesObserver(DivideApplication app, Handler handler) {
		super(handler);
		this.app = app;
	}

	@Override
	public void onChange(boolean selfChange) {
		app.mModel.reload(app, false);
	}
};
