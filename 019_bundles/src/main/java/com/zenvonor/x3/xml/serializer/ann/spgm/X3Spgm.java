package com.zenvonor.x3.xml.serializer.ann.spgm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class whose instances are the parameters of one X3 sub-program: "Call subProg From
 * traitement". CXSerialiserSpgmDefault serializes the annotated accessors of the class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface X3Spgm {
	/** The X3 script (traitement) holding the sub-program. */
	String traitement();

	/** The sub-program name. */
	String subProg();

	/** Version of the parameter layout of the sub-program. */
	int version() default 1;
}
