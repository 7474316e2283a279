/*
 * Drives the command-line assembler end to end. Each test writes source files into a JUnit
 * temporary folder, calls ASM.main on their paths, and compares the files written beside them. The
 * output name is the input path with its extension replaced, .hex by default or .coe under -plain,
 * unless a second argument names it. Console output is captured by swapping System.out and
 * System.err so usage and error messages can be checked, and the error cases assert that no output
 * file appears.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ASMTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void hexMode() {
		// -plain sets a static flag that lasts for the rest of the run.
		ASM.plain = false;
	}

	private File write(String name, String text) throws IOException {
		File f = new File(dir.getRoot(), name);
		// mkdirs lets names with folders, such as src/lib/consts.asm, be written into the fresh
		// temporary root.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir.getRoot(), name).toPath()), "UTF-8");
	}

	private static final String PROGRAM = String.join("\n",
			"; every statement",
			"SIZE EQU 2 + 3 * 4",
			"@CODE $100",
			"@DATA $200",
			"@STACK $3F000",
			"@STACKSIZE SIZE | 16",
			"start:  LOAD R1, #7",
			"        STOR R1, [R2+2]",
			"        LOAD R0, [[R2]+40]",
			"        SUB R1, #200",
			"        PUSH R1",
			"        PULL R2",
			"        TRAP2",
			"        HALT",
			"self:   BNE self",
			"        ADD R3, R4",
			"        CMP R3, [R5-3]",
			"        OR R3, [R5+R6]",
			"        XOR R3, [R1++]",
			"        MUL R3, [--R1]",
			"        DIV R3, [[R2]+R3]",
			"        INC count",
			"        BRA start",
			"        CONS 'AB'",
			"msg:    DW \"Hi!\", 10, -1, start",
			"count:  DS 2",
			"@END",
			"not read !!");

	@Test
	public void writesHexListing() throws IOException {
		write("prog.asm", PROGRAM);
		ASM.main(new String[] { path("prog") });
		// The code block starts at $100 and holds 0x15 = 21 words, because four instructions take
		// a second word for an immediate or offset. DW and DS go to the data block at $200: "Hi!"
		// packs into two words, -1 appears as 3ffff, start is 0, and DS 2 adds two zero words, for
		// 7 in all.
		assertEquals(String.join("\n",
				"@C 00100 00015",
				"08807       ; 00000 start : LOAD R1 7",
				"0cc42       ; 00001         STOR R1 [R2+2]",
				"0865f 00028 ; 00002         LOAD R0 [[R2]+40]",
				"14880 000c8 ; 00004         SUB R1 200",
				"0cdff       ; 00006         PUSH R1 [--R7]",
				"095f1       ; 00007         PULL R2 [R7++]",
				"03912       ; 00008         TRAP2",
				"00001       ; 00009         HALT",
				"00fff       ; 0000a self :  BNE self",
				"11904       ; 0000b         ADD R3 R4",
				"19cbf 3fffd ; 0000c         CMP R3 [R5+(0-3)]",
				"2dda6       ; 0000e         OR R3 [R5+R6]",
				"31d31       ; 0000f         XOR R3 [R1++]",
				"1dd3f       ; 00010         MUL R3 [--R1]",
				"21f43       ; 00011         DIV R3 [[R2]+R3]",
				"05805       ; 00012         INC count",
				"009ec       ; 00013         BRA start",
				"04241       ; 00014         CONS 'AB'",
				"",
				"@D 00200 00007 ; ",
				"06948 00021 0000a 3ffff 00000 00000 00000       ; Hi!           ",
				"",
				"@S 3f000 0001e",
				"",
				".",
				""), read("prog.hex"));

		// A path that already ends in .asm is accepted, and the second argument names the output,
		// which must match the listing above.
		ASM.main(new String[] { path("prog.asm"), path("named") });
		assertEquals(read("prog.hex"), read("named.hex"));
	}

	@Test
	public void writesPlainImage() throws IOException {
		write("prog.asm", "LOAD R1, #7\nSUB R1, #200\nHALT\n");
		ASM.main(new String[] { "-plain", path("prog.asm") });
		// The plain image is one comma-separated vector with CRLF line ends. A two-word
		// instruction such as SUB R1, #200 keeps its words together, separated by a space.
		assertEquals(" memory_initialization_radix = 16 ;\r\nmemory_initialization_vector = 08807, 14880 000c8, 00001;\r\n",
				read("prog.coe"));
	}

	@Test
	public void includesRelativeToTheIncludingFile() throws IOException {
		write("src/lib/consts.asm", "K EQU 5\n@DATA 16\nbuf: DW 1, 2\n@END\nnot read");
		// lib/consts.asm resolves against src/, @END ends only the included file, and reading
		// resumes in main.asm. DW 9 comes first in the data block placed by @DATA 16, so buf is
		// data word 1 and LOAD R2, buf encodes 1, while #K encodes 5.
		write("src/main.asm", "DW 9\n@INCLUDE \"lib/consts.asm\"\nLOAD R1, #K\nLOAD R2, buf\n");
		ASM.main(new String[] { path("src/main.asm") });
		String hex = read("src/main.hex");
		assertTrue(hex, hex.contains("08805       ; 00000"));
		assertTrue(hex, hex.contains("09001       ; 00001"));
		assertTrue(hex, hex.contains("@D 00010 00003 ; \n00009 00001 00002 "));
	}

	private String path(String name) {
		return new File(dir.getRoot(), name).getPath();
	}

	private String printed(String... args) {
		// Both streams go into one buffer so a message can be found on either. The finally
		// restores them even if main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream both = new PrintStream(bytes, true);
		System.setOut(both);
		System.setErr(both);
		try {
			ASM.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return bytes.toString();
	}

	@Test
	public void printsUsage() {
		assertTrue(printed().contains("USAGE"));
		assertTrue(printed("-plain").contains("USAGE"));
	}

	@Test
	public void errorsArePrintedAndWriteNothing() throws IOException {
		// A missing comma, an unknown mnemonic, an undefined label and a path with no file each
		// print a different error.
		write("syntax.asm", "LOAD R1 #7\n");
		write("mnemonic.asm", "FETCH R1, #7\n");
		write("label.asm", "BRA nowhere\n");
		assertTrue(printed(path("syntax")).contains("ParseException"));
		assertTrue(printed(path("mnemonic")).contains("ParseException"));
		assertTrue(printed(path("label")).contains("nowhere"));
		assertTrue(printed(path("missing")).contains("FileNotFoundException"));
		// No failing case may leave a .hex behind.
		for (String name : new String[] { "syntax", "mnemonic", "label", "missing" }) {
			assertFalse(name, new File(dir.getRoot(), name + ".hex").exists());
		}
	}
}
