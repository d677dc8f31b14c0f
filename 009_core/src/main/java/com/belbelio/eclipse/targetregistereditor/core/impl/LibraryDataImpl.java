/*
 * Describes a library by id, name, base address text, library file and container. The base address
 * is parsed once into a long, in the constructor and in setBaseAddress, so getOffsetValue can add
 * a parsed offset to it without parsing the base again. Setters are package-private, so only this
 * package can change a library after it is created.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.LibraryData;

import java.io.File;

/**
 * Implementation of library data.
 *
 */
public class LibraryDataImpl implements LibraryData {

    protected String id;
    protected String name;
    protected String base;
    protected File lib;

    /**
     * Cached result of Validator.getLongValue on base; setBaseAddress updates it together with the
     * text.
     */
    private long baseValue;

    protected String container;

    /**
     * Constructor.
     * 
     * @param id
     * @param name
     * @param base
     * @param lib
     */
    LibraryDataImpl(String id, String name, String base, File lib) {
        this.id = id;
        this.name = name;
        this.base = base;
        this.lib = lib;

        this.baseValue = Validator.getLongValue(base);
    }

    void setBaseAddress(String base) {
        this.base = base;
        this.baseValue = Validator.getLongValue(base);
    }

    @Override
    public String getBaseAddress() {
        return Tools.getString(base);
    }

    /**
     * Adds the parsed offset to the cached base; for example, if base parses to 1000 and offset to
     * 24, the result is 1024.
     */
    long getOffsetValue(String offset) {
        long ofst = Validator.getLongValue(offset);
        return baseValue + ofst;
    }

    @Override
    public String getId() {
        return Tools.getString(id);
    }

    void setId(String id) {
        this.id = id;
    }

    void setName(String name) {
        this.name = name;
    }

    @Override
    public File getLibrary() {
        return lib;
    }

    void setLibrary(File libFile) {
        this.lib = libFile;
    }

    @Override
    public String getName() {
        return Tools.getString(name);
    }

    void setContainer(String container) {
        this.container = container;
    }

    @Override
    public String getContainer() {
        // Returned as stored, without the Tools.getString wrapping used by the other getters.
        return container;
    }

}
