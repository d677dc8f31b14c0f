/*
 * Builds the header model for a pair of files. It creates a Resource for the key file and runs
 * CParser over both files. SFRParser then rescans the source file for SFR annotations, which hide
 * relaters and wrap the elements inside each peripheral. Each peripheral group is then nested into
 * the deepest block that encloses its lines. parse must run before getSFRReg or getLineCount,
 * because both read the SFRParser that parse creates. Any exception stops the rest of parse and is
 * reported with the C parser's current line, or with 0 if the C parser was never created.
 */
package com.belbelio.eclipse.targetregistereditor.core.cheader.model.impl;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IBlock;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICHeadParser;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IErrorReport;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ISFRRegister;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ITREDataRelater;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;

import java.io.File;

public class CHeadParser implements ICHeadParser {

	/*===== instance variables =================================*/
	private File keyFile;
	private File srcFile;
	/**
	 * Set only by parse; until then getSFRReg and getLineCount have nothing to read.
	 */
	private SFRParser sfrParser;
	private IErrorReport report;
	/**
	 * Root model built by parse; a fresh one replaces it on each call.
	 */
	private IResource resource;

	/*===== construction =======================================*/
	public CHeadParser(IErrorReport report, File hFile, File tcfFile) {
		this.report = report;
		// The key file gets the resource and is passed first to CParser; the source file is what
		// SFRParser scans and what errors name.
		keyFile = hFile;
		srcFile = tcfFile;
	}

	/*===== override super methods =============================*/
	public void parse() {
		CParser cp = null;
		try{
			resource = ModelFactory.createResouce(keyFile, false);
			cp = new CParser(report, keyFile, srcFile);
			cp.compilationUnit();
			cp.clearMap();

			sfrParser = new SFRParser(report, srcFile);
			ITREDataRelater[] macVars = resource.getRelaters();
			int len = macVars.length;
			for (int i = 0; i < len; i++) {
				int start = macVars[i].getLinePosition();
				int end = i < len - 1 ? macVars[i + 1].getLinePosition() : sfrParser.getLineCount();
				if (sfrParser.isHide(start, end)) {
					macVars[i].setHide(true);
				}
			}

			//add to resource
			SFRPeripheral[] sfrPeripheral = sfrParser.getSFRPeripheral();
			// Each peripheral first pulls its enclosed elements out of the tree and takes their
			// place, and only then is it passed to addElement.
			for (SFRPeripheral sp : sfrPeripheral) {
				resolveSFRPer(sp);
				resource.addElement(sp);
			}

			SFRPerGroup[] groups = sfrParser.getPerGroup();
			// Groups are placed after the peripherals have gone into the tree, so a peripheral
			// already placed there can enclose a group.
			for (SFRPerGroup group : groups) {
				addGroup(group);
			}

			((Resource) resource).createAdditionalStruct();

		}catch(Exception e){
			// Without a report, the exception is dropped and parse returns normally with a partly
			// built model.
			if(report != null){
				report.printException(e.getLocalizedMessage(), srcFile, cp != null ? cp.getCurrentLineNo() : 0);
			}
		}
	}

	private void addGroup(SFRPerGroup group) {
		IBlock parent = resource;
		int min = group.getLinePosition();
		int max = group.getEndLine();
		while (parent != null) {
			ICElement[] children = parent.getChildren();
			// descend into the child block whose lines enclose the group
			IBlock blk = getBlock(min, max, children);
			if (blk == null) {
				parent.addChild(group);
				break;
			}
			parent = blk;
		}
	}

	/**
	 * The bounds are strict, so a block that starts or ends on a line the group also covers does
	 * not enclose it; only the first match is returned.
	 */
	private IBlock getBlock(int min, int max, ICElement[] children) {
		for (ICElement et : children) {
			if (et instanceof IBlock) {
				IBlock blk = (IBlock) et;
				int msi = blk.getLinePosition();
				int mat = blk.getEndLine();
				if (min > msi && max < mat) {
					return blk;
				}
			}
		}
		return null;
	}

	/**
	 * Moves every relater, then every extern, whose line lies strictly inside the peripheral into
	 * the peripheral, in the order they are returned. The peripheral is then inserted where the
	 * earliest moved element used to be.
	 */
	private void resolveSFRPer(SFRPeripheral sfrPer) {
		IBlock blk = null;
		int idx = -1;
		int firstLine = 0;
		for (ICElement et : resource.getRelaters()) {
			if (isInSFRPer(et, sfrPer)) {
				// The index is taken before removal, so the peripheral takes the slot of the moved
				// element on the first line, in that element's block.
				if (idx < 0 || et.getLinePosition() < firstLine) {
					blk = et.getParent();
					idx = blk.indexOf(et);
					firstLine = et.getLinePosition();
				}
				// Removing before adding keeps each element in a single block, and addChild then
				// points its parent at the peripheral.
				et.getParent().removeChild(et);
				sfrPer.addChild(et);
			}
		}
		// Externs go through the same move and also compete for the earliest slot.
		for (ICElement et : resource.getElements(ElementType.Extern)) {
			if (isInSFRPer(et, sfrPer)) {
				if (idx < 0 || et.getLinePosition() < firstLine) {
					blk = et.getParent();
					idx = blk.indexOf(et);
					firstLine = et.getLinePosition();
				}
				et.getParent().removeChild(et);
				sfrPer.addChild(et);
			}
		}
		// When nothing was moved there is no slot, so this method leaves the peripheral out of the
		// tree.
		if(blk != null){
			blk.addChild(idx, sfrPer);
		}
	}
	
	private boolean isInSFRPer(ICElement et, SFRPeripheral sfrPer) {
		int min = sfrPer.getLinePosition();
		int max = sfrPer.getEndLine();
		int line = et.getLinePosition();
		if(line > min && line < max){
			return true;
		}
		return false;
	}

	/**
	 * Both bounds go to SFRParser unchanged.
	 */
	public ISFRRegister getSFRReg(int rmin, int rmax) {
		return sfrParser.getSFRRegister(rmin, rmax);
	}

	public int getLineCount() {
		return sfrParser.getLineCount();
	}

	/**
	 * Always null; failures are sent to the IErrorReport instead.
	 */
	public String getErrorMessage() {
		return null;
	}
}
