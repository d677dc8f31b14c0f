package com.belbelio.eclipse.cdt.asmeditor.textHover;

import com.belbelio.eclipse.cdt.asmeditor.Activator;
import com.belbelio.eclipse.cdt.asmeditor.doc.AsmDocView;
import com.belbelio.eclipse.cdt.asmlib.model.ARMInstructionSet;
import com.belbelio.eclipse.cdt.asmlib.rules.LineTokenizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IInformationControlCreatorExtension;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 *
 * Text hover to show documentation for instructions
 */
public class MnemonicHelpHover extends DefaultTextHover  implements ITextHoverExtension  {

	private static final String INSTRUCTIONS_XML = "instructions.xml";
	/**
	 * Filled once, on first use, by getItemTermToFileMap. Keys are index-term text from the XML.
	 * Instruction lookups upper-case the source token, so only upper-case keys can match them.
	 */
	private static Map<String, InstructionHoverDetails> indexTermToFileMap;
	private static final String DOCS_DIR="com.belbelio.asmviewer.doc";
    private ISourceViewer viewer;
    /**
     * Result of the last hover. The F3 listener reads it to choose which doc section to open.
     */
    private InstructionHoverDetails details;

	private static void initFileMappings(File file) throws FileNotFoundException {
		// The map is assigned before parsing, so getItemTermToFileMap will not attempt another
		// load after this call starts.
		indexTermToFileMap = new HashMap<String, InstructionHoverDetails>();

		InputStream stream = new FileInputStream(file);

		Document doc;
		try {
			doc = getDocument(stream,false);
		} finally {
			try {
				stream.close();
			} catch (IOException ignored) {
			}
		}
		if(doc==null) return; //parse errors leave the map empty
		NodeList children = doc.getChildNodes();
		Node chapter = children.item(1); //should be HEADER and CHAPTER
		initInstructionMapping(chapter);
	}
	private static void initInstructionMapping(Node chapter){
		  NodeList sects = chapter.getChildNodes();
		  for(int i=0;i<sects.getLength();i++){
			  Node sect= sects.item(i);
			  // Text nodes have no attributes, and sections without children hold no index terms,
			  // so both are skipped.
			  if(!sect.hasAttributes() ) continue;
			  if(!sect.hasChildNodes()) continue;

			 //check the attributes
			  NamedNodeMap atts = sect.getAttributes();
			  // Every section with attributes must carry an id. Its value becomes the doc ID that
			  // F3 opens.
			  String idString = atts.getNamedItem("id").getTextContent();

			  //go through all the index terms
			  NodeList children2 = sect.getChildNodes();
			  for(int j=0;j<children2.getLength();j++){
				  Node  node=  children2.item(j);
				  String mnemonic;
				  if(node.getNodeName().equals("indexterm")){ //ignore other tags such as tbody
					  // The index term's first child holds the comma-separated mnemonic list.
					  // Empty terms add nothing.
					  mnemonic = node.getFirstChild().getTextContent(); //should be a string type
					  if(mnemonic==null || mnemonic.equals("")) continue;
					  addContentsIdToMap(indexTermToFileMap,idString,mnemonic);
				  }else if(node.getNodeName().equals("#text")){ continue;
				  }
			  }
		  }
	}

	/**
	 * Adds an entry to the map for every instruction listed in an index term.
	 * @param instrToDoc the map to fill
	 * @param idString the ID of the doc section
	 * @param mnemonic the comma separated index term text
	 */
	private static void addContentsIdToMap(Map<String, InstructionHoverDetails> instrToDoc,
			String idString, String mnemonic) {

			// e.g. "LDR, LDRB,STR" splits into LDR, LDRB and STR.
			String instrArr[]=mnemonic.split(",(\\s)*"); //each instruction i seperates by a comma and 0 or more spaces
			for(String inst : instrArr){

				//Instructions some times say: LDR Thumb-2 instruction, we want to match LDR
				String thumbSuffix="Thumb-2 instruction";
				String pseudoSuffix="ARM pseudo-instruction";
				if(inst.endsWith(thumbSuffix)){
					inst=inst.substring(0, inst.length() - thumbSuffix.length()).trim();
				}else if(inst.endsWith(pseudoSuffix)){
					inst=inst.substring(0, inst.length() - pseudoSuffix.length()).trim();
				}

				InstructionHoverDetails details=new InstructionHoverDetails(idString,inst);
				// A mnemonic listed in several sections keeps only the id of the last one parsed.
				instrToDoc.put(inst,details);

			}

	}

	  private static Document getDocument(InputStream input, boolean validating) {
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    factory.setValidating(validating);
		    try {
		      // Set before the builder is created, so entity references in the file are not
		      // resolved from outside it.
		      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		      DocumentBuilder docBuilder = factory.newDocumentBuilder();
		      return docBuilder.parse(input);

		    } catch (SAXException e) {
		    	e.printStackTrace();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    } catch (ParserConfigurationException e) {
		    	e.printStackTrace();
		    }
		    // Any parse or configuration error is printed and gives null.
		    return null;
		  }

	public MnemonicHelpHover(ISourceViewer editor) {
		super(editor);
		viewer=editor;
	}

	@Override
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		// Zero-length region at the cursor. getLineDetails works out which token is under the
		// offset.
		return new Region(offset,0);
	}

	@Override
	public String getHoverInfo(ITextViewer textViewer, IRegion region) {
		if(getItemTermToFileMap()==null){ //dont show any help is finding file fails
			details=null;
			return null;
		}

		int cursorOffset = region.getOffset();

		try {

			// A deprecated instruction arrives as an exception. details then points at the current
			// form's docs, so F3 opens those while the hover names the deprecated one.
			details = getLineDetails(textViewer, cursorOffset);
		} catch (DepercatedInstruction e) {
			details=e.getModernDetails();
			return getDeprecatedHoverHTML(e.getOrginal());

		}

		return details==null ? null : details.toHTMLString();
	}



	/**
	 * Show the instruction's current version and doc information for current version
	 *
	 * @param mnemonic the deprecated version
	 */
	private String getDeprecatedHoverHTML(String mnemonic) {

		StringBuilder result = new StringBuilder();
		// The deprecated spelling shown is rebuilt from the current version, not taken from the
		// source text.
		String modernVersion = ARMInstructionSet.getCurrentVersion(mnemonic);

		result.append("<HTML>");
		result.append("<HEAD>");
		result.append("</HEAD>");
		result.append("<BODY>");

		result.append("<p>");
		result.append("<B>"+ ARMInstructionSet.getDeprecatedVersion(modernVersion).toUpperCase() +"</B> "
				+ Messages.getString("MnemonicHelpHover.IsDeprecated")); //$NON-NLS-1$
		result.append(Messages.getString("MnemonicHelpHover.Use")+" <B>" +modernVersion.toUpperCase() +"</B>."); //$NON-NLS-1$
		result.append("</p>");
		result.append("<p>");
		result.append(Messages.getString("MnemonicHelpHover.F3ForHelp")); //$NON-NLS-1$
		result.append("<B>");
		result.append(modernVersion.toUpperCase());
		result.append("</B>");
		result.append(".");
		result.append("</p>");


		result.append("</BODY>");
		result.append("</HTML>");

		return result.toString();

	}

	/**
	 * @param textViewer the Text viewer we are looking for detail at
	 * @param offset the current offset in the text viewer
	 * @return details for the line in text viewer we pointing at (null if not found)
	 * @throws DepercatedInstruction if pointing at an actual instruction that is deprecated
	 */
	public static InstructionHoverDetails getLineDetails(ITextViewer textViewer,
			int offset) throws DepercatedInstruction {
		InstructionHoverDetails details=null;
			IDocument doc = textViewer.getDocument();
			try {

				int lineNumber = doc.getLineOfOffset(offset);
				int lineLength = doc.getLineLength(lineNumber);
				int lineOffset= doc.getLineOffset(lineNumber);
				String line = doc.get(lineOffset, lineLength);
				List<String> tokens = LineTokenizer.tokeniseLine(line);

				int tokenIndex;
				// e.g. " LDR r0" starts with whitespace, giving index 1. "loop LDR r0" has a label
				// then whitespace, giving index 2. Any other layout gives no help.
				if(tokens.size() >1 && LineTokenizer.isTokenWhitespace(tokens.get(0))){ //case: line starts with space followed by directive or instruction
					tokenIndex=1;
				}else if(tokens.size() >2 && LineTokenizer.isTokenWhitespace(tokens.get(1))){ //case: we have a label, space, then directive or instruction
					tokenIndex=2;
				}else{ //case: no instruction or directive found
					tokenIndex=-1;
				}

				if(tokenIndex>0){ //if there a token i.e. if the line has an instruction or directive

					String token = tokens.get(tokenIndex); //initially, could be instr or directive, may be expanded to more tokens (directive of multiple words)
					int tokenStart = lineOffset; //start of the token (we will need to know which token the cursor is over)
					// e.g. line offset 100 with tokens "loop" and " " before it gives a start of
					// 105.
					for(int i=0;i<tokenIndex;i++) tokenStart+= tokens.get(i).length();

					if( ARMInstructionSet.isValidInstruction(token)){

						// The upper bound is inclusive, so a cursor just after the last character
						// still counts.
						if(offset >= tokenStart && offset <= tokenStart + token.length() ){ //do we have hover over this token?
							// Prefix match, e.g. "ldreq" upper-cases to LDREQ and finds key LDR
							// when no longer key prefixes it.
							details = getLongestMatching(token);
						}//else hovering over white space before instruction .So we stick with instruction null
					} else if(ARMInstructionSet.isDeprecatedInstruction(token)){

						//show documentation for present version
						String modernVersion = ARMInstructionSet.getCurrentVersion(token);

						//the modern version can be more than one token, so we cant just cross reference 1 token
						InstructionHoverDetails modernDetails = getLongestMatching(modernVersion);
						throw new DepercatedInstruction(modernDetails,token,modernVersion);

					}else{ //else the pointer is pointing at a directive (or label or something else)

						// Returns how many tokens from tokenIndex on make up the directive. Values
						// below 1 give no help.
						int tokensToGobble = ARMInstructionSet.isValidDirective(
								tokens.toArray(new String[0]), tokenIndex);
						if(tokensToGobble ==1){
							// Single-token directives are looked up exactly, upper-cased, not by
							// prefix.
							details=getItemTermToFileMap().get(token.toUpperCase());
						}else if(tokensToGobble>1){ //we have a multi token directive to display help on
							StringBuffer canonicalForm=new StringBuffer();
							for(int i=0;i<tokensToGobble;i++){
								String tokenPart = tokens.get(i+tokenIndex);
								if(LineTokenizer.isTokenWhitespace(tokenPart)){
									// Whitespace runs collapse to one space, e.g. tokens "X", "
									// ", "Y" give key "X Y". The key is upper-cased, like the
									// single-token directive lookup.
									canonicalForm.append(' ');
								}else{
									canonicalForm.append(tokenPart);
								}
							}
							details=getItemTermToFileMap().get(canonicalForm.toString().toUpperCase());
						}
					}
				}

			} catch (BadLocationException ignored) {
			} catch (IOException e1) {
			}

		return details;
	}

	/**
	 * Creates the map of index terms to instruction details if not already done so
	 * @return  map of index terms to instruction details
	 */
	private static Map<String,InstructionHoverDetails> getItemTermToFileMap(){
		// Loaded on first call. If the file cannot be located, an empty map is stored so loading
		// is not retried and hovers show nothing.
		if(indexTermToFileMap==null){
			try {

				IPath path = new Path(INSTRUCTIONS_XML);
				File file = getPluginLocalFile(path);

				initFileMappings(file);


			} catch (IOException e1) {
				Activator.log(e1);
				indexTermToFileMap=new HashMap<String, InstructionHoverDetails>();
			}

		}
		return indexTermToFileMap;
	}

	/**
	 * Find the entry in the map which is longest. This is becuase one string can be a substring of a another (eg LDR, LDRB, LDRT)
	 * It's possible  LDRB and LBRT are in the map (but not LDR) so we want to find LDRB or LDRT in this case
	 *
	 * The comparison is done with upper cases. the actual insruction/directive may be lower case,
	 * which we dont care about
	 *
	 * @param token the actual token from the source and not the longet matching
	 * @return the details of the longest matching entry (null if none matches)
	 */
	public static InstructionHoverDetails getLongestMatching(String token ) throws IOException{

		token=token.toUpperCase();
		String longestMatching="";
		if(getItemTermToFileMap().keySet() != null){
			for(String instructionPrefix:getItemTermToFileMap().keySet()){
				if(token.startsWith(instructionPrefix)){
						if(instructionPrefix.length()>longestMatching.length())longestMatching=instructionPrefix;
				}
			}
		}
		// No key is a prefix of the token.
		if(longestMatching.isEmpty()) return null;

		return getItemTermToFileMap().get(longestMatching);

	}

	/**
	 * Returns a File object for a plugin-local file.
	 * @param path the path of the file local to the plugin folder
	 * @return A File object pointing to the plugin-local file
	 * @throws java.io.IOException if the file cannot be located
	 */

	private static File getPluginLocalFile(IPath path) throws IOException {
		URL url = FileLocator.find(Activator.getDefault().getBundle(), path, null);
		if (url == null) throw new IOException("Could not locate " + path);
		// toFileURL extracts the resource to disk when the bundle is packed, so a plain File can
		// open it.
		File f = new File(FileLocator.toFileURL(url).getPath());
		return f;
	}




	@Override
	public IInformationControlCreator getHoverControlCreator() {

		 // canReuse and canReplace both return false. Each hover therefore builds a new control
		 // and registers a new F3 listener.
		 class internalIC implements IInformationControlCreator, IInformationControlCreatorExtension{


			 @SuppressWarnings("deprecation") //the presenter based DefaultInformationControl constructor is deprecated
			public IInformationControl createInformationControl(Shell parent) {
				DefaultInformationControl.IInformationPresenter presenter= new   DefaultInformationControl.IInformationPresenter() { //create a DefaultInformationControl.IInformationPresenter to interpret my information and apply formating


							@Override
							public String updatePresentation(Display display,String hoverInfo,TextPresentation presentation, int maxWidth,int maxHeight) {
									// changeIndex marks where bold starts in the output. Tags are
									// removed, so offsets count visible characters only, e.g. "F3
									// <B>LDR</B>." gives "F3 LDR." with bold at start 3, length 3.
									StringBuilder builder=new StringBuilder(); int changeIndex=0;//apply style to current section of text
									char[] chars = hoverInfo.toCharArray();
									for (int i = 0; i<chars.length; i++) { //foreach char

											char c=chars[i];
											if(c=='<'){ //dont append <  tags
												while(c!='>' && i<chars.length){ i++; c= chars[i]; }//skip tag
												// i is on the closing '>' here, so the last three
												// characters are compared with <b> and the last four
												// with </b>.
												if(i>3){
													String prev = hoverInfo.substring(i-2, i+1);
														if( prev.equalsIgnoreCase("<b>")){
														changeIndex=builder.length();
													}
												}
												if(i>4){
													String prev = hoverInfo.substring(i-3, i+1);
														if( prev.equalsIgnoreCase("</b>")){
															 StyleRange range= new StyleRange();
														        range.fontStyle = SWT.BOLD;
														        range.start = changeIndex;
														        range.length = builder.length() - changeIndex;
														        presentation.addStyleRange(range);
														       }
													}
												continue;
											}

									        builder.append(Character.toString(c));


									    }

									return builder.toString();
							}


					} ;


					DefaultInformationControl infoControl = new DefaultInformationControl(parent, presenter);

					if (viewer instanceof ITextViewerExtension) {
						 ITextViewerExtension viewerExtension = (ITextViewerExtension) viewer;
						 final ITextViewerExtension finalViewerExtension = viewerExtension;
						 // One-shot listener. It removes itself after the first key of any kind,
						 // so F3 works only as the first key pressed after the control is created.
						 VerifyKeyListener keyListener = new VerifyKeyListener() {
							 @Override
							 public void verifyKey(VerifyEvent event) {
								 if (event.keyCode == SWT.F3) { //if the F3 key has been pressed
									IWorkbench workbench = PlatformUI.getWorkbench();
									IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
									try {
										// Uses the details of the most recent hover at the time
										// the key is pressed.
										if(details!=null){

											AsmDocView view = (AsmDocView) window.getActivePage().showView("com.belbelio.eclipse.cdt.asmeditor.AsmDocView");
											view.setDoc(details.getId());
										}
									} catch (PartInitException e1) {
										Activator.log(e1);
									}

								 }
								 finalViewerExtension.removeVerifyKeyListener(this);
							 }
						 };
						 viewerExtension.appendVerifyKeyListener(keyListener);
					}


					return infoControl;
			}
			 @Override
			 public boolean canReplace(IInformationControlCreator creator) {
				 return false;
			 }

			 @Override
			 public boolean canReuse(IInformationControl control) {
				 return false;
			 }
		};
		return new internalIC();

	}


	/**
	 * e.g. id "abc" gives "/com.belbelio.asmviewer.doc/abc".
	 */
	public static String getDocUrl(String docId) {


		StringBuilder hrefBuilder = new StringBuilder(); //this base bundle will be our doc view's name
		hrefBuilder.append("/");
		hrefBuilder.append(DOCS_DIR);
		hrefBuilder.append("/");
		hrefBuilder.append(docId);
		String href = hrefBuilder.toString();
		return href;
	}

	/**
	 * Parses instructions.xml from the working directory. Errors are only printed.
	 */
	public static void main(String args[]) {
		File file = new File(INSTRUCTIONS_XML);
		try {

			initFileMappings(file);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}  catch (Exception e) {

			e.printStackTrace();
		}
	}



}
