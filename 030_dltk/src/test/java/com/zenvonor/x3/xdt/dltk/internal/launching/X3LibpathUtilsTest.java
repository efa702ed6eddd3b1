package com.zenvonor.x3.xdt.dltk.internal.launching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/** X3LIBPATH of an install, in the space-separated form the X3 interpreter reads. */
public class X3LibpathUtilsTest {

	@Test
	void pathsWithSpacesAreBracedAndEmptyEntriesDropped() {
		// The empty entry is dropped, the path with a space gets braces, and the padded path is
		// trimmed.
		String value = String.join(File.pathSeparator, "/x3/lib", "", "/x3/my libs", " /x3/tools ");
		assertEquals("/x3/lib {/x3/my libs} /x3/tools", X3LibpathUtils.convertToX3LibPathFormat(value));
	}
}
