/*
 * Copies an address's content into a file on a worker thread while the window shows how far it has
 * come; the constructor builds and shows the window, then starts the copy at once. The copy thread
 * and the event thread share the cancelled flag and the bar, which the copy thread changes only
 * through updates queued on the event thread. When the copy ends, worker_finished closes the
 * window and then either removes the file or reports the error.
 */
package ice.ri.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Downloads an address into a file, showing how far it has come; Cancel stops it and removes the
 * part written. Starts as soon as it is made.
 */
public class ProgressBarWindow extends JFrame implements ActionListener {
    private final URL url;
    private final File file;
    private final JProgressBar bar = new JProgressBar();
    /**
     * Set by the Cancel button on the event thread and read by the copy loop on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelled;

    public ProgressBarWindow(WindowManager wm, URL url, File file) {
        super(wm.getProperties().res.str("downloadwindow.title"));
        this.url = url;
        this.file = file;
        final Resources res = wm.getProperties().res;

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(res.str("downloadwindow.saving", url.toExternalForm(),
                                     file.getPath())), BorderLayout.NORTH);
        bar.setStringPainted(true);
        panel.add(bar, BorderLayout.CENTER);
        JButton cancel = new JButton(res.strButtonCancel());
        cancel.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(wm.getActiveBrowserWindow());
        setVisible(true);

        new SwingWorker() {
            public Object worker_construct() {
                try {
                    download();
                    return null;
                } catch (IOException e) {
                    return e;
                }
            }

            public void worker_finished() {
                dispose();
                // get does not wait here, because worker_finished runs only after worker_construct
                // has returned; the value is the IOException caught, or null on success.
                Object error = get();
                // A cancelled download is removed even when an error also occurred, and then no
                // error is shown.
                if (cancelled)
                    file.delete();
                else if (error != null)
                    res.displayError("downloadwindow.error", error.toString());
            }
        }.worker_start();
    }

    private void download() throws IOException {
        URLConnection conn = url.openConnection();
        // This is -1 when the server gives no length; the bar then shows the byte count as text
        // instead of a fraction.
        final int total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] b = new byte[8192];
            int n;
            final int[] done = new int[1];
            // cancelled is checked once per buffer, so Cancel takes effect before the next read,
            // not during a read that is blocked.
            while (!cancelled && (n = in.read(b)) >= 0) {
                out.write(b, 0, n);
                done[0] += n;
                // Each queued update gets a final copy of the count, so it shows the count at the
                // time it was queued, e.g. 8192 then 16384 when reads fill the buffer.
                final int now = done[0];
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (total > 0) {
                                bar.setMaximum(total);
                                bar.setValue(now);
                            } else {
                                bar.setString(Integer.toString(now));
                            }
                        }
                    });
            }
        } finally {
            out.close();
            in.close();
        }
    }

    public void actionPerformed(ActionEvent e) {
        cancelled = true;
    }
}
