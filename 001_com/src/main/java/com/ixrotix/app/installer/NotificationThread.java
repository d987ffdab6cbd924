/*
 * Worker that takes tasks from NotificationHelper's queue one at a time, sends each to the bound
 * service, and exits when the queue is empty.
 */
package com.ixrotix.app.installer;

import android.os.RemoteException;

class NotificationThread extends Thread {
    NotificationThread() {
    }

    public void run() {
        while (true) {
            NotificationTask task = null;
            synchronized (NotificationHelper.queue) {
                if (!NotificationHelper.queue.isEmpty()) {
                    task = (NotificationTask) NotificationHelper.queue.removeFirst();
                }
                // dispatcher is cleared while this thread still holds the queue lock. A task
                // enqueued after this point is therefore seen by a new thread, which enqueue
                // starts because it finds null.
                if (task == null) {
                    synchronized (NotificationHelper.queueLock) {
                        NotificationHelper.dispatcher = null;
                    }
                    return;
                }
            }
            IEtpNotificationService service = NotificationHelper.obtainService(task.context.getApplicationContext());
            try {
                if (task.isNotify) {
                    // With no service the task is dropped.
                    if (service != null) {
                        service.notify(task.tag, task.id, task.notification);
                    }
                } else if (service != null) {
                    service.cancel(task.tag, task.id);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
