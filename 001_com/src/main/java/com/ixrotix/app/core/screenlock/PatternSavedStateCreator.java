/*
 * Parcelable creator for EtpLockPatternView.SavedState. createFromParcel builds a state through
 * its Parcel constructor, and newArray returns an array of the requested size with null entries,
 * as Parcelable.Creator requires.
 */
package com.ixrotix.app.core.screenlock;

import android.os.Parcel;
import android.os.Parcelable;

final class PatternSavedStateCreator implements Parcelable.Creator {
	@Override
	public EtpLockPatternView.SavedState createFromParcel(
			final Parcel paramParcel) {
		return this.createState(paramParcel);
	}

	@Override
	public EtpLockPatternView.SavedState[] newArray(final int paramInt) {
		return this.createStateArray(paramInt);
	}

	public EtpLockPatternView.SavedState createState(
			final Parcel paramParcel) {
		return new EtpLockPatternView.SavedState(paramParcel);
	}

	public EtpLockPatternView.SavedState[] createStateArray(
			final int paramInt) {
		return new EtpLockPatternView.SavedState[paramInt];
	}
}
