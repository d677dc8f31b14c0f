/*
 * Makes a text widget take over the workbench's global cut, copy, paste, delete and select-all
 * handlers, and optionally paints a grey watermark while the widget is empty. Construction
 * installs one HelperAction per ActionTypes constant; each one remembers the handler it replaced.
 * Focus, key, mouse and modify events re-evaluate every action's enabled state. When the widget is
 * disposed, each action puts the earlier handler back unless a newer handler has replaced it
 * since.
 */
package com.belbelio.eclipse.toolkit.widget;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Convenience class that binds the cut, copy, paste, delete and select-all actions of the page's action bars to a text
 * widget. The previous action handlers are restored when the text widget is disposed.
 */
public class TextWidgetHelper implements FocusListener, PaintListener, KeyListener, ModifyListener, MouseListener, DisposeListener {
  /**
   * Each constant supplies the text operation, the enable rule and the global action id. PASTE and
   * DELETE keep the default rule, so they are enabled whenever the widget is enabled.
   */
  private enum ActionTypes {
    CUT {
      @Override
      void run(Text text) {
        text.cut();
      }

      @Override
      void checkEnable(Text text, HelperAction action) {
        // Cut needs a selection and an enabled widget, while copy only needs a selection.
        action.setEnabled(text.getSelectionCount() > 0 && text.isEnabled());
      }

      @Override
      String getActionId() {
        return ActionFactory.CUT.getId();
      }

    },
    COPY {
      @Override
      void run(Text text) {
        text.copy();
      }

      @Override
      void checkEnable(Text text, HelperAction action) {
        action.setEnabled(text.getSelectionCount() > 0);
      }

      @Override
      String getActionId() {
        return ActionFactory.COPY.getId();
      }
    },
    PASTE {
      @Override
      void run(Text text) {
        text.paste();
      }

      @Override
      String getActionId() {
        return ActionFactory.PASTE.getId();
      }
    },
    DELETE {
      @Override
      void run(Text text) {
        // Inserting an empty string replaces the current selection, which deletes the selected
        // characters.
        text.insert("");
      }

      @Override
      String getActionId() {
        return ActionFactory.DELETE.getId();
      }
    },
    SELECT_ALL {
      @Override
      void run(Text text) {
        text.selectAll();
      }

      @Override
      String getActionId() {
        return ActionFactory.SELECT_ALL.getId();
      }

      @Override
      void checkEnable(Text text, HelperAction action) {
        // With "abc" fully selected, the count is 3 and the length is 3, so select-all is
        // disabled; an empty text also gives 0 < 0 and disables it.
        action.setEnabled(text.getSelectionCount() < text.getText().length());
      }

    };

    abstract void run(Text text);

    void checkEnable(Text text, HelperAction action) {
      action.setEnabled(text.isEnabled());
    }

    abstract String getActionId();
  }

  /**
   * A global handler that acts on its own text widget only while that widget has focus, and
   * otherwise passes the request to the handler it replaced. These handlers can form a chain when
   * several widgets share the same action bars.
   */
  private static final class HelperAction extends Action {
    private final ActionTypes mActionType;
    private final Text mText;
    private final IAction mOldActionHandler;

    HelperAction(ActionTypes actionType, Text text, IActionBars actionBars) {
      this.mActionType = actionType;
      this.mText = text;
      // The previous handler must be read before the next line installs this one, or the action
      // would record itself.
      this.mOldActionHandler = actionBars.getGlobalActionHandler(this.mActionType.getActionId());
      actionBars.setGlobalActionHandler(this.mActionType.getActionId(), this);
    }

    @Override
    public void run() {
      if (!this.mText.isDisposed() && this.mText.isFocusControl()) {
        this.mActionType.run(this.mText);
      }
      else if (this.mOldActionHandler != null) {
        this.mOldActionHandler.run();
      }
    }

    void checkEnable() {
      this.mActionType.checkEnable(this.mText, this);
    }

    public void restoreOldAction(IActionBars actionBars) {
      // If another handler was installed after this one, it already holds this action as its
      // fallback, so nothing is changed here.
      if (actionBars.getGlobalActionHandler(mActionType.getActionId()) != this) {
        return;
      }
      IAction oldAction = mOldActionHandler;
      // Skips earlier helpers whose widgets are already disposed. Example: B replaced A, and A's
      // text was disposed first; when B's text is disposed, the handler falls past A to whatever A
      // had replaced.
      while (oldAction instanceof HelperAction && ((HelperAction) oldAction).mText.isDisposed()) {
        oldAction = ((HelperAction) oldAction).mOldActionHandler;
      }
      actionBars.setGlobalActionHandler(mActionType.getActionId(), oldAction);
    }
  }

  private final Text mText;
  private final IActionBars mActionBars;
  private final ArrayList<HelperAction> mActionHandlers;
  private final String mWatermark;

  private TextWidgetHelper(Text text, String watermark, IActionBars actionBars) {
    this.mText = text;
    this.mActionBars = actionBars;
    this.mWatermark = watermark;
    // The paint listener is added only when a watermark is given, so paintControl never draws a
    // null string.
    if (mWatermark != null) {
      mText.addPaintListener(this);
    }

    mActionHandlers = new ArrayList<HelperAction>();
    // One handler is created for each of the five ActionTypes, in enum order, and each registers
    // itself as it is constructed.
    for (ActionTypes action: ActionTypes.values()) {
      mActionHandlers.add(new HelperAction(action, mText, mActionBars));
    }
    // Refreshes the action bars so that the new handlers take effect.
    mActionBars.updateActionBars();

    this.mText.addFocusListener(this);
    this.mText.addKeyListener(this);
    this.mText.addModifyListener(this);
    this.mText.addMouseListener(this);
    this.mText.addDisposeListener(this);
  }

  void dispose() {
    for (HelperAction action: mActionHandlers) {
      action.restoreOldAction(mActionBars);
    }
    mActionBars.updateActionBars();
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }

  public static void attachTo(Text text) {
    attachTo(text, null);
  }

  public static void attachTo(Text text, String watermark) {
    // Finds the nearest ancestor that implements HasActionBars and uses its action bars.
    HasActionBars ancester = (HasActionBars) CompositeUtils.getAncestorOfType(text, HasActionBars.class);
    attachTo(text, watermark, ancester.getActionBars());
  }

  public static void attachTo(Text text, String watermark, IActionBars actionBars) {
    // The caller keeps no reference; the instance stays reachable through the listeners it
    // registers on the widget and through the handlers it installs.
    new TextWidgetHelper(text, watermark, actionBars);
  }

  @Override
  public void focusGained(FocusEvent e) {
    checkEnable();
  }

  private void checkEnable() {
    for (HelperAction action: mActionHandlers) {
      action.checkEnable();
    }
  }

  @Override
  public void focusLost(FocusEvent e) {
  }

  @Override
  public void paintControl(PaintEvent e) {
    // The watermark shows only while the text is empty; modifyText triggers a redraw so that it
    // appears or disappears as the user types.
    if (mText.getText().isEmpty()) {
      e.gc.setForeground(Colors.getSystemWidgetNormalShadow());
      e.gc.drawText(mWatermark, 5, 0, true);
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
    checkEnable();
  }

  @Override
  public void keyReleased(KeyEvent e) {
    checkEnable();
  }

  @Override
  public void modifyText(ModifyEvent e) {
    checkEnable();
    // A redraw is needed only when a watermark is drawn.
    if (mWatermark != null) {
      mText.redraw();
    }
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    checkEnable();
  }

  @Override
  public void mouseDown(MouseEvent e) {
    checkEnable();
  }

  @Override
  public void mouseUp(MouseEvent e) {
    checkEnable();
  }

  @Override
  public void widgetDisposed(DisposeEvent e) {
    dispose();
  }

}
