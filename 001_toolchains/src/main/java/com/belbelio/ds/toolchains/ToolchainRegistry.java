/*
 * Rebuilds Toolchain objects from the store files on every call. list() reads both scopes.
 * register() checks for a duplicate across both scopes, then rewrites its own scope's file.
 * remove() rewrites its scope's file without the entry. Each call reads afresh through load() and
 * writes the whole list back through save(). The builtin flag is not stored; load() sets it from
 * the scope.
 */
package com.belbelio.ds.toolchains;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The toolchains registered on this machine. Each scope keeps its toolchains in a properties file:
 * SINGLE_USER in the user's home (moved by the system property {@value #USER_STORE_PROPERTY}),
 * ALL_USERS where the system property {@value #ALL_USERS_STORE_PROPERTY} points, if it is set.
 * Toolchains registered for all users are built in: a single user lists them but cannot remove them.
 */
public class ToolchainRegistry {
    public static final String USER_STORE_PROPERTY = "com.belbelio.toolchains.store"; //$NON-NLS-1$
    public static final String ALL_USERS_STORE_PROPERTY = "com.belbelio.toolchains.allusers.store"; //$NON-NLS-1$

    /**
     * Resolved under the user.home system property when USER_STORE_PROPERTY is unset.
     */
    private static final String DEFAULT_USER_STORE = ".belbelio/toolchains.properties"; //$NON-NLS-1$
    private static final String COUNT = "toolchain.count"; //$NON-NLS-1$
    /**
     * Entry keys look like toolchain.0.name or toolchain.0.tool.3; the last number indexes the
     * family's tools.
     */
    private static final String PREFIX = "toolchain."; //$NON-NLS-1$

    /**
     * Where a toolchain is registered.
     */
    public enum Scope {
        SINGLE_USER, ALL_USERS
    }

    /**
     * The public methods synchronize on this one instance, so within one JVM no other call runs
     * between a register's or remove's read and its write.
     */
    private static final ToolchainRegistry INSTANCE = new ToolchainRegistry();

    public static ToolchainRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @return a new list: the user's toolchains, then the built-in ones. A store that cannot be read adds
     *         nothing.
     */
    public synchronized List<Toolchain> list() {
        List<Toolchain> list = new ArrayList<Toolchain>();
        // Scope.values() yields SINGLE_USER before ALL_USERS, which fixes the order of the result.
        for (Scope scope : Scope.values()) {
            try {
                list.addAll(load(scope));
            } catch (ToolchainStorageException e) {
                // An unreadable store lists nothing
            }
        }
        return list;
    }

    public synchronized void register(Toolchain toolchain, Scope scope) throws ToolchainStorageException, DuplicateToolchainException {
        // Equality covers family, version and target only, across both scopes, so a toolchain
        // already built in cannot also be registered for the user, whatever its name or path.
        if (list().contains(toolchain)) {
            throw new DuplicateToolchainException(toolchain);
        }
        // Only the chosen scope is read here. Unlike in list(), an unreadable file throws here,
        // and nothing is written.
        List<Toolchain> stored = load(scope);
        stored.add(toolchain);
        save(scope, stored);
    }

    public synchronized void remove(Toolchain toolchain, Scope scope) throws ToolchainStorageException {
        List<Toolchain> stored = load(scope);
        // List.remove matches by equals, so a toolchain with the same family, version and target
        // removes the stored entry even if its name or path differ.
        if (!stored.remove(toolchain)) {
            throw new ToolchainStorageException(toolchain.getName() + " is not registered"); //$NON-NLS-1$
        }
        save(scope, stored);
    }

    private Path getStore(Scope scope) {
        if (scope == Scope.ALL_USERS) {
            String place = System.getProperty(ALL_USERS_STORE_PROPERTY);
            // With the property unset, the all-users scope has no store: load() returns nothing
            // and save() throws.
            return place == null ? null : Paths.get(place);
        }
        String place = System.getProperty(USER_STORE_PROPERTY);
        return place != null ? Paths.get(place) : Paths.get(System.getProperty("user.home"), DEFAULT_USER_STORE); //$NON-NLS-1$
    }

    private List<Toolchain> load(Scope scope) throws ToolchainStorageException {
        List<Toolchain> list = new ArrayList<Toolchain>();
        Path store = getStore(scope);
        // A store file that does not exist yet reads as an empty registry.
        if (store == null || !Files.exists(store)) {
            return list;
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(store)) {
            properties.load(in);
            int count = Integer.parseInt(properties.getProperty(COUNT, "0")); //$NON-NLS-1$
            for (int i = 0; i < count; ++i) {
                list.add(read(properties, PREFIX + i + '.', scope == Scope.ALL_USERS));
            }
        } catch (IOException | RuntimeException e) {
            // Any parse failure in any entry ends up here: a bad number, an unknown or missing
            // family, or a wrong binary count. One bad entry therefore makes the whole store
            // unreadable.
            throw new ToolchainStorageException("Unable to read " + store, e); //$NON-NLS-1$
        }
        return list;
    }

    private void save(Scope scope, List<Toolchain> toolchains) throws ToolchainStorageException {
        Path store = getStore(scope);
        if (store == null) {
            throw new ToolchainStorageException("No store for " + scope + ": set " + ALL_USERS_STORE_PROPERTY); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Properties properties = new Properties();
        // The properties are built from the list alone, so keys of entries past the new count
        // vanish after a removal.
        properties.setProperty(COUNT, Integer.toString(toolchains.size()));
        for (int i = 0; i < toolchains.size(); ++i) {
            write(properties, PREFIX + i + '.', toolchains.get(i));
        }
        try {
            if (store.getParent() != null) {
                Files.createDirectories(store.getParent());
            }
            try (OutputStream out = Files.newOutputStream(store)) {
                properties.store(out, "Registered toolchains"); //$NON-NLS-1$
            }
        } catch (IOException e) {
            throw new ToolchainStorageException("Unable to write " + store, e); //$NON-NLS-1$
        }
    }

    /**
     * Reverses write(). Absent keys come back null, so a missing minor, patch, build, target or
     * path becomes a null field. A missing family or major throws.
     */
    private static Toolchain read(Properties p, String key, boolean builtin) {
        Family family = Family.valueOf(p.getProperty(key + "family")); //$NON-NLS-1$
        String[] binaries = new String[family.getTools().length];
        for (int i = 0; i < binaries.length; ++i) {
            binaries[i] = p.getProperty(key + "tool." + i); //$NON-NLS-1$
        }
        return new ToolchainBuilder().family(family).binaries(binaries)
                .name(p.getProperty(key + "name")) //$NON-NLS-1$
                .path(p.getProperty(key + "path")) //$NON-NLS-1$
                .major(Integer.parseInt(p.getProperty(key + "major"))) //$NON-NLS-1$
                .minor(toInteger(p.getProperty(key + "minor"))) //$NON-NLS-1$
                .patch(toInteger(p.getProperty(key + "patch"))) //$NON-NLS-1$
                .build(p.getProperty(key + "build")) //$NON-NLS-1$
                .target(p.getProperty(key + "target")) //$NON-NLS-1$
                .create().withBuiltin(builtin);
    }

    private static void write(Properties p, String key, Toolchain toolchain) {
        put(p, key + "name", toolchain.getName()); //$NON-NLS-1$
        put(p, key + "path", toolchain.getPath()); //$NON-NLS-1$
        put(p, key + "family", toolchain.getFamily().name()); //$NON-NLS-1$
        put(p, key + "major", toolchain.getVersion().getMajor()); //$NON-NLS-1$
        put(p, key + "minor", toolchain.getVersion().getMinor()); //$NON-NLS-1$
        put(p, key + "patch", toolchain.getVersion().getPatch()); //$NON-NLS-1$
        put(p, key + "build", toolchain.getVersion().getBuild()); //$NON-NLS-1$
        put(p, key + "target", toolchain.getTarget()); //$NON-NLS-1$
        Tool[] tools = toolchain.getTools();
        for (int i = 0; i < tools.length; ++i) {
            put(p, key + "tool." + i, tools[i].getBinary()); //$NON-NLS-1$
        }
    }

    private static void put(Properties p, String key, Object value) {
        // Leaving nulls out is how optional fields round-trip as absent keys.
        if (value != null) {
            p.setProperty(key, value.toString());
        }
    }

    private static Integer toInteger(String value) {
        return value == null ? null : Integer.valueOf(value);
    }
}
