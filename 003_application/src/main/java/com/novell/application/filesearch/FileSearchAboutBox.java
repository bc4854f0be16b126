package com.novell.application.filesearch;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Standard type about dialog
 */
public class FileSearchAboutBox extends Dialog implements ActionListener
{
    JButton ok = new JButton(FSStrings.OK);
    JLabel product;
    JLabel version;
    JLabel copyright1;
    JLabel copyright2;
    
    // -----------------------------------------------------------------------

    /**
     * Constructor.
     */
    public FileSearchAboutBox(JFrame parent, String product, String version,
                              String copyright1, String copyright2)
    {
        super(parent);

        // Window events must be enabled so processWindowEvent below receives the close request,
        // since no WindowListener is added.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        this.product    = new JLabel(product);
        this.version    = new JLabel(version);
        this.copyright1 = new JLabel(copyright1);
        this.copyright2 = new JLabel(copyright2);

        try
        {
            // A layout error is only printed, so the dialog is still packed and returned with
            // whatever parts were added before the failure.
            jbInit(parent);                                      
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        pack();
    }


    // -----------------------------------------------------------------------

    private void jbInit(JFrame parent) throws Exception
    {
        this.setTitle(FSStrings.ABOUT);
        this.setResizable(false);
        
        GridBagLayout      gbLayout = new GridBagLayout();
        GridBagConstraints c        = new GridBagConstraints();

        c.ipady     = 5;
        c.insets    = new Insets(3,10,3,10);

        this.setLayout(gbLayout);

        JLabel logo = new JLabel();

        //
        // Load and display image in logo 
        //
        URL url = FileSearchAboutBox.class.getResource("logo.jpg");

        // The logo is looked up as a resource named logo.jpg beside this class in its package.
        logo.setIcon(new ImageIcon(url));

        //
        // Logo display statement
        //
        c.fill      = GridBagConstraints.CENTER;
        c.gridwidth = 1;
        c.gridheight= 2;
        c.weighty   = 1.0;
        c.weightx   = 1.0;
        gbLayout.setConstraints(logo,c);
        this.add(logo);
   
        c.fill      = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty   = 1.0;
        c.weightx   = 1.0;


        c.gridheight = 1;
        c.gridwidth  = GridBagConstraints.REMAINDER;
        gbLayout.setConstraints(this.product,c);   
        this.add(product);

        // ----------------------------------------------------------

        gbLayout.setConstraints(this.version,c);   
        this.add(version);

        // ----------------------------------------------------------

        c.weightx   = 0.0;

        c.gridheight = 1;
        gbLayout.setConstraints(this.copyright1,c);   
        this.add(copyright1);

        gbLayout.setConstraints(this.copyright2,c);   
        this.add(copyright2);

        // ----------------------------------------------------------

        gbLayout.setConstraints(this.ok,c);   
        this.add(ok);

        ok.addActionListener(this);
    }

    // -----------------------------------------------------------------------

    protected void processWindowEvent(WindowEvent e)
    {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            cancel();
        }

        // The default handling still runs after dispose, so any registered window listeners are
        // notified.
        super.processWindowEvent(e);
    }

    // -----------------------------------------------------------------------

    void cancel()
    {
        // FileSearchDisplay builds a new about box each time it is asked for, so disposing it here
        // rather than hiding it is enough.
        dispose();
    }

    // -----------------------------------------------------------------------

    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == ok)
        {
            cancel();
        }
    }
}
