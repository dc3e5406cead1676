/*
 * Restores saved UI state onto JavaFX controls and keeps it saved as the user changes it. Each
 * bind overload builds an option id from the given name and a key ("selected" for TitledPane,
 * "text" for the rest), applies any stored value, then attaches a listener that writes each later
 * change back to UiOptionsStore. The stored value is applied before the listener is attached, so
 * the restore itself is not written back. Window bounds use the string format "x#y#width#height",
 * with a "max" prefix when maximized; WindowStateSaver writes that same format. Custom colors are
 * kept as a string list under option 77 of AppOptionsStore, and failures are logged rather than
 * thrown.
 */
package org.op.tools.fx.controls;

import com.sun.glass.ui.Screen;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.op.tools.app.JavaApplication;
import org.op.tools.db.options.AppOptionsStore;
import org.op.tools.db.options.UiOptionsStore;

public class ValueRestore
{
    /**
     * Stores the selected state as a boolean. A null control or name returns without doing
     * anything, and any exception is logged, leaving the checkbox as it was.
     */
    public static void bind(CheckBox value, String name )
    {
        if ( value == null || name == null )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");

            // The option is checked for existence first, so a never-saved option leaves the
            // checkbox's current state untouched instead of forcing a default.
            if (UiOptionsStore.getInstance().getOption(optionId) != null)
            {
                Boolean b = UiOptionsStore.getInstance().getOptionBool(optionId);

                value.setSelected(b);
            }
            // Every toggle, including those made by code, writes the new state straight to the
            // store.
            value.selectedProperty().addListener(new ChangeListener<Boolean>()
            {
                @Override
                public final void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1,
                        Boolean arg2)
                {
                    Boolean n = (Boolean) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n.booleanValue());
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Persists the control's text as a plain string; an absent option keeps the current text.
     */
    public static void bind(Labeled value, String name )
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");

            String opt;
            
            if ((opt = UiOptionsStore.getInstance().getOption(optionId)) != null)
            {
                value.setText(opt);
                
            }
            // Each text change is stored, and a null text is passed on to setOption unchanged.
            value.textProperty().addListener(new ChangeListener<String>()
            {
                @Override
                public final void changed(ObservableValue<? extends String> arg0, String arg1,
                        String arg2)
                {
                    String n = (String) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n);
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Persists the slider value as a double.
     */
    public static void bind(Slider value, String name )
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");
            double opt;

            // -99.123 marks a missing option
            if ((opt = UiOptionsStore.getInstance().getOptionAsDouble(optionId,-99.123)) != -99.123)
            {
                value.setValue(opt);
            }
            // The value property changes continuously while the thumb is dragged, so each
            // intermediate value is written.
            value.valueProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public final void changed(ObservableValue<? extends Number> arg0, Number arg1,
                        Number arg2)
                {
                    Number n = (Number) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n.doubleValue());
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Persists the position of the first divider only; def is used when the stored value reads as
     * 0.0.
     */
    public static void bind(final SplitPane value, String name , double def)
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");
            double opt;

            // A stored 0.0 is treated like no value. For example, with def 0.3 and nothing usable
            // stored, the divider is placed at 0.3.
            if ((opt = UiOptionsStore.getInstance().getOptionAsDouble(optionId))==0.0)
            {
                opt=def;
            }
            // A single argument positions divider 0 and leaves any other dividers as they are.
            value.setDividerPositions(opt);
            System.out.println("set divpos "+opt);
            
            // A pane with fewer than two items has no divider, so get(0) throws; the catch logs it
            // and no listener is attached.
            value.getDividers().get(0).positionProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public final void changed(ObservableValue<? extends Number> arg0, Number arg1,
                        Number arg2)
                {
                    Number n = (Number) arg2;
                    Number before = (Number) arg1;

                    UiOptionsStore.getInstance().setOption(optionId, n.doubleValue());

                    System.out.println("divpos "+n.doubleValue()+", before: "+before.doubleValue());

                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Restores window position, size and maximized state, then saves every later move or resize.
     */
    public static void bind(Stage stage , String name )
    {
        if ( stage == null || name == null  )
        {
            return ;
        }
        try
        {
            int optionId = UiOptionsStore.getId(name, "text");

            String opt;
            if ((opt = UiOptionsStore.getInstance().getOption(optionId)) != null)
            {
                String fr = opt;
                Stage s = stage;
                if (s != null)
                {
                    try
                    {
                        // stored as "x#y#width#height", prefixed with "max" when maximized
                        boolean max = false;
                        // replace removes every occurrence of "max", leaving only the four numbers
                        // separated by '#'.
                        if ( fr.startsWith("max"))
                        {
                            max=true;
                            fr=fr.replace("max","");
                        }
                        // The clamping limits below come from the main screen only, whichever
                        // screen the window was on.
                        int wi = (int) Screen.getMainScreen().getWidth();
                        int he = (int) Screen.getMainScreen().getHeight();

                        String[] splitx = fr.split("#");
                        // x and y are kept at 0 or above; width is kept between 600 and the screen
                        // width, height between 400 and the screen height. For example,
                        // "-20#10#300#5000" on a 1920x1080 screen gives x 0, y 10, width 600 and
                        // height 1080.
                        s.setX(Math.max(0, Integer.parseInt(splitx[0])));
                        s.setY(Math.max(0, Integer.parseInt(splitx[1])));
                        s.setWidth(Math.min(wi, Math.max(600, Integer.parseInt(splitx[2]))));
                        s.setHeight(Math.min(he, Math.max(400, Integer.parseInt(splitx[3]))));
                        
                        // When maximized, the stage is also placed over the full main-screen
                        // bounds after the stored bounds have been applied.
                        if ( max==true)
                        {
                            s.setMaximized(true);
                            final Screen ss = Screen.getMainScreen();
                            s.setX(ss.getX());
                            s.setY(ss.getY());
                            s.setWidth(ss.getWidth());
                            s.setHeight(ss.getHeight());
                        }
                    }
                    catch (Exception e)
                    {
                        // Malformed data, such as fewer than four parts or a non-numeric part, is
                        // logged here; the stage keeps its own bounds and the listener below is
                        // still attached.
                        JavaApplication.log(e);
                    }
                }
            }

            // One listener instance is shared by all four properties, so each single change
            // schedules its own save.
            WindowBoundsListener listener = new WindowBoundsListener(stage,optionId);
            
            stage.xProperty().addListener(listener);
            stage.yProperty().addListener(listener);
            stage.widthProperty().addListener(listener);
            stage.heightProperty().addListener(listener);

        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Persists the index of the selected tab as an int.
     */
    public static void bind(TabPane value, String name )
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");

            if (UiOptionsStore.getInstance().getOption(optionId) != null)
            {
                int o = UiOptionsStore.getInstance().getOptionAsInt(optionId);

                value.getSelectionModel().select(o);
            }
            value.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public final void changed(ObservableValue<? extends Number> arg0, Number arg1,
                        Number arg2)
                {
                    Number n = (Number) arg2;

                    // When the selection is cleared, the index is -1, and that value is stored as
                    // well.
                    UiOptionsStore.getInstance().setOption(optionId, n.intValue());
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Persists the field text; each keystroke produces a change and therefore a write.
     */
    public static void bind(TextField value, String name )
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");

            String opt;
            
            if ((opt = UiOptionsStore.getInstance().getOption(optionId)) != null)
            {
                value.setText(opt);
                
            }
            value.textProperty().addListener(new ChangeListener<String>()
            {
                @Override
                public final void changed(ObservableValue<? extends String> arg0, String arg1,
                        String arg2)
                {
                    String n = (String) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n);
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Uses the "selected" key rather than "text", so its option id differs from the other
     * overloads for the same name.
     */
    public static void bind(TitledPane value, String name )
    {
        if ( value == null || name == null  )
        {
            return ;
        }
        try
        {
            final int optionId = UiOptionsStore.getId(name, "selected");

            if (UiOptionsStore.getInstance().getOption(optionId) != null)
            {
                Boolean b = UiOptionsStore.getInstance().getOptionBool(optionId);

                value.setExpanded(b);
            }
            value.expandedProperty().addListener(new ChangeListener<Boolean>()
            {
                @Override
                public final void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1,
                        Boolean arg2)
                {
                    Boolean n = (Boolean) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n.booleanValue());
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }
    
    /**
     * Same scheme as the CheckBox overload: the selected state is stored as a boolean under the
     * "text" key.
     */
    public static void bind(ToggleButton value, String name )
    {
        if ( value == null || name == null )
        {
            return ;
        }
        
        try
        {
            final int optionId = UiOptionsStore.getId(name, "text");

            if (UiOptionsStore.getInstance().getOption(optionId) != null)
            {
                Boolean b = UiOptionsStore.getInstance().getOptionBool(optionId);

                value.setSelected(b);
            }
            value.selectedProperty().addListener(new ChangeListener<Boolean>()
            {
                @Override
                public final void changed(ObservableValue<? extends Boolean> arg0, Boolean arg1,
                        Boolean arg2)
                {
                    Boolean n = (Boolean) arg2;

                    UiOptionsStore.getInstance().setOption(optionId, n.booleanValue());
                }
            });
        }
        catch (Exception e)
        {
            JavaApplication.log(e);
        }
    }

    /**
     * Fills the picker's custom colors from option 77 and writes the list back whenever it
     * changes.
     */
    public static void bindCustomColors(final ColorPicker picker, boolean withTransparent)
    {
        // Clearing first makes the list exactly the stored colors, plus transparent when
        // requested, even if the picker had colors already.
        picker.getCustomColors().clear();
        
        if ( withTransparent ) {
            // Transparent is always placed first when requested; it is never saved, because the
            // listener skips zero opacity.
            picker.getCustomColors().add(Color.TRANSPARENT);
        }
        
        final List<String> colors = AppOptionsStore.getInstance().getOptionAsList(77);
        
        for (String element:colors){
            try
            {
                // Color.web throws for text it cannot parse; the catch below drops that entry and
                // loading continues.
                final Color wc = Color.web(element);
                
                // With transparent already added, stored colors of zero opacity are skipped so it
                // does not appear twice.
                if (!withTransparent || (wc.getOpacity()>0)) {
                    picker.getCustomColors().add(wc);
                }
            }
            catch (Exception e)
            {
                // skip entries that are no valid colors
            }
        }
        
        // Attached after loading, so filling the list above does not trigger a save.
        picker.getCustomColors().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable value)
            {
                final List<String> colors = new ArrayList<>();
                
                for (Color c:picker.getCustomColors())
                {
                    // Nulls and zero-opacity colors are left out, and duplicates are dropped while
                    // the first-seen order is kept; Color.toString yields a "0x" hex form that
                    // Color.web can parse on the next load.
                    if ( c!=null && c.getOpacity()>0)
                    {
                        final String webcol = c.toString();
                        
                        if ( !colors.contains(webcol)){
                            colors.add(webcol);
                        }
                    }
                }
                
                // The whole stored list is replaced on every change, not merged.
                AppOptionsStore.getInstance().setOption(77,colors);
            }
        });
    }
}
