/*
 * Static entry points that create the header model objects, the parser and the writer. Each method
 * only forwards to ModelFactoryDelegate in the impl package, so code that works through the model
 * interfaces never names an implementation class. Only the resource, writer and parser methods
 * take arguments, and they pass their files and flags through unchanged. CHeadParser builds its
 * root resource through createResouce, so parsing depends on this class as well.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl.ModelFactoryDelegate;

import java.io.File;

public class ModelFactory {

	public static IResource createResouce(File file, boolean rename) {
		return ModelFactoryDelegate.createResource(file, rename);
	}

	public static ICMacro createMacro() {
		return ModelFactoryDelegate.createMacro();
	}

	public static ICType createType() {
		return ModelFactoryDelegate.createType();
	}

	public static ICElement createFlag() {
		return ModelFactoryDelegate.createFlag();
	}

	public static ICInclude createInclude() {
		return ModelFactoryDelegate.createInclude();
	}

	public static ICVariable createVariable() {
		return ModelFactoryDelegate.createVariable();
	}

	public static ICExtern createExtern() {
		return ModelFactoryDelegate.createExtern();
	}

	public static ICEnum createEnum() {
		return ModelFactoryDelegate.createEnum();
	}

	public static ICFunction createFunction() {
		return ModelFactoryDelegate.createFunction();
	}

	public static IBlock createBlock() {
		return ModelFactoryDelegate.createBlock();
	}

	public static ICStruct createStruct() {
		return ModelFactoryDelegate.createStruct();
	}

	public static IBlock createSFRPeripheral() {
		return ModelFactoryDelegate.createSFRPeripheral();
	}

	public static IBlock createSFRperGroup() {
		return ModelFactoryDelegate.createSFRperGroup();
	}

	public static ICHeadWriter createCHeadWriter(File file, boolean reduce) {
		return ModelFactoryDelegate.createCHeadWriter(file, reduce);

	}

	/**
	 * CHeadParser keeps headFile as the file its resource is created for and cheadFile as the file
	 * that SFRParser scans and that errors are reported against.
	 */
	public static ICHeadParser createCHeadParser(IErrorReport report, File headFile, File cheadFile) {
		return ModelFactoryDelegate.createCHeadParser(report, headFile, cheadFile);
	}
}
