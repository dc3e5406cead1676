package org.op.tools.fx;

import java.util.ArrayList;
import java.util.List;

public class FxFileTools {

  /**
   * Gets the display string for the extensions
   * @see javafx.stage.FileChooser
   */
  public static String getExtensionFilterDisplay(String[] extensions) {
    // Builds for example "*.png, *.jpg" from {"png","jpg"}; the trailing ", " is cut off.
    String display = "";
    for (String str : extensions) {
      display = display + "*." + str + ", ";
    }
    // An empty array leaves the string empty, so nothing is trimmed.
    if (display.length() > 2) {
      display = display.substring(0, display.length() - 2);
    }  
    return display;
  }
  
  /**
   * Gets the list strings for the extensions, in lower and upper case
   * @see javafx.stage.FileChooser
   */
  public static List<String> getExtensionFilterList(String[] extensions) {
    // Each extension gives two patterns, e.g. "jpg" yields "*.jpg" and "*.JPG", so matching covers
    // both cases.
    List<String> list = new ArrayList<>();
    for (String str : extensions) {
      list.add("*." + str.toLowerCase());
      list.add("*." + str.toUpperCase());
    }           
    return list;
  }
  
}
