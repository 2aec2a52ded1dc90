/*
 * Maps a retroalimentation entity name to a new handler of the matching subclass, each built with
 * the given context.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;

public class EntityRetroalimentationFactory {

    public EntityRetroalimentation getEntityRetroalimentation(Context context, String entity) {

        // A null entity makes this String switch throw NullPointerException.
        switch (entity) {
            case "agent":
                return new AgentRetroalimentation(context);
            case "task":
                return new TaskRetroalimentation(context);
            case "location":
                return new LocationRetroalimentation(context);
            case "item":
                return new ItemRetroalimentation(context);
            case "customEntityEntry":
                return new CustomEntityEntryRetroalimentation(context);
        }

        // An unrecognised name, such as "foo", returns null, which the caller skips.
        return null;

    }


}
