/*
 * Gives read-only, line-by-line access to a possibly large text file by keeping only a
 * RandomAccessFile and the byte offset of the top visible line, not the whole content. setFile
 * opens the file and sets the offset to 0. scrollLines, setOffset and search move the offset, and
 * fetchText reads a given number of lines starting there. Backward movement walks the file byte by
 * byte through readBack and getPrevLine, while forward movement uses readLine. An offset and
 * length of -1 mark the no-file state, and dispose closes the file and deletes it.
 */
package com.belbelio.eclipse.fromelf.binding;

import com.belbelio.eclipse.fromelf.ui.bin.pages.disas.DisasSearch;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class BigFileModel
{
  /**
   * Shared seek pointer. Scrolling, search and fetchText each seek it to fileOffset first, because
   * every one of them leaves it somewhere else.
   */
  private RandomAccessFile seekFile;
  /**
   * Byte offset of the top line shown, or -1 until a file is set; scrolling and search leave it at
   * the start of a line.
   */
  private long fileOffset;
  private long fileLength;
  private File file;

  public BigFileModel()
  {
    setInitialSettings();
  }

  private void setInitialSettings()
  {
    this.seekFile = null;
    this.fileOffset = -1;
    this.fileLength = -1;
  }

  public void setFile(File file) throws IOException
  {
    // Any file opened before is closed and deleted first, so the model holds at most one file.
    // With null the model stays in the reset -1 state and is flagged as an error.
    cleanupFile();

    if (file == null) {
      setErrorState(true);
      return;
    }

    this.file = file;
    this.seekFile = new RandomAccessFile(file, "r");
    this.fileOffset = 0;
    this.fileLength = file.length();
    this.seekFile.seek(0);
    setErrorState(false);
  }

  /**
   * Stores the offset as given, without aligning it to a line start; fetchText aligns it when
   * reading. Integer.MAX_VALUE is taken to mean end of file and is replaced by the current length,
   * so for a 5000-byte file the offset becomes 5000.
   */
  public void setOffset(long offset)
  {
    if (offset == Integer.MAX_VALUE) {
      try {
        offset = this.seekFile.length();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    this.fileOffset = offset;
  }

  /**
   * Positive counts move down and negative counts move up by their absolute value. Zero does
   * nothing, and nothing moves while no file is set (offset -1).
   */
  public void scrollLines(int linesToScroll) throws IOException
  {
    if (this.fileOffset == -1)
      return;

    if (linesToScroll > 0) {
      scrollForward(linesToScroll);
    } else if (linesToScroll >= 0) {
      return;
    } else {
      scrollBackwards(-linesToScroll);
    }

  }

  /**
   * Runs the search from the current offset in a forked, cancelable progress dialog. On a match
   * the offset moves to the matched line, and each completion listener of the search gets an Event
   * whose data is the Boolean result. If an IOException occurs, the run ends without notifying the
   * listeners.
   */
  public void search(final DisasSearch search) throws IOException
  {
    // search from the current offset
    seekFile.seek(this.fileOffset);

    ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell()) {
      @Override
      protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getString("BigFileModel.searchingDis"));
      }
    };
    dialog.setCancelable(true);
    dialog.setOpenOnRun(true);

    IRunnableWithProgress op = new IRunnableWithProgress()
    {
      @Override
      public void run(IProgressMonitor monitor) throws InvocationTargetException,
          InterruptedException
      {
        try {
          boolean result;
          // The offset where the search began; a wrapped pass stops on reaching it again.
          final long started = seekFile.getFilePointer();
          final long work;
          // Total work in bytes. It is the whole file when wrapping, otherwise the bytes between
          // the offset and the end or the start, depending on direction.
          if (search.isWrap()) {
            work = seekFile.length();
          } else {
            if (search.getDirection() == DisasSearch.Direction.forward) {
              work = seekFile.length() - seekFile.getFilePointer();
            } else {
              work = seekFile.getFilePointer();
            }
          }
          monitor.beginTask(new StringBuilder(Messages.getString("BigFileModel.SearchFor")).append(search.toString()).toString(), (int) work);
          if (search.getDirection() == DisasSearch.Direction.forward) {
            result = searchForward(search, monitor, started);
          } else {
            result = searchBackwards(search, monitor, started);
          }
          for (Listener listener : search.getCompletionListeners()) {
            Event event = new Event();
            event.data = new Boolean(result);
            listener.handleEvent(event);
          }
        } catch (IOException e) {
          return;
        }
      }

      // Walks upward one line at a time with getPrevLine and reports the bytes stepped over as
      // progress. Returns false on cancel or when no line matches.
      private boolean searchBackwards(final DisasSearch search, IProgressMonitor monitor, long started)
          throws IOException
      {
        long read = seekFile.getFilePointer();
        String line = getPrevLine(seekFile);
        while (line != null) {
          final long lineRead = seekFile.getFilePointer();
          final int done = (int) (read - lineRead);
          monitor.worked(done);
          read = lineRead;
          if (monitor.isCanceled())
            return false;
          if (search.matches(line)) {
            // getPrevLine leaves the pointer on the terminator before the matched line, or at 0
            // for the first line. Reading one line therefore moves past that terminator to the
            // start of the matched line.
            if (seekFile.getFilePointer() != 0) {
              // move forward one line, so top of the screen is the line matched
              seekFile.readLine();
            }
            setOffset(seekFile.getFilePointer());
            return true;
          }
          line = getPrevLine(seekFile);
        }
        if (!search.isWrap())
          return false;

        // wrap case, so move to end of file and continue search
        seekFile.seek(seekFile.length());
        read = seekFile.getFilePointer();
        line = getPrevLine(seekFile);
        // The wrapped pass covers only the lines below started, which the first pass never
        // reached.
        while (seekFile.getFilePointer() > started) {
          final long lineRead = seekFile.getFilePointer();
          final int done = (int) (read - lineRead);
          monitor.worked(done);
          read = lineRead;
          if (monitor.isCanceled())
            return false;
          if (search.matches(line)) {
            if (seekFile.getFilePointer() != 0) {
              // move forward one line, so top of the screen is the line matched
              seekFile.readLine();
            }
            setOffset(seekFile.getFilePointer());
            return true;
          }
          line = getPrevLine(seekFile);
        }
        // no match, even though we wrapped and continued from the end
        return false;
      }

      // On a match, the offset becomes the start of the matched line (read), not the end. The
      // search starts below the top line, so a repeated search moves on to the next match.
      private boolean searchForward(final DisasSearch search, final IProgressMonitor monitor,
          final long started) throws IOException
      {
        seekFile.readLine();
        long read = seekFile.getFilePointer();
        String line = seekFile.readLine();
        while (line != null) {
          final long lineRead = seekFile.getFilePointer();
          // Length in bytes of the line just read, terminator included.
          final int done = (int) (lineRead - read);
          monitor.worked(done);
          if (monitor.isCanceled())
            return false;
          if (search.matches(line)) {
            setOffset(read);
            return true;
          }
          read = lineRead;
          line = seekFile.readLine();
        }
        if (!search.isWrap())
          return false;
        // wrap case, so move to beginning of file and continue search
        seekFile.seek(0);
        read = seekFile.getFilePointer();
        line = seekFile.readLine();
        // The test read <= started lets the wrapped pass recheck the line at started, which the
        // first pass skipped, and then stop after it.
        while (line != null && read <= started) {
          final long lineRead = seekFile.getFilePointer();
          final int done = (int) (lineRead - read);
          monitor.worked(done);
          if (monitor.isCanceled())
            return false;
          if (search.matches(line)) {
            setOffset(read);
            return true;
          }
          read = lineRead;
          line = seekFile.readLine();
        }
        // no match, even though we wrapped and continued from the beginning
        return false;
      }
    };

    try {
      dialog.run(true, true, op);
    } catch (InvocationTargetException | InterruptedException e) {
    }

    return;
  }

  /**
   * Each getPrevLine call steps back over one terminator or one line, and seekToStartOfLine then
   * moves to the start of the line the pointer is in. Take the text A\nB\nC\n with the offset at C
   * (4): one step leaves the pointer at 3 and the result is B (2), while two steps leave it at 1
   * and the result is A (0).
   */
  private void scrollBackwards(int linesToScroll) throws IOException
  {
    seekFile.seek(this.fileOffset);
    for (int i = 0; i < linesToScroll; i++)
      getPrevLine(seekFile);

    seekToStartOfLine();
    this.fileOffset = seekFile.getFilePointer();
  }

  /**
   * Each readLine consumes one line with its terminator. After n calls the pointer is at the start
   * of the nth line below, or at end of file if fewer lines remain.
   */
  private void scrollForward(int linesToScroll) throws IOException
  {
    // move to the start of the current line, so we can be sure the seek
    // pointer is at the beginning of the line
    seekFile.seek(this.fileOffset);
    seekToStartOfLine();

    for (int i = 0; i < linesToScroll; i++)
      seekFile.readLine();

    this.fileOffset = seekFile.getFilePointer();
  }

  public long getOffset()
  {
    return this.fileOffset;
  }

  /**
   * Returns an empty string when no file is open. The stored offset may be mid-line, for example
   * after a slider drag; getText then starts from the start of that line without changing
   * fileOffset.
   */
  public String fetchText(int linesToFetch) throws IOException
  {
    if (this.seekFile == null)
      return new String();

    seekFile.seek(this.fileOffset);
    return getText(linesToFetch);
  }

  /**
   * Lines are joined with '\n' whatever terminator the file used. Fewer than lineCount lines come
   * back when the end of file is reached.
   */
  private String getText(int lineCount) throws IOException
  {
    final StringBuilder result = new StringBuilder();
    seekToStartOfLine();

    // read the current line
    String line = seekFile.readLine();
    for (int i = 0; i < lineCount && line != null; i++) {
      result.append(line);
      result.append('\n');
      line = seekFile.readLine();
    }
    return result.toString();
  }

  /**
   * Steps back until a CR or LF and then one byte forward past it, or stops at offset 0. At a line
   * start it returns to the same position, since the byte before it is that line's terminator.
   */
  private void seekToStartOfLine() throws IOException
  {
    // move back to the beginning of the current line
    int current = readBack(seekFile);
    scanning: while (true) {
      switch (current) {
      case -1:
        break scanning;
      case 0x0A:
      case 0x0D:
        seekFile.read();
        break scanning;
      default:
        current = readBack(seekFile);
      }
    }
  }

  /**
   * Reads the bytes before the pointer backward up to a CR, an LF or the file start, and returns
   * them reversed as the line; CR LF counts as one terminator. The pointer ends on that
   * terminator, so a call made at a line start returns an empty string for the boundary and the
   * next call returns the previous line. Returns null only when starting at offset 0. Each byte
   * becomes one char, as with RandomAccessFile.readLine.
   */
  private String getPrevLine(RandomAccessFile bigFile) throws IOException
  {
    final StringBuffer input = new StringBuffer();
    int c = -1;
    boolean eol = false;
    while (!eol) {
      switch (c = readBack(bigFile)) {
      case -1:
      case 0x0D:
        eol = true;
        break;
      case 0x0A:
        eol = true;
        // On an LF, a CR just before it is consumed as well; otherwise the pointer goes back onto
        // the LF.
        long checkPoint = bigFile.getFilePointer();
        if (readBack(bigFile) != 0x0D) {
          bigFile.seek(checkPoint);
        }
        break;
      default:
        input.append((char) c);
        break;
      }
    }

    if (c == -1 && input.length() == 0) {
      return null;
    }

    input.reverse();
    return input.toString();
  }

  /**
   * Returns the byte before the pointer and leaves the pointer on that byte, so repeated calls
   * walk backward. At 0 it returns -1 without moving.
   */
  private int readBack(RandomAccessFile bigFile) throws IOException
  {
    final long loc = bigFile.getFilePointer();
    if (loc == 0) {
      return -1;
    } else {
      bigFile.seek(loc - 1);
      final int result = bigFile.read();
      bigFile.seek(loc - 1);
      return result;
    }
  }

  public long getLength()
  {
    return this.fileLength;
  }

  /**
   * Set by a null file and by error, and cleared by a successful setFile.
   */
  boolean errorState = false;

  public void setErrorState(boolean errorState)
  {
    this.errorState = errorState;
  }

  public boolean getErrorState()
  {
    return this.errorState;
  }

  /**
   * The exception itself is not kept; only the flag is set.
   */
  public void error(FromElfException value)
  {
    setErrorState(true);
  }

  public void dispose()
  {
    cleanupFile();
  }

  /**
   * Closes the open file, deletes it from disk and resets offset and length to -1. If close
   * throws, the delete is skipped but the reset still happens. Does nothing when no file is open.
   */
  private void cleanupFile()
  {
    if (this.seekFile != null) {
      try {
        this.seekFile.close();
        this.file.delete();
      } catch (IOException e) {
        // nothing to do
      }
      setInitialSettings();
    }
  }
}
