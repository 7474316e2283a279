/*
 * Holds an operand expression as a tree whose leaves are literal or symbol text and whose inner
 * nodes apply one operator to two subtrees. toInt evaluates it against a map of constants and
 * labels and falls back to parsing the leaf text when the name is absent. An undefined symbol
 * therefore surfaces as a NumberFormatException, which Assembler catches while sizing.
 */
package parser;

import java.util.Map;

public class Expression {

	private String value;

	private char operator;
	private Expression left;
	private Expression right;

	public Expression(String value) {
		this.value = value;
		// Just to make debugging easier.
		this.operator = ' ';
		this.right = null;
		this.left = null;
	}

	public Expression(Expression left, char operator, Expression right) {
		this.value = null;
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	/**
	 * Any escaped character not in the list starts an octal run read up to the first non-octal
	 * digit, so backslash-12 becomes a newline.
	 */
	public static String unescape(String s) {
		String res = "";
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				++i;
				switch (s.charAt(i)) {
				case '\'':
					res += '\'';
					break;
				case '"':
					res += '"';
					break;
				case '\\':
					res += '\\';
					break;
				case 'r':
					res += '\r';
					break;
				case 'n':
					res += '\n';
					break;
				case 't':
					res += '\t';
					break;
				case 'b':
					res += '\b';
					break;
				case 'f':
					res += '\f';
					break;
				default:
					// Octal escape
					int j = 1;
					while (i + j < s.length() && "01234567".indexOf(s.charAt(i + j)) >= 0) {
						j++;
					}
					res += (char) Integer.parseInt(s.substring(i, i + j), 8);
					i += j - 1;
					break;
				}
			} else {
				res += c;
			}
		}
		return res;
	}

	/**
	 * A quoted literal packs its first character into the low byte and its second, if any, above
	 * it. "$" hex and "%" binary literals are read as two's complement of their own digit width,
	 * so "$FF" gives 255 - 256 = -1, "$7F" stays 127, and "%101" gives 5 - 8 = -3.
	 */
	private static int toInt(String value) {
		int result = 0;

		switch (value.charAt(0)) {
		case '"':
		case '\'':
			value = unescape(value.substring(1, value.length() - 1));
			result = value.charAt(0) & 0xff;
			if (value.length() > 1)
				result |= value.charAt(1) << 8;
			break;
		case '$':
			value = value.substring(1);
			result = Integer.parseInt(value, 16);
			if (value.charAt(0) > '7')
				result = -((1 << (4 * value.length())) - result);
			break;
		case '%':
			value = value.substring(1);
			result = Integer.parseInt(value, 2);
			if (value.charAt(0) == '1')
				result = -((1 << (value.length())) - result);
			break;
		default:
			result = Integer.parseInt(value);
			break;
		}

		return result;
	}

	/**
	 * A leaf's name is looked up before its text is parsed, and a null map forces parsing.
	 * Division or remainder by zero throws ArithmeticException, and an operator not listed yields
	 * 0.
	 */
	public int toInt(Map<String, Integer> values) {
		int result = 0;
		if (value != null) {
			Integer val = null;
			if (values != null) {
				val = values.get(value);
			}
			if (val != null)
				result = val.intValue();
			else
				result = toInt(value);
		} else {
			int lv = left.toInt(values);
			int rv = right.toInt(values);
			switch (operator) {
			case '+':
				result = lv + rv;
				break;
			case '-':
				result = lv - rv;
				break;
			case '*':
				result = lv * rv;
				break;
			case '/':
				result = lv / rv;
				break;
			case '%':
				result = lv % rv;
				break;
			case '|':
				result = lv | rv;
				break;
			case '&':
				result = lv & rv;
				break;
			}
		}
		return result;
	}

	/**
	 * Inner nodes are fully parenthesized, for example "(base+4)".
	 */
	public String toString() {
		String result = value;
		if (result == null) {
			result = "(" + left.toString() + operator + right.toString() + ")";
		}
		return result;
	}

}
