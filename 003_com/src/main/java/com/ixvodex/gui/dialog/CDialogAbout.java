package com.ixvodex.gui.dialog;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CDialogAbout extends JDialog implements ActionListener {

   /**
    * Version identifier used for serialization.
    */
   private static final long serialVersionUID = 3689908461965947441L;

   /**
    * Image in ressources.
    */
   private final static String IMAGE_NAME = "SageAbout.png";
   BorderLayout borderLayout2 = new BorderLayout();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JPanel panel1 = new JPanel();
   BorderLayout pBorderLayoutMain = new BorderLayout();
   JButton pBtnClose = new JButton();
   JButton pBtnSphere = new JButton();
   /**
    * Shown from the image button; set only by the full constructor, and cancel disposes only this
    * dialog, not it.
    */
   private CDialogAuthor pDialogAuthor;
   /**
    * Shared by pPanelClose and pPanelMargeGauche in jbInit, so its right alignment applies to both
    * panels.
    */
   FlowLayout pFlowLayoutClose = new FlowLayout();
   ImageIcon pImageSphere;
   JLabel pLabelCopyright = new JLabel();
   JLabel pLabelDate = new JLabel();
   JLabel pLabelDateValue = new JLabel();
   JLabel pLabelMargeGauche = new JLabel();
   JLabel pLabelNum = new JLabel();
   JLabel pLabelNumvalue = new JLabel();
   JLabel pLabelTitle = new JLabel();
   JLabel pLabelVersion = new JLabel();
   JLabel pLabelVersionValue = new JLabel();
   JPanel pPanelAbout = new JPanel();
   JPanel pPanelClose = new JPanel();
   JPanel pPanelInfos = new JPanel();
   JPanel pPanelMargeGauche = new JPanel();

   /**
    * Default constructor.
    */
   public CDialogAbout() {
      // Enabling window events lets processWindowEvent see WINDOW_CLOSING even when no
      // WindowListener is registered.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try {
         // An exception from jbInit is only printed, and construction continues with whatever
         // components were added before it.
         jbInit();
      } catch (Exception e) {
         e.printStackTrace();
      }
      pack();
   }

   public CDialogAbout(Locale aLocale, String aAppName, String aVersion, String aDate, String aNum, CDialogAuthor aDialogAuthor) {
      // Runs the full layout first, so the setText calls below replace the placeholder texts set
      // in jbInit.
      this();

      CResourcesDialog wResourcesDialog = new CResourcesDialog(aLocale);

      setTitle(wResourcesDialog.getTitle("dialog.about"));
      pLabelCopyright.setText(wResourcesDialog.getLabel("about.copyright"));
      pBtnClose.setText(wResourcesDialog.getLabel("btn.close"));

      pDialogAuthor = aDialogAuthor;
      pLabelTitle.setText(aAppName);
      pLabelVersion.setText(wResourcesDialog.getLabel("about.version"));
      pLabelVersionValue.setText(aVersion);
      pLabelDate.setText(wResourcesDialog.getLabel("about.builddate"));
      pLabelDateValue.setText(aDate);
      pLabelNum.setText(wResourcesDialog.getLabel("about.buildnum"));
      pLabelNumvalue.setText(aNum);

      // Packs again because the real texts change the labels' preferred sizes.
      pack();
   }

   public void actionPerformed(ActionEvent e) {
      // Only pBtnClose has this object as listener in the shown code; the source check still keeps
      // any other source from closing the dialog.
      if (e.getSource() == pBtnClose)
         cancel();
   }

   void cancel() {
      dispose();
   }

   private void jbInit() throws Exception {
      // The image is resolved relative to this class's package.
      pImageSphere = new ImageIcon(com.ixvodex.gui.dialog.CDialogAbout.class.getResource(IMAGE_NAME));
      pBtnSphere.setIcon(pImageSphere);

      // Keys and single letters set in this method are placeholders that the full constructor
      // overwrites.
      this.setTitle("dialog.about");
      this.setResizable(false);
      panel1.setLayout(pBorderLayoutMain);
      pPanelInfos.setLayout(borderLayout2);
      pPanelClose.setLayout(pFlowLayoutClose);
      pPanelMargeGauche.setLayout(pFlowLayoutClose);
      pPanelMargeGauche.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      pLabelTitle.setFont(new java.awt.Font("Dialog", 1, 14));
      pLabelTitle.setForeground(Color.red);
      pLabelTitle.setText("T");
      pPanelAbout.setLayout(gridBagLayout1);
      // The 60-pixel left border indents the information grid away from the left margin panel.
      pPanelAbout.setBorder(BorderFactory.createEmptyBorder(10, 60, 10, 10));
      pBtnClose.addActionListener(this);
      panel1.setBackground(Color.white);
      pBtnSphere.setBackground(Color.white);
      pBtnSphere.setAlignmentY((float) 0.0);
      // Border, border painting and focus painting are turned off so the button shows only its
      // image.
      pBtnSphere.setBorder(null);
      pBtnSphere.setBorderPainted(false);
      pBtnSphere.setFocusPainted(false);
      pBtnSphere.setHorizontalAlignment(SwingConstants.LEFT);
      pBtnSphere.addActionListener(new java.awt.event.ActionListener() {

         public void actionPerformed(ActionEvent e) {
            pBtnSphere_actionPerformed(e);
         }
      });
      pFlowLayoutClose.setAlignment(FlowLayout.RIGHT);
      pBtnClose.setText("btn.close");
      pLabelVersion.setHorizontalAlignment(SwingConstants.RIGHT);
      pLabelVersion.setText("V");
      pLabelDate.setHorizontalAlignment(SwingConstants.RIGHT);
      pLabelDate.setText("D");
      pLabelNum.setHorizontalAlignment(SwingConstants.RIGHT);
      pLabelNum.setText("N");
      pLabelCopyright.setText("C");
      pLabelVersionValue.setText("V");
      pLabelDateValue.setText("D");
      pLabelNumvalue.setText("N");
      pPanelMargeGauche.add(pLabelMargeGauche, null);
      pPanelInfos.add(pPanelMargeGauche, BorderLayout.WEST);
      getContentPane().add(panel1, null);
      panel1.add(pBtnSphere, BorderLayout.NORTH);
      pPanelAbout.add(pLabelCopyright, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 119, 6));
      pPanelAbout.add(pLabelVersion, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
      pPanelAbout.add(pLabelVersionValue, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 122, 6));
      pPanelAbout.add(pLabelDate, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
      // Every cell has explicit grid coordinates, so adding this panel before its remaining cells
      // does not change the layout.
      pPanelInfos.add(pPanelAbout, BorderLayout.CENTER);
      pPanelAbout.add(pLabelDateValue, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 124, 6));
      pPanelAbout.add(pLabelNumvalue, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 123, 6));
      pPanelAbout.add(pLabelTitle, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 123, 3));
      pPanelAbout.add(pLabelNum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
      pPanelClose.add(pBtnClose, null);
      panel1.add(pPanelClose, BorderLayout.SOUTH);
      panel1.add(pPanelInfos, BorderLayout.CENTER);
   }

   void pBtnSphere_actionPerformed(ActionEvent e) {
      Dimension dlgSize = pDialogAuthor.getPreferredSize();
      Dimension frmSize = getSize();
      Point loc = getLocation();

      // Centers the author dialog over this one; e.g. this dialog 400x300 at (100,50) and author
      // 200x100 gives (200,150).
      pDialogAuthor.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);

      // Made modal before setVisible, so the call blocks until the author dialog is closed.
      pDialogAuthor.setModal(true);
      pDialogAuthor.setVisible(true);
   }

   protected void processWindowEvent(WindowEvent e) {
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
         cancel();
      // Disposes on closing, then still forwards the event so default handling and listeners run.
      super.processWindowEvent(e);
   }
}
