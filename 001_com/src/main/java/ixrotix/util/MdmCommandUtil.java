package ixrotix.util;

import java.util.concurrent.CountDownLatch;

/**
 * The latch that a management command waiting for a policy restore is released by
 * (PolicyRestoreThread counts it down when the restore was asked with signalLatch).
 */
public class MdmCommandUtil {

    public static CountDownLatch commandLatch = new CountDownLatch(1);
}
