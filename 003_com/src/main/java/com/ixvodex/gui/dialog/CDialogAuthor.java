/*
 * Shows one image centered above a right-aligned Close button. The no-arg constructor lays it out
 * with a default image from this class's package and sets the localized title and button text. The
 * two-argument constructor then replaces the title and image; loadImage waits on a MediaTracker
 * until the image is loaded before setting it, and the dialog is packed again to fit. Close and
 * the window-closing event dispose the dialog.
 */
package com.ixvodex.gui.dialog;

import com.ixvodex.util.CException;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CDialogAuthor extends JDialog implements ActionListener {

   /**
    * Version identifier used for serialization.
    */
   private static final long serialVersionUID = 3258132444694982704L;
   /**
    * Default image in ressources.
    */
   final static String DEFAULT_IMAGE = "author.png";
   BorderLayout pBorderLayoutMain = new BorderLayout();
   JButton pBtnClose = new JButton();
   FlowLayout pFlowLayoutClose = new FlowLayout();
   ImageIcon pImageAuthor;
   JLabel pLabelAuthor = new JLabel();
   JPanel pPanelClose = new JPanel();

   /**
    * Construct the dialog
    */
   public CDialogAuthor() {
      // Needed so processWindowEvent receives WINDOW_CLOSING without a registered listener.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);

      try {
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }

      CResourcesDialog wResourcesDialog = new CResourcesDialog();

      setTitle(wResourcesDialog.getTitle("dialog.author"));
      pBtnClose.setText(wResourcesDialog.getLabel("btn.close"));

      pack();
   }

   public CDialogAuthor(String aTitle, ImageIcon aImageIcon) {
      // Builds the default layout first; aTitle then replaces the localized title.
      this();
      setTitle(aTitle);
      loadImage(aImageIcon);
      // Packs again because the new image may differ in size from the default one.
      pack();
   }

   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == pBtnClose)
         cancel();
   }

   void cancel() {
      dispose();
   }

   // Component initialization
   private void jbInit() throws Exception {
      // Default image shown until loadImage replaces it.
      pImageAuthor = new ImageIcon(com.ixvodex.gui.dialog.CDialogAuthor.class.getResource(DEFAULT_IMAGE));

      pLabelAuthor.setHorizontalAlignment(SwingConstants.CENTER);
      pLabelAuthor.setIcon(pImageAuthor);

      pPanelClose.setLayout(pFlowLayoutClose);
      this.getContentPane().setLayout(pBorderLayoutMain);
      pBtnClose.setText("btn.close");
      pBtnClose.addActionListener(this);
      pFlowLayoutClose.setAlignment(FlowLayout.RIGHT);
      pPanelClose.add(pBtnClose, null);
      this.getContentPane().add(pPanelClose, BorderLayout.SOUTH);
      this.getContentPane().add(pLabelAuthor, BorderLayout.CENTER);
   }

   private void loadImage(ImageIcon aImageIcon) {
      MediaTracker wTracker = new MediaTracker(this);

      try {
         // A null icon falls back to the default resource image.
         if (aImageIcon == null)
            aImageIcon = new ImageIcon(CDialogAuthor.class.getResource(DEFAULT_IMAGE));
         if (aImageIcon != null) {
            wTracker.addImage(aImageIcon.getImage(), 0);

            try {
               // Blocks until image id 0 has loaded so pack sees its real size; an interrupt only
               // ends the wait early.
               wTracker.waitForID(0);
            } catch (InterruptedException e) {
               // Does nothing
            }
            pLabelAuthor.setIcon(aImageIcon);
         }
      } catch (Exception e) {
         // Any exception is written to standard output, and the label keeps the image set in
         // jbInit.
         StringBuilder wSBe = new StringBuilder(128).append("CDialogAuthor.loadImage\tCan't load image\n");
         wSBe.append(CException.eInString(e));
         System.out.println(wSBe.toString());
      }
   }

   /**
    * Overridden so the dialog is disposed when the window is closed
    */
   protected void processWindowEvent(WindowEvent e) {
      // Disposes on closing, then forwards the event for default handling.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
         cancel();
      super.processWindowEvent(e);
   }
}
