package com.belbelio.eclipse.targetregistereditor.importer.share;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Class to manage console function of import tool.
 */
public class ProblemConsole {

	private static MessageConsole console;
	private static MessageConsoleStream consoleStream;

	/**
	 * Stays -1 until the first message after clear(); after that it is the console offset where
	 * the next pending message begins.
	 */
	private static int start = -1;
	private static int errorNum = 0;
	private static int warningNum = 0;

	public static final int typeError = 0;
	public static final int typeWarning = 1;
	public static final int typeInfo = 2;

	private static ArrayList<HyperLinkData> errList = new ArrayList<HyperLinkData>();

	/**
	 * Output start information for import tool
	 * 
	 * @param file
	 *            The file that BCD importer will handle now
	 */
	public static void printStartMessage(File file)
	{
		String mesg = Messages.getString("ImportMessages.ImportStarting") + Messages.getString("ImportMessages.Importing") + " " + file.getName() + Messages.getString("ImportMessages.ImportEnding");
		ProblemConsole.printMessage(ProblemConsole.typeInfo, mesg, null, 0);
	}

	/**
	 * Output end information for import tool
	 * 
	 * @param file
	 *            The file that BCD importer will handle now
	 */
	public static void printEndMessage(File file)
	{
		StringBuffer messageBuffer = new StringBuffer();
		messageBuffer.append(Messages.getString("ImportMessages.ImportStarting") + file.getName() + " " + Messages.getString("ImportMessages.ImportComplete") + ProblemConsole.errorNum + " ");
		messageBuffer.append(ProblemConsole.errorNum == 1 ? Messages.getString("ImportMessages.Error") : Messages.getString("ImportMessages.Errors"));
		messageBuffer.append(ProblemConsole.warningNum);
		messageBuffer.append(" ");
		messageBuffer.append(ProblemConsole.warningNum == 1 ? Messages.getString("ImportMessages.Warning") : Messages.getString("ImportMessages.Warnings"));
		ProblemConsole.printMessage(ProblemConsole.typeInfo, messageBuffer.toString(), null, 0);
		
		// reset error number & warning number
		ProblemConsole.errorNum = 0;
		ProblemConsole.warningNum = 0;
	}

	/**
	 * Output cancel information for import tool
	 */
	public static void printCancelMessage()
	{
		ProblemConsole.printMessage(ProblemConsole.typeInfo, Messages.getString("ImportMessages.ImportStarting") + Messages.getString("ImportMessages.ImportCancel"), null, 0);
	}

	/**
	 * Print an information into console Hyper Link also will be created for message
	 * 
	 * @param errorType
	 *            Error type(Error, Warning, or plain)
	 * @param message
	 *            Information string to be printed out
	 * @param fileWithError
	 *            The file when the Information happened
	 * @param hyperAffectLine
	 *            The line that affect generated from
	 */
	public static void printMessage(int errorType, String message, File fileWithError, int hyperAffectLine)
	{
		// Until openConsole succeeds, every message is dropped, as are empty ones.
		if(null == ProblemConsole.consoleStream || Tools.isEmpty(message))
		{
			return;
		}

		// The first message after a reset clears the console, so offsets counted in addHyperLink
		// start from zero.
		if(ProblemConsole.start < 0)
		{
			// clear console screen
			console.clearConsole();
			ProblemConsole.start = 0;
		}
		int end = 0;
		int len = 0;
		if(null != fileWithError)
		{
			// The link starts just after "(". E.g. "Bad value" (9 chars), file "a.bcd", line 12
			// gives "Bad value(a.bcd:12)", start 10, length 8.
			end = message.length() + 1;
			String mess = fileWithError.getName() + ":" + hyperAffectLine;
			len = mess.length();
			message += "(" + mess + ")";
		}

		consoleStream.println(message);
		// Add message into error list. the parameter start & length are not
		// locate
		// hyper link here. Place it temporarily.
		ProblemConsole.errList.add(new HyperLinkData(message, end, len, fileWithError, hyperAffectLine));
		if(ProblemConsole.typeError == errorType)
		{
			ProblemConsole.errorNum++;
		}
		if(ProblemConsole.typeWarning == errorType)
		{
			ProblemConsole.warningNum++;
		}
	}

	/**
	 * Add hyper link to information
	 */
	public static void addHyperLink()
	{

		try
		{
			// wait briefly before adding the links
			Thread.sleep(200);
			// For each hyper link data, add hyper link to it
			for(HyperLinkData data : ProblemConsole.errList)
			{
				// Get message length
				int len = data.getMessage().length();
				if(data.getFile() != null)
				{
					try
					{
						console.addHyperlink(data, ProblemConsole.start + data.getStart(), data.getLength());
					}
					catch(Exception e)
					{
						// a link that cannot be added is skipped; the offset still advances below
					}
				}
				// Add message length and line break to next line position
				ProblemConsole.start += (len + 1);
			}
		}
		catch(Exception e)
		{
			// ignored
		}
		finally
		{
			// Cleared even when adding a link fails, so links are never added twice for the same
			// messages.
			ProblemConsole.errList.clear();
		}
	}

	/**
	 * Reset the console status
	 */
	public static void clear()
	{
		// Setting -1 makes the next printMessage clear the console.
		ProblemConsole.start = -1;
		ProblemConsole.errorNum = 0;
		ProblemConsole.warningNum = 0;
		ProblemConsole.errList.clear();
	}

	/**
	 * Initial current console, if console is not exist, a new one will be created
	 */
	public static void openConsole()
	{
		if(console == null)
		{
			try
			{
				IConsole[] defautConsoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles();
				IConsole defaultCons = null;
				for(IConsole c : defautConsoles)
				{
					// An existing console with this name is reused, so repeated imports write to
					// one console.
					if(c.getName().equals(Messages.getString("ImportMessages.ProblemOccur")))
					{
						defaultCons = c;
						break;
					}
				}
				MessageConsole myConsole;
				if(defaultCons != null)
				{
					myConsole = (MessageConsole)defaultCons;
				}
				else
				{
					myConsole = new MessageConsole(Messages.getString("ImportMessages.ProblemOccur"), null);
					ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { myConsole });
				}
				console = myConsole;
			}
			catch(Exception e)
			{
				// Returning here leaves console and stream null, so printMessage drops all output.
				return;
			}
		}
		if(consoleStream == null)
		{
			consoleStream = console.newMessageStream();
		}

		// sync method of display to display console into UI
		Display.getDefault().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				ProblemConsole.consoleStream.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				ConsolePlugin.getDefault().getConsoleManager().showConsoleView(ProblemConsole.console);
			}
		});
	}
}
