/*
 * Drives an interactive rotate-and-crop preview. It shows the rotated, uncropped frame, draws a
 * grid overlay and a crop box over it, and edits the job's rotate part as the user drags handles,
 * moves the angle slider, flips or picks an aspect ratio. The crop rectangle holds x, y, w and h
 * as fractions from 0 to 1 of the displayed image. initialize must run first to wire the listener
 * classes; updatePreview then loads a frame through setImage and rebuilds the overlay. Drags and
 * angle changes set updatingCrop so that redraws can push the resulting size into the output
 * settings.
 */
package np.app.fixflick.control;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.paint.Color;

import np.app.fixflick.control.filterpanels.ICropControllable;

import org.ImagePreviewBase;
import org.op.opencv.CvTools;
import org.op.tools.fx.controls.SliderWithTextField;
import org.op.tools.numbers.Rectangle4d;
import org.op.video.filter.FilterRotate;
import org.op.video.job.Job;
import org.op.video.job.OutputSettings;
import org.op.video.job.jobparts.CropAspectRatio;
import org.op.video.job.jobparts.JobPartRotate;
import org.op.video.processor.Image2Process;
import org.op.video.tools.FxCvTools;
import org.opencv.core.Size;

public class ImageRotateCrop extends ImagePreviewBase {

    private static final Color borderColor = Color.web("#292929");

    /**
     * Crop rectangle left by the previous drag step. The locked-ratio block in dragCropHandle
     * rolls back to it when a corner would leave the image.
     */
    private Rectangle4d lastCropRect = null;
    /**
     * Snapshot taken at mouse press. Each drag step starts again from it plus the total mouse
     * delta, so rounding does not build up across events.
     */
    Rectangle4d dragStartCropRect = null;
    private ImageRotateCropCalculator cropCalculator = new ImageRotateCropCalculator(this);

    ICropControllable c;
    public SliderWithTextField sldtxtRotAngle;
    private int overlayLinesCount = 5;
    /**
     * True only while syncOutSizeFromCrop writes the output size. During that write,
     * updateAspectRatio returns at once.
     */
    private boolean adjustingOutSize = false;
    /**
     * Set only for the length of dragCropHandle and applyRotateAngle. syncOutSizeFromCrop acts
     * only while it is true.
     */
    boolean updatingCrop = false;
    private boolean setSizeToOutputSettings = false;
    private boolean updateEditor = true;

    public ImageRotateCrop(ICropControllable c) {
        this.c = c;
    }

    @FXML
    public void fxHandleBtnNoCrop() {
        if (null != getRotateJobPart()) {
            getRotateJobPart().setAspectRatioLocked(false);
            getRotateJobPart().setCropRect(new Rectangle4d(0, 0, 1, 1));
            c.getChkLockAspectRatio().setSelected(false);
        }
        updateUi();
    }

    public double getAspectRatio() {
        try {
            // This reads the ratio from the loaded frame's job parts, while getRotateJobPart reads
            // from the controller. Any exception, such as no frame being loaded yet, yields 1.
            JobPartRotate iccJobPart = i2p.getJobParts().getRotateCrop();
            // For example, aspect 16 by 9 gives 1.777….
            return (double) iccJobPart.getAspectW() / (double) iccJobPart.getAspectH();
        } catch (Exception ex) {
        }
        return 1;
    }

    public Button getBtnCropBL() {
        return c.getBtnCropBL();
    }

    public Button getBtnCropBR() {
        return c.getBtnCropBR();
    }

    public Button getBtnCropTL() {
        return c.getBtnCropTL();
    }

    public Button getBtnCropTR() {
        return c.getBtnCropTR();
    }

    @Override
    protected ImageView getImageView() {
        return c.getRotCropImg();
    }

    final JobPartRotate getRotateJobPart() {
        try {
            // Any failure, including a wrong type, is swallowed and reported as null.
            return (JobPartRotate) c.getIccJobPart();
        } catch (Exception e) {
        }
        return null;
    }

    final void applyAspectRatioLock() {
        // Skipped while the controller is copying model values into the UI, so loading settings
        // does not reset the crop.
        if (c.getChkLockAspectRatio().isSelected() && !c.isAdjustingUiFromModel()) {
            // Resets to the full frame and then simulates a one-pixel bottom-right drag. The drag
            // is what runs the ratio fitting, and a (1,1) delta gets past the zero-delta early
            // return in dragCropHandle.
            getRotateJobPart().setCropRect(new Rectangle4d(0, 0, 1, 1));
            dragStartCropRect = getRotateJobPart().getCropRect().clone();
            dragCropHandle(c.getBtnCropBR(), 1, 1);
        }
    }

    final void dragCropHandle(Button button, double deltaX, double deltaY) {
        // Both deltas are truncated before the test, so a move of 0.6 by 0.4 counts as no move.
        if ((int) deltaX == 0 && (int) deltaY == 0) {
            return;
        }
        this.updatingCrop = true;
        try {
            if (dragStartCropRect == null) {
                dragStartCropRect = getRotateJobPart().getCropRect().clone();
            }

            // This is a copy, so the snapshot survives for the next drag event.
            Rectangle4d cropRect = new Rectangle4d(0, 0, 0, 0);
            cropRect.x = dragStartCropRect.x;
            cropRect.y = dragStartCropRect.y;
            cropRect.w = dragStartCropRect.w;
            cropRect.h = dragStartCropRect.h;

            if (isAspectRatioLocked()) {
                // Converts the target ratio into normalized units. With getAspectRatio 1 and an
                // original aspect ratio value of 1.778, w 0.5 gives h 0.889.
                cropRect.h = cropRect.w / getAspectRatio() * getRotateJobPart().getJob().getOriginalAspectRatio();
                // If the bottom would pass the image, the height is clamped and the width is
                // derived back. With y 0.2 and h 0.9, h becomes 0.8 and w becomes 0.8 / 1.778 ≈
                // 0.45.
                if (cropRect.h + cropRect.y > 1) {
                    cropRect.h = 1 - cropRect.y;
                    cropRect.w = cropRect.h * getAspectRatio() / getRotateJobPart().getJob().getOriginalAspectRatio();
                }
            }

            // These are the right and bottom edges before the move. The top-left case below keeps
            // them fixed.
            double cropR = cropRect.x + cropRect.w;
            double cropB = cropRect.y + cropRect.h;

            // MOUSE MOVED
            if (button == c.getBtnRotCropDrag()) {
                // Edge handles resize one side, and each corner handle combines a vertical and a
                // horizontal resize. The third argument is true only for corners.
                cropCalculator.moveCrop(deltaX, deltaY, cropRect);
            } else if (button == c.getBtnCropB()) {
                cropCalculator.resizeBottom(deltaY, cropRect);
            } else if (button == c.getBtnCropL()) {
                cropCalculator.resizeLeft(deltaX, cropRect, false);
            } else if (button == c.getBtnCropR()) {
                cropCalculator.resizeRight(deltaX, cropRect, false);
            } else if (button == c.getBtnCropT()) {
                cropCalculator.resizeTop(deltaY, cropRect);
            } else if (button == c.getBtnCropBL()) {
                cropCalculator.resizeBottom(deltaY, cropRect);
                cropCalculator.resizeLeft(deltaX, cropRect, true);
            } else if (button == c.getBtnCropBR()) {
                cropCalculator.resizeBottom(deltaY, cropRect);
                cropCalculator.resizeRight(deltaX, cropRect, true);
            } else if (button == c.getBtnCropTL()) {
                cropCalculator.resizeTop(deltaY, cropRect);
                cropCalculator.resizeLeft(deltaX, cropRect, true);
            } else if (button == c.getBtnCropTR()) {
                cropCalculator.resizeTop(deltaY, cropRect);
                cropCalculator.resizeRight(deltaX, cropRect, true);
            }

            // with a locked aspect ratio, recompute the height and keep the rectangle inside the image
            ImageRotateCropCalculator calculator = cropCalculator;
            Rectangle4d previousCropRect = lastCropRect;
            // Runs only when the ratio is locked and an earlier step has already set lastCropRect,
            // since it needs that rectangle to roll back to. It derives h from w again because the
            // resize above may have changed w.
            if (previousCropRect != null && calculator.imageRotateCrop.isAspectRatioLocked()) {
                cropRect.h = cropRect.w / calculator.imageRotateCrop.getAspectRatio()
                        * calculator.imageRotateCrop.getRotateJobPart().getJob().getOriginalAspectRatio();
                if (button == calculator.imageRotateCrop.getBtnCropTL()) {
                    if (cropRect.w + cropRect.x > 1) {
                        cropRect.w = 1 - cropRect.x;
                    }
                    if (cropRect.h + cropRect.y > 1) {
                        cropRect.h = 1 - cropRect.y;
                    }
                    // Top-left keeps the bottom-right corner fixed. When the top would reach 0, it
                    // restores the previous w, x, y and h, so the box stops instead of shrinking
                    // off-ratio.
                    cropRect.x = cropR - cropRect.w;
                    cropRect.y = cropB - cropRect.h;
                    if (cropRect.y <= 0) {
                        cropRect.w = previousCropRect.w;
                        cropRect.x = previousCropRect.x;
                        cropRect.y = previousCropRect.y;
                        cropRect.h = previousCropRect.h;
                    }
                } else if (button == calculator.imageRotateCrop.getBtnCropTR()) {
                    // For the top-right handle, a right edge past the image clamps the width and
                    // restores the previous top.
                    if (cropRect.w + cropRect.x > 1) {
                        cropRect.w = 1 - cropRect.x;
                        if (previousCropRect != null) {
                            cropRect.y = previousCropRect.y;
                        }
                    }
                } else if (button == calculator.imageRotateCrop.getBtnCropBR() || button == calculator.imageRotateCrop.getBtnCropBL()) {
                    if (cropRect.w + cropRect.x > 1) {
                        cropRect.w = 1 - cropRect.x;
                    }
                    // For bottom handles, overflow is clamped on each axis. The bottom-left handle
                    // also restores the previous x when the height had to be clamped.
                    if (cropRect.h + cropRect.y > 1) {
                        cropRect.h = 1 - cropRect.y;
                        if (button == calculator.imageRotateCrop.getBtnCropBL() && previousCropRect != null) {
                            cropRect.x = previousCropRect.x;
                        }
                    }
                }
                // The job part is checked again because getRotateJobPart returns null on failure.
                if (null != calculator.imageRotateCrop.getRotateJobPart()) {
                    calculator.imageRotateCrop.getRotateJobPart().setCropRect(cropRect);
                }
            }

            // Stored on every step, locked or not, so a later locked step always has a rollback
            // point.
            this.lastCropRect = cropRect.clone();
            updateUiCrop();
        } finally {
            // The finally block clears the flag even if a calculation throws, so later redraws do
            // not keep syncing the output size.
            this.updatingCrop = false;
        }
    }

    private void attachDragHandlers(Button button) {
        // Each button gets its own MousePosition, shared only by its press and drag handlers.
        ImagePreviewBase.MousePosition dragState = new ImagePreviewBase.MousePosition();
        button.addEventHandler(MouseEvent.MOUSE_PRESSED, new DragStartHandler(this, dragState));
        button.addEventHandler(MouseEvent.MOUSE_DRAGGED, new DragHandler(this, dragState, button));
        // The full refresh, including the delayed editor update, runs on release rather than on
        // every drag event.
        button.addEventHandler(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                updateUi();
            }
        });
    }

    @FXML
    public void initialize() {
        attachDragHandlers(c.getBtnCropB());
        attachDragHandlers(c.getBtnCropBL());
        attachDragHandlers(c.getBtnCropBR());
        attachDragHandlers(c.getBtnCropL());
        attachDragHandlers(c.getBtnCropR());
        attachDragHandlers(c.getBtnCropT());
        attachDragHandlers(c.getBtnCropTL());
        attachDragHandlers(c.getBtnCropTR());
        attachDragHandlers(c.getBtnRotCropDrag());
        this.sldtxtRotAngle = SliderWithTextField.create(0.01, 0.01, -180.0, 180.0, 0, 0, true, false, false, 2);
        // Double-clicking the slider resets the angle to 0.
        this.sldtxtRotAngle.setDoubleClickDefaultValue(0.0);
        this.sldtxtRotAngle.setTextOffsetValue(0.0);
        sldtxtRotAngle.fxSlider.valueProperty().addListener(new RotateAngleListener(this));
        c.getHboxSldRotAngle().getChildren().add(sldtxtRotAngle.fxRoot);
        HBox.setHgrow(sldtxtRotAngle.fxRoot, Priority.ALWAYS);

        // A single listener instance is shared by both flip checkboxes.
        ChangeListener<Boolean> l = new FlipChangeListener(this);
        c.getRotChkFlipH().selectedProperty().addListener(l);
        c.getRotChkFlipV().selectedProperty().addListener(l);

        // A single listener is shared by the lock checkbox and both aspect text fields.
        ChangeListener<Object> lAspect = new AspectRatioInputListener(this);
        c.getChkLockAspectRatio().selectedProperty().addListener(lAspect);
        c.getTxtAspectW().textProperty().addListener(lAspect);
        c.getTxtAspectH().textProperty().addListener(lAspect);

        ChoiceBox cbAspect = c.getCbAspect();
        cbAspect.getItems().clear();
        List list = new ArrayList();
        Size size = c.getJobModel().getOriginalSize();
        // The item order must stay original size, then "-", then the presets, because
        // AspectPresetListener maps indices by that order.
        list.add(CropAspectRatio.getName((int) size.width, (int) size.height));
        list.add("-");
        for (CropAspectRatio cropAspectRatio : CropAspectRatio.DEFAULT_CHOICES) {
            list.add(cropAspectRatio.name);
        }
        cbAspect.getItems().addAll(list);
        cbAspect.getSelectionModel().selectedIndexProperty().addListener(new AspectPresetListener(this));
    }

    public void initLinesOverlay() {
        try {
            GridPane rotCropGpOuter = c.getRotCropGpOuter();
            rotCropGpOuter.getChildren().clear();
            rotCropGpOuter.getRowConstraints().clear();
            rotCropGpOuter.getColumnConstraints().clear();
            final ImageView imageView = c.getRotCropImg();

            // The overlay is sized to the image as displayed, so width and height swap when the
            // output is turned by 90 degrees.
            int originalWidth = originalMat.width();
            int originalHeight = originalMat.height();

            boolean rotated90 = false;
            // Without a cut section the swap comes from the output settings. With one, it needs an
            // enabled 90-degree rotate part and either an image input or a vertical job.
            if (c.getCutSection() == null) {
                OutputSettings outputSettings = c.getJobModel().getOutputSettings();
                rotated90 = outputSettings.isPhotoSwitchWidthAndHeight() || outputSettings.isVideoSwitchWidthAndHeight();
            } else {
                JobPartRotate iccJobPart = c.getIccJobPart();
                Job job = c.getJobModel();
                if (iccJobPart.isEnabled() && iccJobPart.is90()) {
                    if (job.getInputFile().isImage() || job.isVertical()) {
                        rotated90 = true;
                    }
                }
            }
            if (rotated90) {
                originalWidth = originalMat.height();
                originalHeight = originalMat.width();
            }

            // Scales the possibly swapped size to fit the image view's fit box while keeping its
            // proportions.
            Size fittedSize = CvTools.fitIn(
                    originalWidth,
                    originalHeight,
                    imageView.fitWidthProperty().get(),
                    c.getRotCropImg().fitHeightProperty().get());

            if (c.getCutSection() == null) {
                OutputSettings outputSettings;
                if ((outputSettings = c.getJobModel().getOutputSettings()).isPhotoSwitchWidthAndHeight()
                        || outputSettings.isVideoSwitchWidthAndHeight()) {
                    fittedSize = CvTools.fitIn(
                            this.originalMat.height(),
                            this.originalMat.width(),
                            c.getRotCropImg().fitWidthProperty().get(),
                            c.getRotCropImg().fitHeightProperty().get());
                }
            } else {
                JobPartRotate iccJobPart = c.getIccJobPart();
                Job job = c.getJobModel();
                if (iccJobPart.isEnabled() && iccJobPart.is90()) {
                    if (job.getInputFile().isImage() || job.isVertical()) {
                        fittedSize = CvTools.fitIn(
                                this.originalMat.height(),
                                this.originalMat.width(),
                                c.getRotCropImg().fitWidthProperty().get(),
                                c.getRotCropImg().fitHeightProperty().get());
                    }
                }
            }

            Size newSize = fittedSize;
            // Cell sizes are truncated to whole pixels. With width 803 and 5 lines, each cell is
            // 160 wide with a remainder of 3.
            double cellWidth = (int) (newSize.width / overlayLinesCount);
            double cellHeight = (int) (newSize.height / overlayLinesCount);

            double rightCellWidth = (int) (newSize.width - overlayLinesCount * cellWidth);
            double bottomCellHeight = (int) (newSize.height - overlayLinesCount * cellHeight);

            for (int i = 0; i < overlayLinesCount; i++) {
                ColumnConstraints colConst = new ColumnConstraints(cellWidth, cellWidth, cellWidth);

                RowConstraints rowConst = new RowConstraints(cellHeight, cellHeight, cellHeight);

                rotCropGpOuter.getColumnConstraints().add(colConst);
                rotCropGpOuter.getRowConstraints().add(rowConst);
            }

            for (int rowIndex = 0; rowIndex < overlayLinesCount; rowIndex++) {
                for (int colIndex = 0; colIndex < overlayLinesCount; colIndex++) {
                    HBox hbox = new HBox();
                    hbox.setPrefHeight(cellHeight);
                    hbox.setPrefWidth(cellWidth);
                    // The last column, except in the last row, takes the leftover pixels in both
                    // directions.
                    if (rowIndex < overlayLinesCount - 1 && colIndex == overlayLinesCount - 1) {
                        hbox.setPrefHeight(cellHeight + bottomCellHeight);
                        hbox.setPrefWidth(cellWidth + rightCellWidth);
                    }
                    GridPane.setColumnIndex(hbox, colIndex);
                    GridPane.setRowIndex(hbox, rowIndex);
                    // Interior cells get right and bottom borders, the last column gets bottom
                    // only and the last row gets right only. The bottom-right cell has no border,
                    // so the lines never double up with the outer edge.
                    if (rowIndex < overlayLinesCount - 1 && colIndex < overlayLinesCount - 1) {
                        hbox.getStyleClass().add("borderRB");
                    } else if (rowIndex < overlayLinesCount - 1 && colIndex == overlayLinesCount - 1) {
                        hbox.getStyleClass().add("borderB");
                    } else if (rowIndex == overlayLinesCount - 1 && colIndex < overlayLinesCount - 1) {
                        hbox.getStyleClass().add("borderR");
                    }
                    rotCropGpOuter.getChildren().add(hbox);
                }
            }
        } catch (Exception e) {
        }
    }

    final boolean isAspectRatioLocked() {
        // Returns false until a frame has been set.
        if (i2p != null) {
            return i2p.getJobParts().getRotateCrop().isAspectRatioLocked();
        }
        return false;
    }

    public void setImage(Image2Process image2Process) {
        // Clears the flag set by updateUi, now that a new frame has arrived.
        if (isUpdatingFilters) {
            isUpdatingFilters = false;
        }

        this.i2p = image2Process;
        // Works on a clone, so rotation previews never change the frame's own mat.
        this.originalMat = CvTools.clone(this.i2p.getMat());
        this.originalMat = downsizeMat(this.originalMat);
        updateUiAngle();
        updateUiCrop();
    }

    public void setOverlayLinesCount(int overlayLinesCount) {
        this.overlayLinesCount = overlayLinesCount;
    }

    public void setSetSizeToOutputSettings(boolean setSizeToOutputSettings) {
        this.setSizeToOutputSettings = setSizeToOutputSettings;
    }

    public void setUpdateEditor(boolean updateEditor) {
        this.updateEditor = updateEditor;
    }

    public void updateAspectRatio() {
        // Skipped while syncOutSizeFromCrop is writing the output size.
        if (adjustingOutSize) {
            return;
        }
        try {
            cropCalculator.adjustAspectRatio();
            updateUiCrop();
        } catch (Exception e) {
        }
    }

    protected void updateLabel() {
        JobPartRotate rotateCrop = getRotateJobPart();
        Size size = rotateCrop.getAdjustedSize();
        // Shows the adjusted size, for example "1280x720".
        c.getLblRotCropActualSize().setText((int) size.width + "x" + (int) size.height);
    }

    private void syncOutSizeFromCrop() {
        // Pushes the size only for image inputs, or when setSizeToOutputSettings is on. It also
        // requires a running crop or angle change, an enabled rotate part and no cut section.
        if ((c.getJobModel().getInputFile().isImage() || setSizeToOutputSettings)
                && c != null && updatingCrop && getRotateJobPart().isEnabled() && c.getCutSection() == null) {
            adjustingOutSize = true;
            Size size = getRotateJobPart().getAdjustedSize();
            c.getJobModel().getOutputSettings().setOutSize(size);
            adjustingOutSize = false;
        }
    }

    public void updatePreview(Image2Process image2Process) {
        try {
            // The cut section is set first because updateUiAngle copies it from i2p into its
            // working frame.
            image2Process.setCutSection(c.getCutSection());
            setImage(image2Process);
            initLinesOverlay();
        } catch (Exception e) {
        }
    }

    final void updateUi() {
        updateUiAngle();
        updateUiCrop();
        this.c.updateUi();
        // Marks a filter refresh as pending; setImage clears it when the next frame arrives.
        this.isUpdatingFilters = true;
        if (updateEditor) {
            this.c.getEditor().updateFilterCacheAndShowCurrentFrameDelayed();
        }
    }

    public void updateUiAngle() {
        try {
            // Starts each time from a fresh clone of originalMat, so successive angles are not
            // applied on top of each other.
            final Image2Process image2Process = new Image2Process(this.i2p.getIndex(), this.i2p.getFrameIndex(), CvTools.clone(originalMat), this.i2p.getJob());
            image2Process.setCutSection(this.i2p.getCutSection());
            FilterRotate filterRotate = new FilterRotate(null);
            // Cropping is off so the whole rotated frame is shown, and the crop appears only as
            // the overlay box.
            filterRotate.setCrop(false);
            filterRotate.process(image2Process);
            final Image image = FxCvTools.getImage(image2Process.getMat());
            getImageView().setImage(image);
            // Syncs the slider to the model. JavaFX fires no change event when the value is
            // already equal.
            this.sldtxtRotAngle.fxSlider.setValue((double) image2Process.getJobParts().getRotateCrop().getAngle());
            updateLabel();
            syncOutSizeFromCrop();
        } catch (Exception ex) {
        }
    }

    public void updateUiCrop() {
        try {
            // This is the displayed image size. The image is centered in the fit box, so (fit -
            // base) / 2 is its offset.
            double baseWidth = getImageShowingWidth();
            double baseHeight = getImageShowingHeight();
            Rectangle4d cropRect = getRotateJobPart().getCropRect();

            double xPos = cropRect.x * baseWidth;
            // With fitWidth 800, baseWidth 600 and x 0.25, translateX is 100 + 150 = 250.
            c.getRotCropGpInner().setTranslateX(Math.round((c.getRotCropImg().getFitWidth() - baseWidth) / 2 + xPos));
            double yPos = cropRect.y * baseHeight;
            c.getRotCropGpInner().setTranslateY(Math.round((c.getRotCropImg().getFitHeight() - baseHeight) / 2 + yPos));

            c.getRotCropGpInner().setPrefHeight(Math.round(baseHeight * cropRect.h));
            c.getRotCropGpInner().setPrefWidth(Math.round(baseWidth * cropRect.w));

            c.getRotCropGpOuter().setTranslateX((int) ((c.getRotCropImg().getFitWidth() - baseWidth) / 2));
            c.getRotCropGpOuter().setTranslateY((int) ((c.getRotCropImg().getFitHeight() - baseHeight) / 2));

            c.getRotCropGpOuter().setPrefHeight(Math.round(baseHeight));
            c.getRotCropGpOuter().setPrefWidth(Math.round(baseWidth));

            // The cover pane lies over the whole displayed image. Its border widths below darken
            // everything outside the crop box.
            c.getRotCropPaneCover().setTranslateX(Math.round(c.getRotCropGpOuter().getTranslateX()));
            c.getRotCropPaneCover().setTranslateY(Math.round(c.getRotCropGpOuter().getTranslateY()));
            c.getRotCropPaneCover().setPrefWidth(baseWidth);
            c.getRotCropPaneCover().setPrefHeight(baseHeight);

            // Each border width is the gap between the crop box and the image edge on that side,
            // floored at 0.
            long topSize = Math.max(0L, Math.round(c.getRotCropGpInner().getTranslateY() - c.getRotCropGpOuter().getTranslateY()));
            long rightSize = Math.max(0L, Math.round(c.getRotCropGpOuter().getTranslateX() + c.getRotCropGpOuter().getPrefWidth() - c.getRotCropGpInner().getTranslateX() - c.getRotCropGpInner().getPrefWidth()));
            // For portrait images, the right gap is taken from baseWidth directly instead of the
            // outer pane's width.
            if (baseHeight > baseWidth) {
                rightSize = Math.max(0L, Math.round(c.getRotCropGpOuter().getTranslateX() + baseWidth - c.getRotCropGpInner().getPrefWidth() - c.getRotCropGpInner().getTranslateX()));
            }
            long bottomSize = Math.max(0L, Math.round(c.getRotCropGpOuter().getTranslateY() + baseHeight - c.getRotCropGpInner().getPrefHeight() - c.getRotCropGpInner().getTranslateY()));
            long leftSize = Math.max(0L, Math.round(c.getRotCropGpInner().getTranslateX() - c.getRotCropGpOuter().getTranslateX()));

            BorderStrokeStyle solid = BorderStrokeStyle.SOLID;
            Border b = new Border(new BorderStroke(borderColor, borderColor, borderColor, borderColor, solid, solid, solid, solid, new CornerRadii(0), new BorderWidths(topSize, rightSize, bottomSize, leftSize), new Insets(0, 0, 0, 0)));
            c.getRotCropPaneCover().setBorder(b);

            boolean aspectRatioLocked = isAspectRatioLocked();
            // With a locked ratio only the corner and move handles stay visible, since a single
            // edge cannot keep the ratio.
            c.getBtnCropB().setVisible(!aspectRatioLocked);
            c.getBtnCropL().setVisible(!aspectRatioLocked);
            c.getBtnCropT().setVisible(!aspectRatioLocked);
            c.getBtnCropR().setVisible(!aspectRatioLocked);

            updateLabel();
            syncOutSizeFromCrop();
        } catch (Exception ex) {
        }
    }

    final void applyRotateAngle() {
        this.updatingCrop = true;
        try {
            double sliderValue = sldtxtRotAngle.fxSlider.getValue();
            JobPartRotate jobPartRotate = getRotateJobPart();
            if (jobPartRotate != null) {
                // When the controller's rotate part is not the frame's own, the angle goes to it.
                // Otherwise the angle goes to the job model's rotate part.
                if (jobPartRotate != i2p.getJobParts().getRotateCrop()) {
                    jobPartRotate.setAngle(sliderValue);
                } else {
                    c.getJobModel().getJobParts().getRotateCrop().setAngle(sliderValue);
                }
            }
            // While the slider is being dragged, only the rotated image is redrawn. The full
            // refresh, including the editor, runs when dragging ends or the value is 0.
            if (!sldtxtRotAngle.fxSlider.isValueChanging() || sliderValue == 0) {
                updateUi();
            } else {
                updateUiAngle();
            }
        } finally {
            this.updatingCrop = false;
        }
    }
}
