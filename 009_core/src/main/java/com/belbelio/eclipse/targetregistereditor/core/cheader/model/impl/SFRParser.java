/*
 * Parses a C header whose "//" comments carry angle-bracket tags into three kinds of element:
 * peripherals (<g>…</g>), registers with bit fields (<h>…</h> holding <o.N>, <i>, enumeration and
 * access tags) and peripheral groups (<b>…</b> listing <m> names); it also records lines tagged
 * <hide>. The constructor runs the whole parse. doParse scans the top level and hands each opening
 * tag to parsePer, parseReg or parsePerGroup, which keep reading the same reader up to their
 * closing tag. Because of this, lineNum and line are shared state that reflect the last line
 * consumed. After parsing, bit fields and distinct enumerations get sequential names, and callers
 * query the lists by line range. Failures become warnings naming the current line.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class SFRParser {

	
	/**
	 * Tag kinds returned by getType and carried by each Token; typeOther means a comment without a
	 * recognised leading tag, and typeNotSFR means a line without "//".
	 */
	private static final int typeNotSFR=-1, typeG_start=0, typeG_end=1, 
	                         typeH_start=2, typeH_end=3, typeI=4, typeO=5, 
	                         typeEnum=6, typeAccess=7, typeHide=8, 
	                         typeB_start=9, typeB_end=10, typeM=11, typeOther=12;
	
	/**
	 * Prefixes for the sequential names given by setDataName, e.g. B_0, B_1 and E_0.
	 */
	private static final String 
	                      bPrefix="B_", ePrefix="E_";
	
	private ArrayList<SFRRegister> regList;
	private ArrayList<SFRPeripheral> perList;
	private ArrayList<SFRPerGroup>perGroupList;
	/**
	 * Every bit field made by parseBitField, in file order, kept so setDataName can number them.
	 */
	private ArrayList<BitFieldData> bitList;
	/**
	 * Distinct enumerations; getEnum reuses an equal entry instead of adding a duplicate.
	 */
	private ArrayList<EnumerationData> enumList;
	/**
	 * 1-based numbers of the lines whose comment starts with <hide>, read by isHide.
	 */
	private ArrayList<Integer> hideList;

	/**
	 * 1-based number of the last line read. Every parse method increments it because they share
	 * one reader.
	 */
	private int lineNum = 0;
	/**
	 * Last line read, quoted in warnings; null once the end of the file is reached.
	 */
	private String line;
	
	private IErrorReport report;
	private File hFile;
	
	/**
	 * Parsing must finish before setDataName so the names cover every collected bit field and
	 * enumeration.
	 */
	protected SFRParser(IErrorReport report, File hFile) throws Exception{
		perList = new ArrayList<SFRPeripheral>();
		regList = new ArrayList<SFRRegister>();
		bitList = new ArrayList<BitFieldData>();
		enumList = new ArrayList<EnumerationData>();
		hideList = new ArrayList<Integer>();
		perGroupList = new ArrayList<SFRPerGroup>();
		
		this.report = report;
		this.hFile  = hFile;
		doParse(hFile);
		setDataName();
	}
	
	private void doParse(File hFile){
		BufferedReader reader = null;
		try{
			reader = new BufferedReader( new FileReader(hFile));
			int type = typeNotSFR;
			while( true ){
				line = reader.readLine();
				if( line == null){
					break;
				}
				lineNum++;
				// Only the text after the first "//" is classified, and a tag must start that text
				// to count.
				int idx = line.indexOf( "//" );
				if (idx < 0){
					type = typeNotSFR;
				}else{
					String text = line.substring( idx+2 );
					type = getType( text );	
				}
				
				// Each block parser consumes lines through its closing tag, so this loop resumes
				// after the block. Other tags at the top level, such as a stray </h> or <i>, are
				// ignored.
				switch( type ){
				case typeG_start:
					parsePer( reader, line );
					break;
				case typeH_start:
					parseReg( reader, line );
					break;
				case typeB_start:
					parsePerGroup(reader, line);
					break;
				case typeHide:
					hideList.add( lineNum );
				default:
					break;
				}
				
			}
			reader.close();
		}catch( Exception e ){
			// An exception ends the whole scan, and whatever was collected so far is kept.
			reportError(line);
		}finally{
			if( reader != null ){
				try{
					reader.close();
				}catch( Exception e ){
				}
			}
		}
	}
	
	/**
	 * Builds "file, line: N insufficient data near '…'" from the current lineNum and trimmed line
	 * rather than from the argument; does nothing when there is no report sink.
	 */
	private void reportError(String message){
		if( report == null){
			return;
		}
		String msg= ""+hFile.getName()+", "+"line: "
	    +lineNum+" insufficient data near "
	    +"'" +(line == null ? "" : line.trim())+ "'" ;
		report.printWarning( msg, hFile, lineNum );
	}
	/**
	 * Reads a peripheral block; "// <g> TIMER0" gives the name "TIMER0". Registers inside go to
	 * regList through parseReg, not into the peripheral, which records only its start and end
	 * lines. The peripheral is added at </g> or at end of file. Any other tag kind (<i>, <o.N>,
	 * <b>, an enumeration) returns without adding it.
	 */
	private void parsePer( BufferedReader reader, String text ){
		try{
			SFRPeripheral per = new SFRPeripheral();
			per.setLinePosition( lineNum );
			
			// Lower-casing lets "<G>" match too, while the name keeps its case.
			int idx =  text.toLowerCase().indexOf("<g>");
			String name = text.substring( idx+"<g>".length() ).trim();
			per.setName( name );
			
			int type = typeNotSFR;
			boolean end = false;
			while( !end ){
				line = reader.readLine();
				if( line != null ){
					lineNum++;
				}else{
					break;
				}
				int pIdx = line.indexOf( "//" );
				
				if (pIdx < 0){
					type = typeNotSFR;
				}else{
					text = line.substring( pIdx+2 );
					type = getType( text );	
				}
				switch( type ){
				case typeG_end:
					end = true;
					break;
				case typeH_start:
					parseReg( reader,line );
					break;
				// A hidden line falls through to the no-op cases, so it does not end the block.
				case typeHide:
					hideList.add( lineNum );
				case typeNotSFR:
				case typeOther:
					break;
				default:
					return;
				}
			}
			per.setEndLine( lineNum );
			perList.add(per);
		}catch( Exception e ){
			reportError(line);
		}
	}
	
	//Register here covers both register and bitfields
	private void parseReg(  BufferedReader reader, String str ){
		// Tokenises each comment line so several tags can share one line: "// <h> CTRL <i>
		// Control" yields an <h> token and an <i> token. Description and enumeration text build up
		// for the current target, which is the register until the first <o.N> and then each bit
		// field in turn. Each <o.N> and the closing </h> flush that text to the target. The
		// register is added at </h> or end of file. A non-blank line without "//", or an
		// unexpected tag such as <g>, <b>, <m> or <hide>, returns without adding it.
		try{
			SFRRegister reg = new SFRRegister();
			reg.setLinePosition( lineNum );
			
			BitFieldData bit = null;
			StringBuffer sbEnum = new StringBuffer();
			StringBuffer sbDes = new StringBuffer();
			
			TokenStream ts = new TokenStream( str );
			Token token = null;
			String text = null;
			
			int type = typeNotSFR;
			boolean end = false;
			while( !end ){
				// When the tokens run out, the next line is read. A commented line becomes a new
				// token stream, which is empty and so skipped if its text has no leading tag. An
				// uncommented line is handled as typeNotSFR below.
				if( ts.hasNext() ){
					token = ts.nextToken();
					type  = token.getType();
					text  = token.getText();
				}else{
					line = reader.readLine();
					if( line != null ){
						lineNum++;
					}else{
						break;
					}
					
					int gIdx = line.indexOf( "//" );
					if (gIdx < 0){
						type = typeNotSFR;
					}else{
						ts = new TokenStream( line );
						continue;
					}
				}
				
				switch( type ){
				case typeH_start:
					int idx =  text.toLowerCase().indexOf("<h>");
					String guiName = text.substring( idx+"<h>".length() ).trim();
					// A second <h> before </h> only overwrites the name.
					reg.setGuiName( guiName );
					break;
				case typeH_end:
					end = true;
					if( bit == null){
						reg.setDescription(sbDes.toString());
					}else{
						bit.setDescription(sbDes.toString());
						bit.setEnumeration(buildEnum(sbEnum.toString()));
					}
					break;
				case typeOther:
					// Plain text outside a tag is skipped.
					continue;
				case typeI:
					parseI( text, sbDes );
					break;
				case typeO:
					if( bit == null ){// register
						reg.setDescription(sbDes.toString());
					}else{
						bit.setDescription(sbDes.toString());
						bit.setEnumeration(buildEnum(sbEnum.toString()));
					}
					// Reset so that text after the new <o.N> belongs only to the new bit field.
					// Enumeration lines seen before the first <o.N> are discarded here, since a
					// register never receives an enumeration.
					sbEnum.setLength( 0 );
					sbDes.setLength( 0 );
					
					bit = parseBitField( text );
					reg.addBitField(bit);
					break;

				case typeEnum:
					parseEnum( text ,sbEnum );
					break;
				case typeAccess:
					String access = parseAccess( text );
					if( bit == null){
						reg.setAccess( access );
					}else{
						bit.setAccess(access);
					}
					break;
				case typeNotSFR:
					// Blank lines are allowed inside a block; line is the last line read, not the
					// token text.
					if( line.trim().length() == 0 ){ // extra line, may exists in blank
						continue;
					}
				default:
					return;
				}
			}		
			// The end line is the one holding </h>, or the last line at end of file.
			reg.setEndLine( lineNum );
			regList.add(reg);
		}catch( Exception e ){
			reportError(line);
		}
	}
	
	/**
	 * Uses the same token loop as parseReg, for a group. <b> names the group, and each <m> looks
	 * up a peripheral by exact name among those already parsed. A group can therefore list only
	 * peripherals defined earlier in the file, and unknown names are dropped. The group is added
	 * only at </b>; end of file or an unexpected tag discards it.
	 */
	private void parsePerGroup( BufferedReader reader, String str ){
		try{
			SFRPerGroup perGroup = null;
			ArrayList<SFRPeripheral> itemList = new ArrayList<SFRPeripheral>();
			
			
			TokenStream ts = new TokenStream( str );
			Token token = null;
			String text = null;
			
			int type = typeNotSFR;
			boolean end = false;
			while( !end ){
				if( ts.hasNext() ){
					token = ts.nextToken();
					type  = token.getType();
					text  = token.getText();
				}else{
					line = reader.readLine();
					if( line != null ){
						lineNum++;
					}else{
						break;
					}
					
					int gIdx = line.indexOf( "//" );
					if (gIdx < 0){
						type = typeNotSFR;
					}else{
						ts = new TokenStream( line );
						continue;
					}
				}
				
				switch( type ){
				case typeB_start:
					int idxB =  text.toLowerCase().indexOf("<b>");
					String groupName = text.substring( idxB+"<b>".length() ).trim();
					// A repeated <b> starts a new group object, replacing the name but keeping the
					// items already collected.
					perGroup = new SFRPerGroup();
					perGroup.setName(groupName);
					perGroup.setLinePosition(lineNum);
					break;
				case typeB_end:
					end = true;
					if( perGroup != null){
						for(SFRPeripheral pg: itemList){
							perGroup.addChild(pg);
						}
						perGroup.setEndLine(lineNum);
						perGroupList.add(perGroup);
					}
					break;
				case typeOther:
					continue;
				case typeM: //Name of Peripheral
					int idxM =  text.toLowerCase().indexOf("<m>");
					String sItem = text.substring( idxM+"<m>".length() ).trim();
					SFRPeripheral item = getGroupItem( sItem );
					if( item != null){
						itemList.add(item);
					}
					break;
				case typeNotSFR:
					if( line.trim().length() == 0 ){ // extra line, may exists in blank
						continue;
					}
				default:
					return;
				}
			}		
		}catch( Exception e ){
			reportError(line);
		}
	}
	
	/**
	 * Returns the first peripheral whose name equals sItem case-sensitively, or null.
	 */
	private SFRPeripheral getGroupItem( String sItem){
		for( SFRPeripheral per : perList ){
			if( sItem.equals(per.getName())){
				return per;
			}
		}
		return null;
	}
	
	/**
	 * Turns "<o.4..7> Mode" into low bit "4", high bit "7" and GUI name "Mode"; "<o.3> Enable"
	 * gives "3" for both ends. Bit numbers stay as strings.
	 */
	private BitFieldData parseBitField( String str ){
		try{
			BitFieldData bit = DataFactory.createBitFieldData();
			int idxStart = str.toLowerCase().indexOf("<o.") + "<o.".length();
			int idxEnd = str.indexOf(">");
			if( idxEnd < idxStart ){
				return null;
			}
			String bitNum = str.substring( idxStart, idxEnd ).trim();
			int bitIdx = bitNum.indexOf("..");
			if( bitIdx < 0 ){
				bit.setLowBit(bitNum);
				bit.setHighBit(bitNum);
			}else{
				String sLow = bitNum.substring(0, bitIdx);
				String sHigh = bitNum.substring(bitIdx + 2);
				// Reversed ranges are swapped by decoded value: "0x10..4" compares 16 > 4 and
				// yields low "4", high "0x10". An end that cannot be decoded counts as 0.
				if( getLongValue(sLow) > getLongValue(sHigh)){
					String temp = sLow;
					sLow = sHigh;
					sHigh = temp;
				}
					
				bit.setLowBit(sLow);
				bit.setHighBit(sHigh);
			}
			String guiName = str.substring( idxEnd + ">".length() ).trim();
			bit.setGUIName(guiName);	
			bitList.add(bit);		
			return bit;
		}catch( Exception e){
			reportError(line);
			return null;
		}
	}
	
	/**
	 * For "<1=> Enabled" this appends "Enabled", with commas turned into periods because the
	 * buffer is comma-separated; for a range tag such as "<0-3>" it appends the tag itself.
	 */
	private void parseEnum(String line, StringBuffer sb ){
		try{
			int idx = line.toLowerCase().indexOf( "=>" );
			if( idx >= 0 ){
				String value = line.substring( idx+"=>".length() ).trim();
				appendEnumValue(value.replace(",", "."), sb);
			}else{
				int start = line.indexOf( "<" );
				int end   = line.indexOf( ">" );
				if( end > start ){
					parseRangeEnum( line.substring( start, end +1).trim(), sb );
				}
			}
		}catch( Exception e ){
			reportError(line);
		}
	}
	
	private void parseRangeEnum( String range, StringBuffer sb ){
		try{
			appendEnumValue(range, sb);
		}catch( Exception e ){
			reportError(line);
		}
	}
	
	private void appendEnumValue( String value, StringBuffer sb ){
		if( sb.length() > 0 ){
			sb.append( "," );
		}
		sb.append( value );
	}
	
	/**
	 * Blank text yields no enumeration. Otherwise an equal existing enumeration is reused, so bit
	 * fields with identical value lists share one object.
	 */
	private EnumerationData buildEnum( String string ){
		if( Tools.isEmpty (string) ){
			return null;
		}
		EnumerationData em = DataFactory.createEnumerationData();
		em.setValue( string );
		em = getEnum( em );
		return em;
	}
	
	/**
	 * "<i> Counts up" adds "Counts up", and several <i> lines are joined with newlines.
	 */
	private void parseI( String line, StringBuffer sb ){
		int idx = line.toLowerCase().indexOf( "<i>" );
		String value = line.substring( idx+"<i>".length() ).trim();
		if( sb.length() > 0 ){
			sb.append( "\n" );
		}
		sb.append( value );
	}
	
	/**
	 * "<rw>" contains neither "<r>" nor "<w>", so the order of checks cannot misclassify it; null
	 * when no access tag is present.
	 */
	private String parseAccess( String line ){
		line = line.toLowerCase();
		if( line.indexOf( "<r>" ) >= 0 ){
			return "Read Only";
		}
		
		if( line.indexOf( "<w>" ) >=0 ){
			return "Write Only";
		}
		
		if( line.indexOf( "<rw>" ) >= 0 ){
			return "Read Write";
		}
		return null;
	}
	
	private EnumerationData getEnum( EnumerationData em ){
		for( EnumerationData e : enumList ){
			if( e.equalsTo(em) ){
				return e;
			}
		}
		enumList.add(em);
		return em;
	}
	
	/**
	 * The first tag must begin the trimmed, lower-cased text: "<G> Timer" gives typeG_start and
	 * "Note <i>" gives typeOther. Only the part up to the first ">" is compared.
	 */
	private int getType( String line ){
		line = line.toLowerCase().trim();
		int start = line.indexOf( "<" );
		int end   = line.indexOf( ">" );
		if( !( start == 0 && end >= start ) ){
			return typeOther;
		}
		
		String sType = line.substring( start, end+1 );
		if( sType.equals( "<g>" )){
			return typeG_start;
		}else if( sType.equals("<h>" )){
			return typeH_start;
		}else if( sType.equals("<hide>")){
			return typeHide;
		}else if( sType.equals( "<i>")){
			return typeI;
		}else if( sType.contains("<o.") ){
			return typeO;
		}else if( sType.equals( "</h>" )){
			return typeH_end;
		}else if( sType.equals( "</g>" )){
			return typeG_end;
		}else if( sType.equals( "<b>" )){
			return typeB_start;
		}else if( sType.equals( "<m>" )){
			return typeM;
		}else if( sType.equals( "</b>" )){
			return typeB_end;
		}else if( sType.equals( "<r>" ) 
		       || sType.equals( "<w>" ) 
		       || sType.equals( "<rw>" ) ){
			return typeAccess;
		}else if( sType.contains( "-") || sType.contains( "=" )){
			if( checkNum( sType,start ) ){
				return typeEnum;
			}
		}
		
		return typeOther;		
	}
	
	/**
	 * "=" is searched before "-", so "<-1=>" tests "-1", which decodes as a number. start is
	 * always 0 here, so the text between "<" and the separator is tested.
	 */
	private boolean checkNum( String sType, int start ){
		int index = -1;
		if( sType.contains("=")){
			index = sType.indexOf("=");
		}else if( sType.contains("-") ){
			index = sType.indexOf("-");
		}
		
		if( index != -1 ){
			return Tools.isNumber( sType.substring(start+1, index).trim() );
		}
		return false;
	}
	
	private void setDataName(){
		int num = 0;
		for( BitFieldData bt : bitList ){
			bt.setName( bPrefix + num++ );
		}
		num = 0;
		for( EnumerationData em : enumList ){
			em.setName( ePrefix + num++ );
		}
	}
	
	/**
	 * Long.decode accepts forms such as "12", "0x1F" and "010"; anything else becomes 0.
	 */
	private long getLongValue( String s) throws Exception{
		try{
			return Long.decode( s );
		}catch( Exception e){
			
		}
		return 0L;
	}
	
	
	
	protected int getLineCount(){
		return lineNum;
	}
	
	protected SFRRegister getSFRRegister( int firstLine, int lastLine ){
		for( int i=0; i<regList.size(); i++ ){
			SFRRegister sr = regList.get(i);
			int start = sr.getLinePosition();
			int end   = sr.getEndLine();
			if( start >= firstLine && end < lastLine ){
				return regList.remove(i);
			}else if ( start >= lastLine ){
				return null;
			}
		}
		return null;
	}
	
	
	protected SFRRegister[] getSFRRegister(){
		return regList.toArray( new SFRRegister[0] );
	}
	
	protected SFRPerGroup[] getPerGroup(){
		return perGroupList.toArray( new SFRPerGroup[0]);
	}
	
	protected SFRPeripheral[] getSFRPeripheral(){
		return perList.toArray( new SFRPeripheral[0] );
	}
	
	/**
	 * True if any <hide> line falls in [startLine, endLine); endLine itself is excluded.
	 */
	protected boolean isHide( int startLine, int endLine ){
		for( int i=startLine; i<endLine; i++ ){
			if( hideList.contains(i) ){
				return true;
			}
		}
		return false;
	}
	
	private class TokenStream{
		private ArrayList<Token> list;
		
		private int index ;
		
		TokenStream( String line ){
			list = new ArrayList<Token>();
			index = 0;
			line = line.substring( line.indexOf("//") + 2 );
			constructTokens(line);
		}
		
		/**
		 * " <h> CTRL <i> Control" gives ("<h> CTRL ", typeH_start) and ("<i> Control", typeI), and
		 * the blank text before the first tag is dropped. Text that does not start with a tag
		 * gives no tokens.
		 */
		private void constructTokens(String line) {	
			if( getType( line ) == typeOther ){
				return;
			}
			
			int type = typeOther;
			String prefix = "";
			while (true) {
				int start = line.indexOf("<");
				int end = line.indexOf(">");
				// Splitting stops at the first point without a complete "<…>" pair, and the rest
				// stays in the last token.
				if (start < 0 || end <= start) {
					break;
				}

				String text = prefix + line.substring(0, start);
				if (!Tools.isEmpty(text)) {
					list.add(new Token(text, type));
				}

				prefix = line.substring(start, end + 1);
				type = getType(prefix);
				line = line.substring(end + 1);
			}
			list.add(new Token(prefix+line, type));
		}
		
		boolean hasNext(){
			if( index < list.size()){
				return true;
			}else{
				return false;
			}
		}
		
		Token nextToken(){
			return list.get(index++);
		}
	}
	
	/**
	 * Immutable pair of a token's text and its tag kind.
	 */
	private static class Token{
		private String text;
		private int type;
		
		Token( String text, int type ){
			this.text = text;
			this.type = type;
		}
		
		String getText(){
			return text;
		}
		
		int getType(){
			return type;
		}
	}
	
}
