/*
 * Reports import progress and problems in a shared Eclipse message console and turns file
 * references into clickable links. openConsole must run first; printMessage then prints lines,
 * counts errors and warnings, and queues HyperLinkData, which addHyperLink later attaches using
 * running text offsets. All state is static, so clear resets it between imports.
 */
package com.belbelio.eclipse.targetregistereditor.importer.share;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ProblemConsole {
	private static MessageConsole console;
	private static MessageConsoleStream consoleStream;
	
	/**
	 * Console offset of the next queued message. -1 means nothing has been printed since clear, so
	 * the next print clears the console first.
	 */
	private static int start=-1;
	private static int errorNum=0;
	private static int warningNum=0;
	
	public static final int typeError=0;
	public static final int typeWarning=1;
	public static final int typeInfo=2;
	
	private static ArrayList<HyperLinkData> errList =new ArrayList <HyperLinkData> ();
	
	public static void printStartMessage(File file) {
		String message =Messages.getString("ImportMessages.ImportStarting")
					  +Messages.getString("ImportMessages.Importing")+" "+ file.getName()+Messages.getString("ImportMessages.ImportEnding");
		printMessage(ProblemConsole.typeInfo,message,null,0);
	}
	
	public static void printEndMessage(File file) {
		StringBuffer sb=new StringBuffer();
		sb.append(Messages.getString("ImportMessages.ImportStarting")+file.getName()+" "
				+Messages.getString("ImportMessages.ImportComplete")+errorNum+" ");
		sb.append(errorNum==1?Messages.getString("ImportMessages.Error"):Messages.getString("ImportMessages.Errors"));
		sb.append(warningNum);
		sb.append(" ");
		sb.append(warningNum==1?Messages.getString("ImportMessages.Warning"):Messages.getString("ImportMessages.Warnings"));
								
		printMessage(ProblemConsole.typeInfo,sb.toString(),null,0);
		// The counters are reset after the summary so the next import starts from zero.
		errorNum=0;
		warningNum=0;	
	}
 	
	public static void printCancelMessage() {
		printMessage(ProblemConsole.typeInfo,
				Messages.getString("ImportMessages.ImportStarting")
				+Messages.getString("ImportMessages.ImportCancel"),null,0);
	}
	
	public static void printMessage(int type ,String message,File file,int line) {
		// Without openConsole, or for a blank message, nothing is printed, counted or queued.
		if (consoleStream!=null && !Tools.isEmpty(message)) { 

			if (start<0) {
				console.clearConsole();
				start = 0;
			}
			// This local shadows the static start and holds the link offset inside this one
			// message.
			int start=0;
			int length=0;
			
			if (file!=null) {
				start = message.length()+1; //fileLink start
				String link=file.getName()+":"+line;
				length=link.length();
				message +="("+link+")";
			}
			consoleStream.println(message);
			
			ProblemConsole.errList.add(new HyperLinkData(message,start,length,file,line));
			
			if (type==typeError) {
				errorNum ++ ;
			}
			if (type==typeWarning) {
				warningNum ++ ;
			}
						
		}
	}
	
	public static void addHyperLink() {
		try {
			Thread.sleep(200); 
			for (HyperLinkData link : errList) {
				// len covers the full printed text, including any '(file:line)' suffix, because
				// the stored message already contains it.
				int len=link.getMessage().length(); 
				if (link.getFile()!=null) { 			
					try {
						console.addHyperlink(link,start+link.getStart(),link.getLength());
					} catch (Exception e) {
					}
				}
				// Advances past this message plus one line break, for linked and unlinked messages
				// alike, so later offsets stay aligned with the printed text.
				start=start+len+1;
			}
		} catch (Exception e) {
		} finally 
		{
			// Queued links are dropped even when attaching fails, so each message is linked at
			// most once.
			errList.clear();
		}
	}

	public static void clear() { 
		start=-1;
		errorNum=0;
		warningNum=0;
		errList.clear();
	}

	public static void openConsole() { 
		if (console == null) { 
			IConsole myConsole;
			try { 
		        IConsole[] defautConsoles = ConsolePlugin.getDefault().getConsoleManager().getConsoles(); //get all consoles 
		        IConsole defaultCons = null;
		        for (IConsole c : defautConsoles) {  
		        	// An existing console with the same localized name is reused instead of adding
		        	// a duplicate.
		        	if (c.getName().equalsIgnoreCase(Messages.getString("ImportMessages.ProblemOccur"))) {
		        		defaultCons=c; 
		        		break;
		        	}
		        }
		        if (defaultCons!=null) { 
		    		myConsole=(MessageConsole)defaultCons;
		        }  else { 
			        myConsole = new MessageConsole(Messages.getString("ImportMessages.ProblemOccur"), null);
			        ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[]{myConsole});
		        }
		        console=(MessageConsole)myConsole;
			} catch (Exception e) { 
				return;
			}
		}
		if (consoleStream==null)
        	consoleStream= console.newMessageStream();

        // The stream color and view changes run synchronously on the UI thread, as SWT requires.
        Display.getDefault().syncExec(new Runnable() {
		    public void run() {
	    		consoleStream.setColor(Display.getDefault().getSystemColor(SWT.COLOR_RED));
				ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
		    }
		});		
	}
}
