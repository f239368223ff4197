/*
 * Looks up resource ids by name and type in the context's own package.
 */
package com.valtavik.utils;

import android.content.Context;

public class InternalResources {
    /**
     * The id of the app's resource of that name and type, or 0 when there is none.
     */
    public static int getIdentifier(Context context, String name, String type) {
        // type is a resource type name such as "string".
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
