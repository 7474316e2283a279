/*
 * Exercises the parser and assembler directly on in-memory source. Expression precedence and
 * literal forms are checked through EQU constants, string packing through DW data, and branch
 * sizing through Assembler.Output; the opcode table resource is also checked. Parsing calls
 * Program() on a StringReader, after init with the current folder in the helper.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;

public class RulesTest {

	private ASMParser parse(String source) throws Exception {
		ASMParser p = new ASMParser(new StringReader(source));
		p.init(new File("."));
		p.Program();
		return p;
	}

	private int constant(String expression) throws Exception {
		// Parses a one-line EQU and reads back the value bound to X.
		return parse("X EQU " + expression).getConstants().get("X");
	}

	@Test
	public void expressionsBindAndNumbersRead() throws Exception {
		// | binds loosest: 2 + 3 * 4 is 14, then 14 | 16 is 30. Minus and division chain left to
		// right. $FF and %101 come back negative, so a set top digit is sign-extended from the
		// literal's own width, while $2A stays 42. 'AB' puts the first character in the low byte.
		assertEquals(30, constant("2 + 3 * 4 | 16"));
		assertEquals(3, constant("10 - 4 - 3"));
		assertEquals(2, constant("12 / 2 % 4"));
		assertEquals(9, constant("(1 + 2) * 3"));
		assertEquals(-3, constant("-5 + 2"));
		assertEquals(42, constant("$2A"));
		assertEquals(-1, constant("$FF"));
		assertEquals(-3, constant("%101"));
		assertEquals(0x4241, constant("'AB'"));
		assertEquals('\'', constant("'\\''"));
		assertEquals(7, parse("A EQU 3\nX EQU A + 4").getConstants().get("X").intValue());
	}

	@Test
	public void stringsPackTwoCharactersAWord() throws Exception {
		// The first character of each pair lands in the low byte. "Hi!" gives 0x6948, then 0x21
		// for the odd character, and the escapes \101 and \" give 0x2241.
		Vector<Expression> data = parse("DW \"Hi!\", \"\\101\\\"\", 'x'").getData();
		int[] words = { 0x6948, 0x21, 0x2241, 'x' };
		assertEquals(words.length, data.size());
		for (int i = 0; i != words.length; i++) {
			assertEquals(words[i], data.get(i).toInt(null));
		}
	}

	@Test
	public void longBranchTakesTwoWords() throws Exception {
		String source = "BRA end\n";
		for (int i = 0; i != 300; i++) {
			source += "NOP\n";
		}
		ASMParser p = new ASMParser(new StringReader(source + "end: HALT\n"));
		Vector<Instruction> program = p.Program();
		Assembler asm = new Assembler();
		asm.Assemble(p.getConstants(), program);
		StringWriter out = new StringWriter();
		BufferedWriter dst = new BufferedWriter(out);
		asm.Output(program, dst);
		dst.close();
		// BRA at word 0 takes two words and the 300 NOPs fill words 2 to 301, so end is at 302.
		// The second word 0x12c = 300 is its distance from the word after the branch.
		assertTrue(out.toString().startsWith(" memory_initialization_radix = 16 ;\r\nmemory_initialization_vector = 00900 0012c, 00000, "));
		assertEquals(302, program.lastElement().getAddress());
	}

	@Test
	public void opcodeTableHoldsEveryMnemonic() throws Exception {
		// Counts the entries read from the opcodes.txt resource next to Assembler.
		assertEquals(55, new ASMParser(Assembler.class.getResourceAsStream("opcodes.txt")).OpcodeFile().size());
	}

	@Test
	public void str2binGivesBitGroups() {
		// Each hex digit becomes four bits followed by a dot.
		assertEquals("0001.1010.", new Assembler().str2bin("1a"));
	}
}
