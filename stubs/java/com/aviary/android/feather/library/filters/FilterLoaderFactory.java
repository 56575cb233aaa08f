// Stand-in for the Aviary photo editor, discontinued and not served: the names of the editor's tools.
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {
	public enum Filters { EFFECTS, BRIGHTNESS, CONTRAST, SATURATION }
}
