package ice.ri.swing;

import javax.swing.SwingUtilities;

/**
 * Runs worker_construct on a thread of its own, then worker_finished on the event thread. get
 * waits for the value worker_construct returned.
 */
public abstract class SwingWorker {
    private Object value;
    private boolean done;

    public abstract Object worker_construct();

    /**
     * Called on the event thread once worker_construct has returned.
     */
    public void worker_finished() {
    }

    public void worker_start() {
        Thread thread = new Thread(new Runnable() {
                public void run() {
                    Object v = null;
                    try {
                        v = worker_construct();
                    } finally {
                        synchronized (SwingWorker.this) {
                            value = v;
                            done = true;
                            SwingWorker.this.notifyAll();
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    worker_finished();
                                }
                            });
                    }
                }
            }, getClass().getName());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The value of worker_construct, once it has returned; null when the wait is interrupted.
     */
    public synchronized Object get() {
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return value;
    }
}
