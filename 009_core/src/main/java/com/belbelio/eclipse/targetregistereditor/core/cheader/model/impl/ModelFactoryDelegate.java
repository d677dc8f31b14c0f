/*
 * Static factory for model elements. createResource caches one Resource per File in a static map,
 * so repeated calls for the same file share an instance. Every other method returns a new object
 * on each call, typed by its interface.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICEnum;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICExtern;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICFunction;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICHeadParser;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICHeadWriter;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICMacro;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICStruct;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICVariable;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;

import java.io.File;
import java.util.HashMap;

public class ModelFactoryDelegate {
	
	/**
	 * Keyed by File, whose equals compares abstract paths, so two different path strings for one
	 * file get separate entries. Entries are never removed in this class.
	 */
	private static final HashMap<File, Resource> map = new HashMap<File, Resource>();

	/**
	 * A first call for a file creates and stores a new Resource whatever reNew is. Later calls
	 * return the stored one, calling reset first only when reNew is true.
	 */
	public static IResource createResource(File file, boolean reNew) {
		Resource resource = map.get(file);
		if(resource == null) {
			resource = new Resource();
			map.put(file, resource);
		} else {
			if(reNew)
				resource.reset();
		}
		return resource;
	}
	
	public static ICMacro createMacro() {
		return new CMacro();
	}

	public static ICElement createFlag() {
		return new CFlag();
	}
	
	public static ICInclude createInclude() {
		return new CInclude();
	}

	public static ICVariable createVariable() {
		return new CVariable();
	}

	public static ICType createType() {
		return new CType();
	}
	
	public static ICEnum createEnum() {
		return new CEnum();
	}
	
	public static ICExtern createExtern() {
		return new CExtern();
	}
	
	public static ICFunction createFunction() {
		return new CFunction();
	}
	
	public static IBlock createBlock() {
		return new Block();
	}
	
	public static ICStruct createStruct() {
		return new CStruct();
	}
	
	public static IBlock createSFRPeripheral() {
		return new SFRPeripheral();
	}
	
	public static IBlock createSFRperGroup() {
		return new SFRPerGroup();
	}
	
	/**
	 * forceCreate is passed unchanged to the CHeadWriter constructor.
	 */
	public static ICHeadWriter createCHeadWriter(File name, boolean forceCreate) {
		return new CHeadWriter(name, forceCreate);
	}
	
	/**
	 * All three arguments are forwarded unchanged to the CHeadParser constructor.
	 */
	public static ICHeadParser createCHeadParser(IErrorReport reporter, File name, File rootFile) {
		return new CHeadParser(reporter, name, rootFile);
	}
}
