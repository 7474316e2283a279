package parser;

/**
 * Token literal values and constants.
 */
public interface ASMParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int REGISTER = 6;
  /** RegularExpression Id. */
  int BINOP = 7;
  /** RegularExpression Id. */
  int ALIAS = 8;
  /** RegularExpression Id. */
  int UNOP = 9;
  /** RegularExpression Id. */
  int BRANCH = 10;
  /** RegularExpression Id. */
  int TRAPS = 11;
  /** RegularExpression Id. */
  int MISC = 12;
  /** RegularExpression Id. */
  int EQU = 13;
  /** RegularExpression Id. */
  int DW = 14;
  /** RegularExpression Id. */
  int DS = 15;
  /** RegularExpression Id. */
  int INCLUDE = 16;
  /** RegularExpression Id. */
  int STACKSIZE = 17;
  /** RegularExpression Id. */
  int STACK = 18;
  /** RegularExpression Id. */
  int CODE = 19;
  /** RegularExpression Id. */
  int DATA = 20;
  /** RegularExpression Id. */
  int END = 21;
  /** RegularExpression Id. */
  int CONS = 22;
  /** RegularExpression Id. */
  int VALUE = 23;
  /** RegularExpression Id. */
  int STRING = 24;
  /** RegularExpression Id. */
  int ESCCHAR1 = 25;
  /** RegularExpression Id. */
  int ESCCHAR2 = 26;
  /** RegularExpression Id. */
  int MATHOP1 = 27;
  /** RegularExpression Id. */
  int MATHOP2 = 28;
  /** RegularExpression Id. */
  int LOGOP = 29;
  /** RegularExpression Id. */
  int IDENTIFIER = 30;
  /** RegularExpression Id. */
  int LETTER = 31;
  /** RegularExpression Id. */
  int DIGIT = 32;
  /** RegularExpression Id. */
  int CHAR = 33;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<token of kind 5>",
    "<REGISTER>",
    "<BINOP>",
    "<ALIAS>",
    "<UNOP>",
    "<BRANCH>",
    "<TRAPS>",
    "<MISC>",
    "\"EQU\"",
    "\"DW\"",
    "\"DS\"",
    "\"@INCLUDE\"",
    "\"@STACKSIZE\"",
    "\"@STACK\"",
    "\"@CODE\"",
    "\"@DATA\"",
    "\"@END\"",
    "\"CONS\"",
    "<VALUE>",
    "<STRING>",
    "<ESCCHAR1>",
    "<ESCCHAR2>",
    "<MATHOP1>",
    "<MATHOP2>",
    "<LOGOP>",
    "<IDENTIFIER>",
    "<LETTER>",
    "<DIGIT>",
    "<CHAR>",
    "\",\"",
    "\"#\"",
    "\"[\"",
    "\"++\"",
    "\"--\"",
    "\"]\"",
    "\":\"",
    "\"=\"",
    "\"(\"",
    "\")\"",
  };

}
