/*
 * Keeps one shared registry of parsed includes and of symbol values keyed by file name, then key.
 * parser runs a CParser over an include only once, listing it in incFList. getValue looks a key up
 * in a file's own symbols and, when it is absent, walks the file's includes recursively. The
 * result and the visited set live in fields, so one lookup must finish before another starts.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CParserManager {

	/**
	 * Single instance returned by getDefault; all state below is shared through it.
	 */
	private static final CParserManager cm = new CParserManager();
	private HashMap<String, HashMap<String, Object>> symbols = new HashMap<String, HashMap<String, Object>>();
	private ArrayList<ICInclude> incFList = new ArrayList<ICInclude>();
	private Object value;
	private HashSet<String> visitedIncludes = new HashSet<String>();
	
	private CParserManager() {
		
	}
	
	static CParserManager getDefault() {
		return cm;
	}
	
	/**
	 * Includes already in incFList (matched by equals) are skipped. The file's resource is renewed
	 * before parsing; if CParser throws, the method returns without setting contents, and the
	 * include stays listed.
	 */
	public void parser(ICInclude include, IErrorReport reporter, File file, File path) {
		if(!incFList.contains(include)) {
			incFList.add(include);
			ModelFactory.createResouce(file, true);
			CParser dataSource = null;
			try {
				dataSource = new CParser(reporter, file, path);
				dataSource.compilationUnit();
				include.setContents(dataSource.getContents());
			} catch (Exception e) {
				return;
			}
		}

	}
	
	/**
	 * An empty key or null value is ignored. The per-name map is created on first use, and a
	 * repeated key overwrites.
	 */
	public void setValue(String name, String key, Object value) {
		if(Tools.isEmpty(key) || value == null)
			return;
		if(!symbols.containsKey(name)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(key, value);
			symbols.put(name, map);
		} else {
			HashMap<String, Object> map = symbols.get(name);
			map.put(key, value);
		}

	}
	
	/**
	 * A hit in the file's own map returns at once; otherwise value is reset to null, so a search
	 * that finds nothing returns null.
	 */
	public Object getValue(File file, String key) {
		String name = file.getName();
		
		if(symbols.containsKey(name)) {
			HashMap<String, Object> map = symbols.get(name);
			if(map.containsKey(key)) {
				this.value = symbols.get(name).get(key);
				return this.value;
			}
		} 
		this.value = null;
		// Cleared for each lookup so each include name is descended into at most once, which also
		// stops cycles.
		visitedIncludes.clear();
		return getVlaueFromIncludeFile(file, key);
	}
	
	// Searches the symbols of the included files, descending into nested includes
	private Object getVlaueFromIncludeFile(File file, String key) {
		IResource resource = ModelFactory.createResouce(file, false);
		ICElement[] cElement = resource.getElements(ElementType.Include);
		for (ICElement ice : cElement) {
			ICInclude include = (ICInclude) ice;
			String name = "." + include.getName();
			if(symbols.containsKey(name)) {
				HashMap<String, Object> map = symbols.get(name);
				if(map.containsKey(key)) {
					this.value = symbols.get(name).get(key);
					break;
				} else if(visitedIncludes.add(name)) {
					getVlaueFromIncludeFile(include.getKeyFile(), key);
				}
			} 
		}
		return this.value;
	}
	
	public void clearMap() {
		symbols.clear();
		incFList.clear();
	}
	
	/**
	 * Matches by include name, unlike the equals check in parser.
	 */
	public boolean isParsered(String name) {
		for (ICInclude inc : incFList) {
			if(name.equals(inc.getName()))
				return true;
		}
		return false;

	}

	public ICInclude getParseredCInclude(String name) {
		for (ICInclude inc : incFList) {
			if(name.equals(inc.getName()))
				return inc;
		}
		return null;
	}

}
