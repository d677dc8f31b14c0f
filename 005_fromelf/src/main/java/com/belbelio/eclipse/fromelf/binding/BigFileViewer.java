/*
 * Shows a BigFileModel in a read-only StyledText that holds only the lines that fit on screen,
 * next to a vertical Slider spanning the whole file. Keys, the mouse wheel, resizes and the slider
 * do not scroll the widget; they write NavigateEvent values to modelObserver. Data binding then
 * turns each model change into freshly fetched text and a scaled slider position. setText is
 * overridden to colour disassembly lines by token type, and any preference change recolours them.
 * createBigControl builds the widgets and must run before setupContent, which creates the model
 * and the bindings and sets modelObserver.
 */
package com.belbelio.eclipse.fromelf.binding;

import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.ColourMapper;
import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.ModelObserver;
import com.belbelio.util.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.observable.value.AbstractObservableValue;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Slider;

/**
 * Viewer for a big file that only renders the visible lines, with navigation
 * and the slider bound to the file model.
 */
public class BigFileViewer
{
  private StyledText styledText;
  private Slider slider;
  /**
   * Set in setupContent; every navigation writes a NavigateEvent to it.
   */
  private IObservableValue modelObserver;
  /**
   * Matches indentation, then 0x with exactly eight hex digits, then a colon. Group 1 is that
   * prefix and is left uncoloured; group 2 is the rest of the line. For '  0x00008000: MOV r0,#1',
   * group 1 is 13 chars long.
   */
  private static final Pattern disasLinePattern = Pattern.compile("^(\\s+0x[a-fA-F0-9]{8}:)(.*)$");

  public BigFileViewer() {
    /* do nothing */
  }

  public Composite createBigControl(Composite parent, final ColourManager manager)
  {
    final IPreferenceStore store = AsmlibPlugin.getDefault().getPreferenceStore();
    final Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(new GridLayout(2, false));

    styledText = new StyledText(composite, SWT.BORDER) {
      /**
       * Override in order to translate navigation operations into model
       * navigation events.
       */
      @Override
      public void invokeAction(int action) {
        checkWidget();
        // Page moves use the number of lines that currently fit and line moves use one line, both
        // relative. Text start and text end are absolute, and Integer.MAX_VALUE is the value
        // BigFileModel.setOffset treats as end of file. Any other action keeps the StyledText
        // behaviour, such as selection and copying.
        switch (action) {
        case ST.PAGE_UP:
          modelObserver.setValue(new NavigateEvent(false, new Integer(-getLinesToRender())));
          break;
        case ST.PAGE_DOWN:
          modelObserver.setValue(new NavigateEvent(false, new Integer(getLinesToRender())));
          break;
        case ST.LINE_UP:
          modelObserver.setValue(new NavigateEvent(false, new Integer(-1)));
          break;
        case ST.LINE_DOWN:
          modelObserver.setValue(new NavigateEvent(false, new Integer(1)));
          break;
        case ST.TEXT_START:
          modelObserver.setValue(new NavigateEvent(true, new Integer(0)));
          break;
        case ST.TEXT_END:
          modelObserver.setValue(new NavigateEvent(true, new Integer(Integer.MAX_VALUE)));
          break;
        default:
          super.invokeAction(action);
        }
      }

      // After the text is set, it is split into lines to compute character offsets for the style
      // ranges; thusFar is the offset of the current line's start. Each line adds one for its
      // separator, which matches the single '\n' that fetchText puts after every line. Lines that
      // don't match the address pattern get no style, and on a read error no ranges are set.
      @Override
      public void setText(String text) {

        super.setText(text);

        final StringReader stringReader = new StringReader(text);
        final BufferedReader bufferedReader = new BufferedReader(stringReader);
        final List<String> lines = new ArrayList<String>();
        try {
          String line = bufferedReader.readLine();
          while (line != null) {
            lines.add(line);
            line = bufferedReader.readLine();
          }

          bufferedReader.close();
        } catch (IOException e) {
          return;
        } finally {
          stringReader.close();
        }

        int thusFar = 0;
        final List<StyleRange> ranges = new ArrayList<StyleRange>();
        for (int i = 0; i < lines.size(); i++) {
          final String line = lines.get(i);
          final Matcher m = disasLinePattern.matcher(line);
          if (m.matches()) {
            thusFar = colourDisasLine(thusFar, m, store, ranges);
          } else {
            thusFar += line.length();
          }

          // new line
          thusFar++;
        }

        setStyleRanges(ranges.toArray(new StyleRange[ranges.size()]));
      }

      // Starts the ranges after the address prefix and advances by each token's length, so the
      // ranges only line up if the tokens join back into the rest of the line. Token types without
      // style data get no range but are still counted. The style tuple supplies the font style
      // (ta) and the colour (tb). Returns the offset at the end of the line.
      private int colourDisasLine(int thusFar, final Matcher m, final IPreferenceStore store,
          final List<StyleRange> ranges)
      {
        thusFar += m.group(1).length();
        final String rest = m.group(2);
        final String[] tokens = LineTokenizer.tokeniseLine(rest).toArray(new String[] {});
        final TokenType[] tokenTypes = LineTokenizer.getLineTokenTypes(tokens);
        for (int j = 0; j < tokens.length; j++) {
          final String token = tokens[j];
          final TokenType tokenType = tokenTypes[j];
          final Tuple<Integer, RGB> style = ColourMapper.getStyleData(tokenType, store);
          if (style != null) {
            final Color colour = manager.getColor(style.tb);
            final StyleRange range = new StyleRange(thusFar, token.length(), colour, null, style.ta);
            ranges.add(range);
          }
          thusFar += token.length();
        }
        return thusFar;
      }
    };

    // Setting the same text again re-runs the colouring with the new preferences.
    final IPropertyChangeListener colourListener = new IPropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        styledText.setText(styledText.getText());
      }
    };
    store.addPropertyChangeListener(colourListener);
    // The listener is removed together with the widget, so the store keeps no reference to a
    // disposed control.
    styledText.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        store.removePropertyChangeListener(colourListener);
      }
    });

    GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
    data.heightHint = 45;
    styledText.setLayoutData(data);
    styledText.setEditable(false);

    Font fixedWidthFont = JFaceResources.getFont(JFaceResources.TEXT_FONT);
    styledText.setFont(fixedWidthFont);

    slider = new Slider(composite, SWT.VERTICAL);
    data = new GridData(SWT.FILL, SWT.FILL, false, true);
    slider.setLayoutData(data);
    // The slider stays disabled until SliderObserver receives a valid offset and length.
    slider.setEnabled(false);

    styledText.addMouseWheelListener(new MouseWheelListener()
    {
      @Override
      public void mouseScrolled(MouseEvent e)
      {
        // The wheel count is negated, so a positive count moves toward the start of the file.
        int linesToScroll = e.count;
        final NavigateEvent event = new NavigateEvent(false, new Integer(-linesToScroll));
        modelObserver.setValue(event);
      }
    });

    styledText.addControlListener(new ControlAdapter()
    {
      @Override
      public void controlResized(final ControlEvent e)
      {
        // A relative move of zero lines leaves the offset unchanged but sets a new value, so the
        // text can be refetched for the number of lines that now fit.
        final NavigateEvent event = new NavigateEvent(false, new Integer(0));
        modelObserver.setValue(event);
      }
    });

    return composite;
  }

  public void setupContent()
  {
    IObservableValue styledTextObserver = new StyledTextObserver(styledText);
    final AbstractObservableValue sliderObserver = new SliderObserver(slider);

    slider.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        final int offset = slider.getSelection();
        // Paging the slider moves by ten lines and the arrows by one line, as relative moves,
        // rather than by slider units.
        switch (e.detail) {
        case SWT.PAGE_DOWN:
          modelObserver.setValue(new NavigateEvent(false, new Integer(10)));
          break;
        case SWT.PAGE_UP:
          modelObserver.setValue(new NavigateEvent(false, new Integer(-10)));
          break;
        case SWT.ARROW_DOWN:
          modelObserver.setValue(new NavigateEvent(false, new Integer(1)));
          break;
        case SWT.ARROW_UP:
          modelObserver.setValue(new NavigateEvent(false, new Integer(-1)));
          break;
        default:
          // A drag or other change sends the selection, which is the byte offset divided by the
          // scale of model2Slider.
          sliderObserver.setValue(new Integer(offset));
          break;
        }
      }
    });

    DataBindingContext dbc = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));
    BigFileModel model = new BigFileModel();
    modelObserver = new ModelObserver(model);

    UpdateValueStrategy model2Text = getModel2Text(model);
    UpdateValueStrategy slider2Model = getSlider2Model(model);
    UpdateValueStrategy model2Slider = getModel2Slider();

    // The slider binding works in both directions. The text binding only goes from model to text,
    // because POLICY_NEVER stops the text from updating the model.
    dbc.bindValue(sliderObserver, modelObserver, slider2Model, model2Slider);
    dbc.bindValue(styledTextObserver, modelObserver, new UpdateValueStrategy(UpdateValueStrategy.POLICY_NEVER), model2Text);
  }

  private UpdateValueStrategy getModel2Slider()
  {
    final UpdateValueStrategy model2Slider = new UpdateValueStrategy()
    {
      @Override
      public Object convert(Object value)
      {
        if (value == null)
          return null;

        if (value instanceof BigFileModel) {
          final BigFileModel model = (BigFileModel) value;
          // A pair of byte offset and file length, which SliderObserver uses as selection and
          // maximum. Both are divided by the same scale, so a file past 2 GB still fits an int.
          final long scale = model.getLength() / Integer.MAX_VALUE + 1;
          return new Tuple<Integer, Integer>(new Integer((int) (model.getOffset() / scale)), new Integer(
              (int) (model.getLength() / scale)));
        } else {
          throw new RuntimeException(Messages.getString("BigFileViewer.nonBigFileModel"));
        }

      }
    };
    return model2Slider;
  }

  /**
   * Counts whole lines that fit in the widget's height, rounded down: 200 pixels at 15 pixels a
   * line give 13.
   */
  private int getLinesToRender()
  {
    final int height = styledText.getSize().y;
    final int lineHeight = styledText.getLineHeight();
    if (lineHeight > 0)
      return height / lineHeight;
    else
      // one at least, so that we know its a line, and can cope
      return 1;
  }

  private UpdateValueStrategy getSlider2Model(final BigFileModel model)
  {
    final UpdateValueStrategy slider2Model = new UpdateValueStrategy()
    {
      @Override
      public Object convert(Object value)
      {
        // Multiplying back by the same scale loses precision. With scale 3, selection 1000 becomes
        // byte offset 3000, so dragging can reach only every third offset; the result is an
        // absolute move.
        final Integer numValue = (Integer) value;
        // Undoes the scale of model2Slider.
        final NavigateEvent event = new NavigateEvent(true, new Long(numValue.longValue() * (model.getLength() / Integer.MAX_VALUE + 1)));
        return event;
      }
    };
    return slider2Model;
  }

  private UpdateValueStrategy getModel2Text(final BigFileModel model)
  {
    final UpdateValueStrategy model2Text = new UpdateValueStrategy()
    {
      @Override
      public Object convert(Object value)
      {
        // The bound value is not used. The text is read straight from the model, as many lines as
        // fit now.
        try {
          final String textToScroll = model.fetchText(getLinesToRender());
          return textToScroll;
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }
    };
    return model2Text;
  }

  public IObservableValue getModelObserver()
  {
    return modelObserver;
  }

  /**
   * Returns null rather than an empty string when nothing is selected.
   */
  public String getSelection()
  {
    final String selection = styledText.getSelectionText();
    if (selection == null || selection.length() == 0)
      return null;
    else
      return selection;
  }

  public void setActions(IAction[] actions)
  {
    // Only the first call builds the context menu; later calls leave the existing menu in place.
    if (styledText.getMenu() != null)
      return;

    final MenuManager manager = new MenuManager();
    for (IAction action : actions) {
      manager.add(action);
    }

    final Menu createContextMenu = manager.createContextMenu(styledText);
    styledText.setMenu(createContextMenu);
  }
}
