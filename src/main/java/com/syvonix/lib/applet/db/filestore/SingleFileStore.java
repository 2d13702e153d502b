/*
 * Keeps a whole list of entities in one file under the fixed id "data", one encrypted JSON line
 * per entity. Writes go through save, which rewrites the file from a list, or append, which adds a
 * single line. Reads go through readEntities, which decrypts each non-blank line and hands it to
 * the subclass's resolvePath. update, deleteSingle and deleteList each load the full list, change
 * a mutable copy by matching the subclass's getEntityId, and save it back, so each one costs a
 * full read and a full rewrite.
 */
package com.syvonix.lib.applet.db.filestore;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SingleFileStore<T> extends FileStore<List<? extends T>> {
    @NotNull
    private final String id;

    public SingleFileStore(@NotNull Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The id is fixed for every instance, so all lists of one subclass share a single file;
        // resolveId and load both depend on it.
        this.id = "data";
    }

    @Override
    @NotNull
    public String resolveId(@NotNull List<? extends T> entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        // The list itself is ignored: whatever list is saved, it lands in the same file.
        return id;
    }

    public void append(@NotNull T entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        File file = getFile(id);
        createFile(file);
        String content = encrypt(getGson().toJson(entity));
        // Adds one line without reading the file, and the trailing newline keeps the next append
        // on its own line. No check is made for a stored entity with the same id, so duplicates
        // stay until update or a delete rewrites the file.
        FilesKt.appendText(file, content + "\n", kotlin.text.Charsets.UTF_8);
    }

    public void delete() {
        delete(id);
    }

    @Nullable
    public List<T> load() {
        // Returns null when the file does not exist yet, and an empty list when it exists but
        // holds no line that parses.
        return readEntities(id);
    }

    public final void update(@NotNull T entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        List<T> list = load();
        // A missing file counts as an empty list, so update on a fresh store writes a file holding
        // just the new entity.
        if (list == null) {
            list = CollectionsKt.emptyList();
        }

        List<T> m = CollectionsKt.toMutableList(list);
        // Drops every stored entity whose id equals the new one's, duplicates included, and then
        // adds the new entity last, so an updated entity moves to the end. Example: stored [a1, b,
        // a2] with ids a, b, a, then update(a3) saves [b, a3].
        CollectionsKt.removeAll(m, new Function1<T, Boolean>() {
            @Override
            public final Boolean invoke(T it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return Intrinsics.areEqual(getEntityId(it), getEntityId(entity));
            }
        });
        m.add(entity);
        save(m);
    }

    public final void deleteSingle(@NotNull final String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        List<T> list = load();
        // With no file, this still saves an empty list, which creates the file holding a lone
        // newline.
        if (list == null) {
            list = CollectionsKt.emptyList();
        }

        List<T> m = CollectionsKt.toMutableList(list);
        // Removes every entry with that id; if none match, the file is still rewritten with the
        // same entries.
        CollectionsKt.removeAll(m, new Function1<T, Boolean>() {
            @Override
            public final Boolean invoke(T it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return Intrinsics.areEqual(getEntityId(it), id);
            }
        });
        save(m);
    }

    public final void deleteList(@NotNull final List<? extends T> entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        List<T> list = load();
        if (list == null) {
            list = CollectionsKt.emptyList();
        }
        List<T> m = CollectionsKt.toMutableList(list);
        CollectionsKt.removeAll(m, new Function1<T, Boolean>() {
            @Override
            public final Boolean invoke(T it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                List<? extends T> entities = entity;
                // The argument's id list is rebuilt for each stored entity. Matching is by
                // getEntityId and equals, not by object identity.
                Collection<Object> ids = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(entities, 10));
                for (T item : entities)
                    ids.add(getEntityId(item));
                return ((List<Object>) ids).contains(getEntityId(it));
            }
        });
        save(m);
    }

    /**
     * Turns one decoded line into an entity; a null result makes readEntities and convert2Model
     * skip that line.
     */
    @Nullable
    public abstract T resolvePath(@NotNull String path);

    /**
     * The key that update, deleteSingle and deleteList use to match entries; entities with equal
     * ids count as the same entity.
     */
    @NotNull
    public abstract String getEntityId(@NotNull T path);

    @NotNull
    public String convert2SingleString(@NotNull T entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        String content = getGson().toJson(entity);
        Intrinsics.checkExpressionValueIsNotNull(content, "gson.toJson(entity)");
        return content;
    }

    @Nullable
    public List<T> readEntities(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        File file = getFile(id);
        // A missing file gives null rather than an empty list, so callers can tell a file that was
        // never written from one saved empty.
        if (!file.exists()) {
            return null;
        } else {
            // Each non-blank line holds one stored entity
            List<String> array = FilesKt.readLines(file, kotlin.text.Charsets.UTF_8);
            List<String> paths = new ArrayList<String>();
            for (Object element : array) {
                String str = (String) element;
                if (!StringsKt.isBlank((CharSequence) str))
                    paths.add(str);
            }
            List<T> result = new ArrayList<T>();
            for (String path : paths) {
                // Each line is decrypted before parsing, matching the encrypt applied in save and
                // append.
                T entity = resolvePath(decrypt(path));
                if (entity != null)
                    result.add(entity);
            }
            return result;
        }
    }

    @Override
    @NotNull
    public List<T> convert2Model(@NotNull String content) {
        Intrinsics.checkParameterIsNotNull(content, "content");
        // Unlike readEntities, lines here are not decrypted and only zero-length lines are
        // dropped, so a line of spaces still reaches resolvePath. Example: "A\n\nB\n" splits into
        // A, an empty line, B and another empty line, and yields the entities for A and B.
        List<String> array = StringsKt.split(content, new String[]{"\n"}, false, 0);
        List<String> paths = new ArrayList<String>();
        Iterator iterator = array.iterator();
        while (iterator.hasNext()) {
            String str = (String) iterator.next();
            String it = str;
            if (it.length() > 0)
                paths.add(str);
        }
        List<T> result = new ArrayList<T>();
        paths.forEach(entity -> {
            String path = entity;
            T it = resolvePath(path);
            if (it != null)
                result.add(it);
        });
        return result;
    }

    public void save(@NotNull List<? extends T> entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        // resolveId returns the fixed id, so this is the same file that load reads.
        File file = getFile(resolveId(entity));
        createFile(file);
        // A limit of -1 means no truncation, so "..." never appears; an empty list gives an empty
        // string.
        String content = CollectionsKt.joinToString(entity, "\n", "", "", -1, "...", new Function1<T, String>() {
            @NotNull
            @Override
            public final String invoke(T it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return encrypt(convert2SingleString(it));
            }
        });
        // Replaces the whole file, and the trailing newline lets a later append start on a fresh
        // line. Example: saving [x, y] writes "X\nY\n", where X and Y are the encrypted JSON
        // lines.
        FilesKt.writeText(file, content + "\n", kotlin.text.Charsets.UTF_8);
        // Debug log of the file path and the full text just written.
        Log.d("FileStore", "save " + file.getAbsolutePath() + " " + content);
    }

    @Override
    @NotNull
    public String convert2String(@NotNull List<? extends T> entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        // Plain JSON per line, with no encryption and no trailing newline, unlike save.
        return CollectionsKt.joinToString(entity, "\n", "", "", -1, "...", new Function1<T, String>() {
            @Override
            public final String invoke(T it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                String content = getGson().toJson(it);
                Intrinsics.checkExpressionValueIsNotNull(content, "gson.toJson(it)");
                return content;
            }
        });
    }
}
