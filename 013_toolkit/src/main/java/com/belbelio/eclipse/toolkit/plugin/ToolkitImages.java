package com.belbelio.eclipse.toolkit.plugin;

/**
 * A list of image names for the Toolkit plugin.
 */
@SuppressWarnings("nls")
public class ToolkitImages {

 /**
  * A small rounded box with a hollow circle containing a plus sign.
  */
 public  static  final   String  ADD                     = "Add.gif";

 /**
  * When this class is passed to Images.registerImages, each value is both the registry key and the
  * file name under images/, so a value must match the file exactly, including .gif or .png.
  */
 public  static  final   String  CLOSED_HAND             = "ClosedHand.gif";

 /**
  * An open tree indicator pointing to a tree node.
  */
 public  static  final   String  COLLAPSE                = "Collapse.gif";

 /**
  * A clasped plug-half.
  */
 public  static  final   String  CONNECTION              = "Connection.gif";

 /**
  * An oblique icon with an arrow on a green oval.
  */
 public  static  final   String  DEBUGGER                = "Debugger.png";

 public  static  final   String  DOWN_ARROW              = "DownArrow.png";

 /**
  * An icon with an arrow pointing to a vertical bar.
  */
 public  static  final   String  EVENT_VIEWER            = "event_view_tab.gif";

 /**
  * A closed tree indicator pointing to a tree node.
  */
 public  static  final   String  EXPAND                  = "Expand.gif";

 /**
  * A sheet of paper.
  */
 public  static  final   String  FILE                    = "File.png";

 /**
  * A folder.
  */
 public  static  final   String  FOLDER                  = "Folder.png";

 /**
  * An icon depicting a snowflake.
  */
 public  static  final   String  FREEZE                  = "Freeze.png";

 public  static  final   String  IMAGES                  = "Images.gif";

 public  static  final   String  OPEN_HAND               = "OpenHand.png";

 public  static  final   String  PIN_VIEW                = "PinView.gif";

 /**
  * A diagonal pin with a flat blue head.
  */
 public  static  final   String  PUSH_PIN_DIAGONAL       = "PushPinDiagonal.png";

 /**
  * A vertical pin with a white rounded head.<br>
  */
 public  static  final   String  PUSH_PIN_VERTICAL       = "PushPinVertical.png";

 /**
  * This is an icon placed on an object block to indicate is has not been configured or could not be found.
  */
 public  static  final   String  QUESTION                = "Question.png";

 /**
  * A small rounded box with a hollow circle containing a circular arrow.
  */
 public  static  final   String  REFRESH                 = "Refresh.gif";

 /**
  * Disabled variants are separate files and separate registry entries, not derived from the
  * enabled image.
  */
 public  static  final   String  REFRESH_DISABLED        = "RefreshDisabled.gif";

 /**
  * A small rounded box with a hollow circle containing a minus sign.
  */
 public  static  final   String  REMOVE                  = "Remove.gif";

 public  static  final   String  REMOVE_DISABLED         = "RemoveDisabled.gif";

 /**
  * A downward-pointing triangle at the end of a small line.<br>
  */
 public  static  final   String  SMALL_NOT               = "SmallNot.png";

 /**
  * The frames are numbered separately from one to eight, and each one needs its own file.
  */
 public  static  final   String  THROBBER_1              = "Throbber-1.gif";
 public  static  final   String  THROBBER_2              = "Throbber-2.gif";
 public  static  final   String  THROBBER_3              = "Throbber-3.gif";
 public  static  final   String  THROBBER_4              = "Throbber-4.gif";
 public  static  final   String  THROBBER_5              = "Throbber-5.gif";
 public  static  final   String  THROBBER_6              = "Throbber-6.gif";
 public  static  final   String  THROBBER_7              = "Throbber-7.gif";
 public  static  final   String  THROBBER_8              = "Throbber-8.gif";

 /**
  * Only public static final String fields are picked up by the registration, so a new image must
  * be declared the same way.
  */
 public  static  final   String  UP_ARROW                = "UpArrow.png";

 /**
  * A sheet of paper with a small red asterisk in the lower-right corner.
  */
 public  static  final   String  WORKSPACE_FILE          = "WorkspaceFile.png";

 /**
  * A folder with a small red asterisk in the lower-right corner.
  */
 public  static  final   String  WORKSPACE_FOLDER        = "WorkspaceFolder.png";
}
