/*
 * Tests X3SourceParser.parse, which turns script text into an X3ModuleDeclaration and hands each
 * syntax error to an optional reporter callback (message, start, end, line). Each test either
 * walks the resulting tree with the nodes helper or reads its top-level statements, then checks
 * labels, subprograms, calls, label references, block kinds, variable fields and the modules a
 * script calls into. Problems appear in the order the reporter receives them, and parsing
 * continues past each error.
 */
package com.zenvonor.x3.xdt.dltk.internal.core.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenvonor.x3.xdt.dltk.parser.ast.X3ModuleDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.declarations.X3LabelDeclaration;
import com.zenvonor.x3.xdt.dltk.parser.ast.expressions.X3CallExpression;
import com.zenvonor.x3.xdt.dltk.parser.ast.references.X3LabelReference;
import com.zenvonor.x3.xdt.dltk.parser.ast.statements.X3BlockStatement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.dltk.ast.ASTNode;
import org.eclipse.dltk.ast.ASTVisitor;
import org.eclipse.dltk.ast.declarations.FieldDeclaration;
import org.eclipse.dltk.ast.declarations.MethodDeclaration;
import org.junit.jupiter.api.Test;

class X3SourceParserTest {
	/**
	 * Covers each node kind the first test expects: a Gosub to a local label, a call From another
	 * script, a Func call nested in a one-line If, a Gosub From inside For, and a Subprog holding
	 * a While.
	 */
	private static final String SAMPLE = "#<AdxTL>@(#)sample\n"
			+ "Gosub INIT\n"
			+ "Call CHECK(\"a:b\") From SUBITM\n"
			+ "End\n"
			+ "$INIT\n"
			+ "  If [L]A = 1 : [L]B = Func TRTMATH.ADD(1, 2) : Endif\n"
			+ "  For I = 1 To 3\n"
			+ "    Gosub DETAIL From TRTUTIL\n"
			+ "  Next I\n"
			+ "Return\n"
			+ "Subprog CHECK(NAME)\n"
			+ "  Value Char NAME()\n"
			+ "  While 1 : Wend\n"
			+ "End\n";

	/**
	 * Returns every node in traversal order, parents before children; visitGeneral returns true so
	 * the walk descends into each node's children.
	 */
	private static List<ASTNode> nodes(X3ModuleDeclaration module) throws Exception {
		final List<ASTNode> nodes = new ArrayList<ASTNode>();
		module.traverse(new ASTVisitor() {
			public boolean visitGeneral(ASTNode node) {
				nodes.add(node);
				return true;
			}
		});
		return nodes;
	}

	@Test
	void parsesLabelsRoutinesBlocksAndCalls() throws Exception {
		// A null reporter is allowed; hasErrors still reads the problems kept on the module.
		X3ModuleDeclaration module = new X3SourceParser().parse(SAMPLE, null);
		assertFalse(module.hasErrors(), module.getProblems().toString());
		List<ASTNode> nodes = nodes(module);

		X3LabelDeclaration label = (X3LabelDeclaration) nodes.stream().filter(n -> n instanceof X3LabelDeclaration).findFirst().get();
		assertEquals("INIT", label.getName());
		// The name range covers only INIT, without the leading $.
		assertEquals("INIT", SAMPLE.substring(label.getNameStart(), label.getNameEnd()));
		assertTrue(SAMPLE.substring(label.sourceStart(), label.sourceEnd()).endsWith("Return"));

		// Matches the exact class, because X3LabelDeclaration is also a MethodDeclaration and
		// would otherwise be found first.
		MethodDeclaration check = (MethodDeclaration) nodes.stream()
				.filter(n -> n.getClass() == MethodDeclaration.class).findFirst().get();
		assertEquals("CHECK", check.getName());
		assertEquals(List.of("NAME"), check.getArguments());

		List<String> calls = new ArrayList<String>();
		List<String> labels = new ArrayList<String>();
		List<Integer> kinds = new ArrayList<Integer>();
		for (ASTNode n : nodes) {
			if (n instanceof X3CallExpression) {
				// A null module prints as "null", so a same-script target shows as NAME@null.
				calls.add(((X3CallExpression) n).getCallName().getName() + "@" + ((X3CallExpression) n).getModule());
			} else if (n instanceof X3LabelReference) {
				labels.add(((X3LabelReference) n).getName() + "@" + ((X3LabelReference) n).getModule());
			} else if (n instanceof X3BlockStatement) {
				kinds.add(((X3BlockStatement) n).getKind());
			}
		}
		assertEquals(List.of("CHECK@SUBITM", "ADD@TRTMATH"), calls);
		assertEquals(List.of("INIT@null", "DETAIL@TRTUTIL"), labels);
		assertEquals(List.of(X3BlockStatement.IF, X3BlockStatement.FOR, X3BlockStatement.WHILE), kinds);
		assertEquals(List.of("SUBITM", "TRTMATH", "TRTUTIL"), module.getRequiredModules());
	}

	@Test
	void reportsSyntaxErrorsAndKeepsParsing() {
		String source = "Subprog A\n  If X\n  Call B\nEnd\nEndif\nWrite \"open\n$L\nReturn\n";
		List<String> reported = new ArrayList<String>();
		X3ModuleDeclaration module = new X3SourceParser().parse(source,
				(message, start, end, line) -> reported.add(line + ":" + message));
		assertEquals(List.of("4:Missing endif for If", "5:Unexpected Endif", "6:Unterminated string"), reported);
		// the label after the errors is still found
		assertTrue(module.getStatements().stream().anyMatch(n -> n instanceof X3LabelDeclaration));
	}

	@Test
	void variableDeclarationsAreFieldsOfTheirRoutineWhoseBodySpansToItsEnd() throws Exception {
		String source = "Local Char GLOB(20)\nSubprog CHECK(NAME, N)\n  Value Char NAME()\n  Variable Integer N\n"
				+ "  If N : Local Decimal D(1..3), E : Endif\nEnd\nConst Integer\n";
		List<String> reported = new ArrayList<String>();
		X3ModuleDeclaration module = new X3SourceParser().parse(source, (message, start, end, line) -> reported.add(line + ":" + message));
		List<String> fields = new ArrayList<String>();
		for (ASTNode n : nodes(module)) {
			if (n instanceof FieldDeclaration) {
				FieldDeclaration f = (FieldDeclaration) n;
				fields.add(f.getName() + ":" + f.getType() + ":" + Integer.toHexString(f.getModifiers()));
			}
		}
		// Value gives modifiers 0x100 and Variable gives 0x80. Local gives 0 both at top level
		// (GLOB) and inside a block, and one Local line declares both D and E.
		assertEquals(List.of("GLOB:Char:0", "NAME:Char:100", "N:Integer:80", "D:Decimal:0", "E:Decimal:0"), fields);
		assertEquals(List.of("7:Missing name after Const"), reported);
		// Index 1 is CHECK, since the Local GLOB declaration is statement 0.
		MethodDeclaration check = (MethodDeclaration) module.getStatements().get(1);
		assertTrue(source.substring(check.getBody().sourceStart(), check.getBody().sourceEnd()).endsWith("Endif\nEnd"));
	}
}
