/*
 * STAND-IN: evaluates the simple 4GL expressions that the stand-in web server is asked to
 * evaluate: numbers, "strings", + - * / and parentheses ('+' joins strings).
 */
package com.zenvonor.x3.stub.webserver;

import java.math.BigDecimal;
import java.math.MathContext;

final class CExpression {

	private final String text;
	private int pos;

	CExpression(String text) {
		this.text = text;
	}

	/**
	 * @return the value as the engine prints it
	 * @throws IllegalStateException on a syntax error
	 */
	String evaluate() {
		Object v = sum();
		skip();
		if (this.pos < this.text.length()) {
			throw new IllegalStateException("Syntax error at " + (this.pos + 1));
		}
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : (String) v;
	}

	private void skip() {
		while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
			this.pos++;
		}
	}

	private boolean eat(char c) {
		skip();
		if (this.pos < this.text.length() && this.text.charAt(this.pos) == c) {
			this.pos++;
			return true;
		}
		return false;
	}

	private Object sum() {
		Object v = product();
		while (true) {
			if (eat('+')) {
				Object r = product();
				v = v instanceof String || r instanceof String ? str(v) + str(r) : ((BigDecimal) v).add((BigDecimal) r);
			} else if (eat('-')) {
				v = num(v).subtract(num(product()));
			} else {
				return v;
			}
		}
	}

	private Object product() {
		Object v = factor();
		while (true) {
			if (eat('*')) {
				v = num(v).multiply(num(factor()));
			} else if (eat('/')) {
				BigDecimal d = num(factor());
				if (d.signum() == 0) {
					throw new IllegalStateException("Division by zero");
				}
				v = num(v).divide(d, MathContext.DECIMAL64);
			} else {
				return v;
			}
		}
	}

	private Object factor() {
		skip();
		if (eat('-')) {
			return num(factor()).negate();
		}
		if (eat('(')) {
			Object v = sum();
			if (!eat(')')) {
				throw new IllegalStateException("Missing ) at " + (this.pos + 1));
			}
			return v;
		}
		if (eat('"')) {
			int end = this.text.indexOf('"', this.pos);
			if (end < 0) {
				throw new IllegalStateException("Unterminated string");
			}
			String s = this.text.substring(this.pos, end);
			this.pos = end + 1;
			return s;
		}
		int start = this.pos;
		while (this.pos < this.text.length() && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.')) {
			this.pos++;
		}
		if (start == this.pos) {
			throw new IllegalStateException("Syntax error at " + (this.pos + 1));
		}
		return new BigDecimal(this.text.substring(start, this.pos));
	}

	private static BigDecimal num(Object v) {
		if (!(v instanceof BigDecimal)) {
			throw new IllegalStateException("Incompatible types");
		}
		return (BigDecimal) v;
	}

	private static String str(Object v) {
		return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : (String) v;
	}
}
