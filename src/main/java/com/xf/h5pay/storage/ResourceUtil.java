/*
 * Looks up layout, drawable, style and view ids by name in the context's own package through
 * Resources.getIdentifier, which returns 0 when no such resource exists.
 */
package com.xf.h5pay.storage;

import android.content.Context;

public class ResourceUtil {
	public static int getLayoutId(Context context, String layoutName) {
		return context.getResources().getIdentifier(layoutName, "layout",
				context.getPackageName());
	}

	public static int getDrawableId(Context context, String drawableName) {
		return context.getResources().getIdentifier(drawableName, "drawable",
				context.getPackageName());
	}

	public static int getStyleId(Context context, String styleName) {
		return context.getResources().getIdentifier(styleName, "style",
				context.getPackageName());
	}

	public static int getViewId(Context context, String idName) {
		return context.getResources().getIdentifier(idName, "id",
				context.getPackageName());
	}
}
