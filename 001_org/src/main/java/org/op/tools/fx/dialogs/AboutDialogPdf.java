/*
 * Fills and drives an About dialog. When the dialog opens, it removes the tutorial link if there
 * are no tutorial images, shows the box image or the app icon, starts a license check on a worker,
 * and sets or removes the about text. Setters choose the EULA and manual PDFs, the license
 * checker, the version and the web links. The PDF links copy a bundled resource to a temporary
 * file and open it through FxBrowser.
 */
package org.op.tools.fx.dialogs;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

import org.op.tools.app.JavaApplication;
import org.op.tools.fx.FxBrowser;
import org.op.tools.fx.FxTools;
import org.op.tools.fx.JavaFxApplication;
import org.op.tools.misc.ResourceLoader;

public class AboutDialogPdf extends PseudoModalDialog2
   {
   public final static String FXML = "/org/op/tools/fx/dialogs/AboutDialogPdfFxml.fxml";

   /* begin fxml */

   @FXML
   public Label fxLblVersion;
   @FXML
   public HBox fxHbWebLinks;
   @FXML
   public Hyperlink fxHypLicense;
   @FXML
   public Hyperlink fxHypEula;
   @FXML
   public Hyperlink fxHypManual;
   @FXML
   public Hyperlink fxHypShowTut;

   @FXML
   public TextArea fxTxtText;
   @FXML
   public ImageView fxImg;

   /* end fxml */

   private String eulaPdfPath = null;
   private String manualPdfPath = null;
   private IAboutLicenseCheck licenseCheck = null;

   @Override
   protected void doWhenDialogOpen()
      {
      // The tutorial link is removed entirely, not just disabled, when the application reports no
      // tutorial images.
      if(!((JavaFxApplication)JavaApplication.getApp()).hasTutorialImages())
         FxTools.removeControlFromParent(fxHypShowTut);

      // Image
      if(fxImg != null)
         {
         final Image img = (Image)((JavaFxApplication)JavaApplication.getApp()).getFace().getBoxImage();
         // When the face supplies no box image, the application icon is shown instead.
         if(img == null)
            {
            fxImg.setImage(((JavaFxApplication)JavaApplication.getApp()).getAppIcon());
            }
         else
            {
            fxImg.setImage(img);
            }
         }

      // License
      if(licenseCheck != null)
         {
         // The check runs in a worker rather than on the FX thread. It receives the license
         // hyperlink and the flag true; with no checker set, it is skipped.
         FxTools.runInWorker(new Runnable()
            {
            @Override
            public void run()
               {
               licenseCheck.checkLicense(fxHypLicense, true);
               }
            });
         }

      final String aboutText = JavaApplication.getApp().getAboutDialogText();
      // Null or empty about text removes the text area instead of leaving a blank one.
      if(aboutText == null || aboutText.length() <= 0)
         FxTools.removeControlFromParent(fxTxtText);
      else
         fxTxtText.setText(aboutText);
      }

   @FXML
   public void fxHandleBtnClose()
      {
      close();
      }

   @FXML
   public void fxHandleBtnEula()
      {
      openPdf(eulaPdfPath);
      }

   @FXML
   public void fxHandleBtnManual()
      {
      openPdf(manualPdfPath);
      }

   @FXML
   public void fxHandleHypLicense()
      {
      // Without a checker the link does nothing. Otherwise the key input is shown first, and the
      // license is checked again right after it returns.
      if(licenseCheck != null)
         {
         licenseCheck.showLicenseKeyInput();
         licenseCheck.checkLicense(fxHypLicense, true);
         }
      }

   @FXML
   public void fxHandleHypShowTut()
      {
      ((JavaFxApplication)JavaApplication.getApp()).showTutorial(true);
      }

   /**
    * A null path does nothing. Otherwise the classpath resource is saved into a temp directory
    * under the app's folder name and marked for deletion on JVM exit. It is then opened by its
    * file URI; a null result from saving skips opening.
    */
   private void openPdf(final String pdfPath)
      {
      if(pdfPath != null)
         {
         final File res = ResourceLoader.saveResourceToTempDir(getClass().getResourceAsStream(pdfPath), "pdf",
               JavaApplication.getApp().getAppDesc().folderName);
         if(res != null)
            {
            res.deleteOnExit();
            FxBrowser.navigate(res.toURI().toString());
            }
         }
      }

   public void setEulaPdfPath(final String eulaPdfPath)
      {
      this.eulaPdfPath = eulaPdfPath;
      // A null or empty path removes the EULA link from the dialog; handleBtnEula then has nothing
      // to open.
      if(eulaPdfPath == null || eulaPdfPath.length() <= 0)
         FxTools.removeControlFromParent(fxHypEula);
      }

   public void setLicenseCheck(final IAboutLicenseCheck licenseCheck)
      {
      this.licenseCheck = licenseCheck;
      }

   public void setManualPdfPath(final String manualPdfPath)
      {
      this.manualPdfPath = manualPdfPath;
      // Same rule as the EULA link: a null or empty path removes the manual link.
      if(this.manualPdfPath == null || this.manualPdfPath.length() <= 0)
         FxTools.removeControlFromParent(fxHypManual);
      }

   public void setVersion(final String version)
      {
      fxLblVersion.setText(version);
      }

   /**
    * Each entry has the form name###url. For example, "Home###target" gives a link labelled Home
    * that navigates to target. Links are appended in array order; nothing is added if the web-link
    * box was not injected.
    */
   public void setWeblinks(final String[] webLinks)
      {
      if(fxHbWebLinks != null)
         {
         for(int i = 0; i < webLinks.length; i++)
            {
            final String nameAndUrl = webLinks[i];
            final String[] na = nameAndUrl.split("###");// Trennzeichen
            final String name = na[0];
            final String url = na[1];
            final Hyperlink cmdLink = new Hyperlink(name);
            cmdLink.setOnAction(new EventHandler<ActionEvent>()
               {
               @Override
               public void handle(final ActionEvent evt)
                  {
                  FxBrowser.navigate(url);
                  }
               });
            fxHbWebLinks.getChildren().add(cmdLink);
            }
         }
      }
   }
