package com.belbelio.eclipse.fromelf.ui.bin.contentProviders;

import com.belbelio.debug.core.imagereader.nelf.ELFFile;
import com.belbelio.debug.core.imagereader.nelf.ELFSection;
import com.belbelio.debug.core.imagereader.nelf.ELFSymbol;
import com.belbelio.debug.core.imagereader.nelf.ELFSymbolTable;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.elf.IELFBuffer;
import com.belbelio.debug.core.interfaces.image.elf.IElfSection;
import com.belbelio.debug.core.interfaces.image.elf.IElfSymbol;
import com.belbelio.debug.core.interfaces.image.elf.IElfSymbolTable;
import com.belbelio.eclipse.fromelf.ui.FileFactory;
import com.belbelio.eclipse.fromelf.ui.bin.pages.symtab.SymbolTablePage;
import com.belbelio.imagereaders.elf.Elf_Sym;
import com.belbelio.imagereaders.elf.IElfSymCallback;
import com.belbelio.imagereaders.fileio.IByteBuffer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Lazy {@link ILazyContentProvider} that provides Symbol objects to the system that can be displayed in the associated
 * {@link SymbolTablePage}
 *
 */
public class SymbolTableContentProvider implements ILazyContentProvider {

	private TableViewer viewer;

	private IElfSection symbolSection;

	private IElfSymbolTable table;

	private int numberOfSymbols;

	private List<IElfSymbol> symbols;

	private List<IElfSymbol> sortedSymbols;

	public SymbolTableContentProvider(TableViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// State is cleared first, so an input that is not a File leaves no symbols loaded.
		symbolSection = null;
		symbols = null;
		sortedSymbols = null;

		if (newInput instanceof File) {
			try {
				File file = (File) newInput;
				ELFFile elfFile = FileFactory.createElfFile(file);

				// get the .symtab section
				symbolSection = elfFile.getSymbolTableSection();
				// There is one row per fixed-size entry. For example, 0x300 bytes of 16-byte
				// entries gives 48 symbols.
				numberOfSymbols = (int) (symbolSection.getSize() / symbolSection.getEntrySize());
				table = new ELFSymbolTable(numberOfSymbols);

				// set the string table
				IELFBuffer strTab = elfFile.readStringTable((int) symbolSection.getLink());
				table.setStringTable(strTab);
				// The viewer is given the row count before any symbol is read. Rows are then
				// filled lazily through updateElement.
				this.viewer.setItemCount(numberOfSymbols);

				symbols = getAllSymbols(elfFile);
				this.viewer.setItemCount(symbols.size());

				// This list stays in file order if sortSymbols returns early because no
				// SymbolsComparator is set.
				sortedSymbols = symbols;

				sortSymbols();
			} catch (IOException e) {
				// Checked exceptions are wrapped because inputChanged cannot declare them.
				throw new RuntimeException(e);
			} catch (DebugException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private List<IElfSymbol> getAllSymbols(final ELFFile elfFile) {
		final List<IElfSymbol> symbols = new ArrayList<IElfSymbol>(numberOfSymbols);
		// ELF class 2 is ELFCLASS64
		final boolean is64bit = (elfFile.getELFHeader().getEIClass() == 2);

		IElfSymCallback callBack = new IElfSymCallback() {

			@Override
			public boolean proccess(Elf_Sym sym, IByteBuffer stringTable, long index) {
				try {
					// A symbol that throws DebugException is left out, so the list can be shorter
					// than numberOfSymbols.
					symbols.add(processElfSymbol((int) index, sym, stringTable, is64bit));
				} catch (DebugException e) {
				}

				return true;
			}
		};

		try {
			// Any exception from the reader ends the walk, and the symbols collected so far are
			// returned.
			elfFile.getReader().processSymbolTable(((ELFSection) symbolSection).getHeader(), callBack);
		} catch (Exception e) {
		}

		return symbols;
	}

	/**
	 * Sort the shown symbols with the sort criteria defined in the {@link SymbolTablePage}
	 */
	public void sortSymbols() {
		ViewerComparator comparator = viewer.getComparator();

		if (!(comparator instanceof SymbolTablePage.SymbolsComparator)){
			return;
		}

		// Sorting works on a copy, so symbols keeps file order and each call sorts from that
		// order.
		Object[] symbolsArray = symbols.toArray();

		comparator.sort(viewer, symbolsArray);

		sortedSymbols = new ArrayList<IElfSymbol>(symbolsArray.length);

		for (int s = 0; s < symbolsArray.length; s++) {
			sortedSymbols.add((IElfSymbol) symbolsArray[s]);
		}
	}

	@Override
	public void dispose() {
		symbolSection = null;
		symbols = null;
		sortedSymbols = null;
	}

	/**
	 * Process the entry of the table at 'number', and use 'elfSymbol' and 'stringTable' to creat a {@link IElfSymbol}
	 * @param number - The number of the entry in the table
	 * @param elfSymbol - The symbol to be processed as a {@link IElfSymbol}
	 * @param stringTable - The String table associated with this symbol table
	 * @param is64bit - True if the files think it's stored as 64 bit
	 * @return - The symbol processed from 'elfSymbol' and 'stringTable'.
	 * @throws DebugException
	 */
	public IElfSymbol processElfSymbol(int number, Elf_Sym elfSymbol, IByteBuffer stringTable, boolean is64bit) throws DebugException {
		int symbolNumber = number;
		String bind = elfSymbol.getBindString();
		String vis = elfSymbol.getVisibilityString();
		String type = elfSymbol.getTypeString();
		long size = elfSymbol.st_size;
		String sec = getSection(elfSymbol);
		String symbolName;

		try {
			// A name that cannot be read falls through to the anonymous placeholder below.
			symbolName = elfSymbol.getName(stringTable);
		} catch (IOException e) {
			symbolName = null;
		}

		if (symbolName == null) {
			symbolName = "[Anonymous Symbol]"; //$NON-NLS-1$
		}

		IElfSymbol e = new ELFSymbol(symbolNumber++, symbolName, elfSymbol.st_value, bind, sec, type, vis, size, is64bit);

		return e;
	}

	@Override
	public void updateElement(int index) {
		// The row index maps into sortedSymbols, so rows follow the last sort.
		viewer.replace(sortedSymbols.get(index), index);
	}

	/*
	 * collapses SHN_UNDEF -> 0 SHN_ABS -> 65521 SHN_COMMON -> 65522 to readable format
	 */
	private String getSection(Elf_Sym elfSymbol) {
		switch (elfSymbol.st_shndx) {
		case 0:
			return "SHN_UNDEF"; //$NON-NLS-1$
		case 65521:
			return "SHN_ABS"; //$NON-NLS-1$
		case 65522:
			return "SHN_COMMON"; //$NON-NLS-1$
		}

		// Any other value is printed as the decimal section index, e.g. 5 gives "5".
		return Integer.toString(elfSymbol.st_shndx);
	}

}
