package com.zenvonor.x3.xdt.dltk.internal.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenvonor.x3.xdt.dltk.internal.core.parser.X3SourceParser;

import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.eclipse.dltk.internal.core.SourceMethod;
import org.eclipse.dltk.ui.ScriptElementLabels;
import org.junit.jupiter.api.Test;

/**
 * A routine's label gives each parameter the kind and type of its declaration, which the model
 * finds among the routine's fields (its variables).
 */
public class X3ScriptElementLabelsTest {

	@Test
	void parametersShowTheKindAndTypeOfTheirDeclaration() {
		String source = "Subprog CHECK(NAME, N, I)\n  Value Char NAME()\n  Variable Integer N\n  Local Integer J\nEnd\n";
		MethodDeclaration routine = (MethodDeclaration) new X3SourceParser().parse(source, null).getStatements().get(0);
		String label = X3UILanguageToolkit.getInstance().getScriptElementLabels().getElementLabel(new SourceMethod(null, routine),
				ScriptElementLabels.ALL_DEFAULT);
		assertEquals("CHECK(Value Char NAME, Variable Integer N, I)", label);
	}
}
