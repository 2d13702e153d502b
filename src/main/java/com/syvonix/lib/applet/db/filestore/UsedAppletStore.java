/*
 * Keeps usage records for applets, one UsedApplet per applet id under the root "/usedapplet", with
 * each stored line parsed from JSON by Gson.
 */
package com.syvonix.lib.applet.db.filestore;

import android.content.Context;

import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.entity.UsedApplet;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UsedAppletStore extends ListCache<UsedApplet> {

    public UsedAppletStore(@NotNull final Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    public final void recordUsage(@NotNull final FinApplet applet) {
        Intrinsics.checkParameterIsNotNull(applet, "applet");
        // Copies only the id, the last-used time and the use count from the applet; the inherited
        // update receives the new record.
        update(new UsedApplet(applet.getId(), applet.getTimeLastUsed(), applet.getNumberUsed()));
    }

    @Override
    @NotNull
    public String getEntityId(@NotNull final UsedApplet entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");
        // The applet id is the key that matches and replaces records.
        return entity.getId();
    }

    @Override
    @NotNull
    public String getRoot() {
        return "/usedapplet";
    }

    @Override
    @Nullable
    public UsedApplet resolvePath(@NotNull String content) {
        Intrinsics.checkParameterIsNotNull(content, "content");
        // Gson returns null for empty input and throws on malformed JSON.
        return getGson().fromJson(content, UsedApplet.class);
    }
}
