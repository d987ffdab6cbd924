package com.ixrotix.android.os;

import android.os.ParcelFileDescriptor;

import ixrotix.alert.AppContextHolder;
import ixrotix.util.NativeLibLoader;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Constructor;

public class EtpParcelFileDescriptor {
	private static native int createPipeNative(FileDescriptor[] outFds);

	public static ParcelFileDescriptor[] createPipe() throws IOException {
		// The library must be loaded before the native call. Calling a native method before its
		// library loads throws UnsatisfiedLinkError.
		NativeLibLoader.loadSqliteLibrary(AppContextHolder.getContext());
		FileDescriptor outFds[] = new FileDescriptor[2];
		int fd = createPipeNative(outFds);
		// A nonzero result is a negated errno, e.g. -24 is reported as errno=24.
		if (fd != 0) throw new IOException("Unable to create pipe: errno=" + -fd);
		ParcelFileDescriptor[] pfds = new ParcelFileDescriptor[2];
		try {
			// Wrap the raw descriptors through the hidden ParcelFileDescriptor(FileDescriptor) constructor.
			Constructor<ParcelFileDescriptor> constructor = ParcelFileDescriptor.class.getDeclaredConstructor(new Class[] { FileDescriptor.class });
			constructor.setAccessible(true);
			pfds[0] = constructor.newInstance(outFds[0]);
			pfds[1] = constructor.newInstance(outFds[1]);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Unable to wrap pipe descriptors: " + e);
		}
		return pfds;
	}
}
