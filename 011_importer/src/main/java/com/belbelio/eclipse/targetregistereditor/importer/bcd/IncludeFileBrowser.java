/*
 * Reads a BCD file once at construction and maps each [key=name] section to the first
 * boardChip_name= value found inside it, or to null when there is none. getUnresolved lists
 * referenced names that have no section of their own, and contains tests whether a section exists.
 */
package com.belbelio.eclipse.targetregistereditor.importer.bcd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IncludeFileBrowser {
	private HashMap<String, String> boardMap = new HashMap<String, String>();

	public IncludeFileBrowser(File bcdFile) throws IOException {
		findInherits(bcdFile);
	}

	private void findInherits(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		String prefix = "boardChip_name=";
		String currentBoardName = null, incBoardName;
		int index;
		try {
		while((line=reader.readLine()) != null) {
			// A header is a bracketed key=value with no spaces, e.g. "[board=A]", which yields
			// "A"; storing null marks the section as present.
			if (line.matches("\\[(\\S+)=(\\S+)\\]\\s*")) {
				currentBoardName = line.substring(line.indexOf('=') + 1, line.indexOf(']'));
				boardMap.put(currentBoardName, null);
				continue;
			}

			if (currentBoardName == null) continue;
			// Only the first reference in each section is kept.
			if (boardMap.get(currentBoardName) != null) continue;
			if (!line.contains(prefix)) continue;

			line = line.trim();
			index = line.indexOf(prefix);
			// The name is everything after the prefix, e.g. "boardChip_name=B" gives "B".
			incBoardName = line.substring(index + prefix.length());
			boardMap.put(currentBoardName, incBoardName);
		}
		} finally {
			reader.close();
		}
	}

	/**
	 * Each missing name is listed once; the method returns null rather than an empty array when
	 * nothing is missing.
	 */
	public String[] getUnresolved(){
		List<String> list=new ArrayList<String>();
		for(String name: boardMap.values()){
			if(name != null && !boardMap.containsKey(name)){
				if(!list.contains(name))
					list.add(name);
			}
		}
		if(list.size()>0){
			return list.toArray(new String[0]);
		}else{
			return null;
		}
	}

	public boolean contains(String boardName){
		return boardMap.containsKey(boardName);
	}
}
