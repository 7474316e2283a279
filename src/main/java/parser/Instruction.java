/*
 * Represents one assembled instruction or constant word. It holds the kind, mnemonic, opcode,
 * register, operand or reference expression, and the address and branch displacement that
 * Assembler assigns. nrOfWords reports whether it takes one or two 18-bit words, encode packs
 * those words, and toHex and toString render them for output. Because a branch's size follows from
 * its displacement, the displacement must be set before the final nrOfWords and toHex calls.
 */
package parser;

import java.util.Map;

public class Instruction {

	// Instruction kinds.
	public static final int BINARY = 0;
	public static final int UNARY = 1;
	public static final int BRANCH = 2;
	public static final int TRAPS = 3;
	public static final int MISC = 4;
	public static final int CONS = 5; 

	/**
	 * An optional name that Assembler maps to this instruction's address.
	 */
	private String label;

	private int address;
	private String command;
	/**
	 * Holds the branch target for BRANCH and the value for CONS; the register/operand constructor
	 * leaves it null.
	 */
	private Expression reference;
	private int kind;
	private int opcode;
	private int register;
	/**
	 * Offset from the address after this instruction. It stays zero until Assembler sets it, so an
	 * unplaced branch counts as one word.
	 */
	private int displacement;
	private Operand operand;
	private int line;
	private int column;

	public Instruction(int kind, String command, int register, Operand operand) {
		this.kind = kind;
		this.command = command;
		this.register = register;
		this.operand = operand;
	}
	
	public Instruction(String command, Expression explicit) {
		this.kind = CONS;
		this.command = command;
		this.reference = explicit;
	}

	public Instruction(int kind, String command, Expression reference) {
		this.kind = kind;
		this.command = command;
		this.reference = reference;
		this.register = 0;
	}

	public int getKind() {
		return this.kind;
	}

	public Expression getReference() {
		return this.reference;
	}

	public void setDisplacement(int displacement) {
		this.displacement = displacement;
	}

	public String getCommand() {
		return this.command;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPosition(int line, int column) {
		this.line = line;
		this.column = column;
	}

	public String getPosition() {
		return "line " + line + ", column " + column + ".";
	}

	public int getAddress() {
		return this.address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

	/**
	 * A branch takes two words once its displacement falls outside -255..255; binary and unary
	 * sizes come from the operand, and each other kind is one word.
	 */
	public int nrOfWords(Map<String, Integer> values) {
		int result = 1;
		switch (this.kind){
		case UNARY: // Fallthrough
		case BINARY: 
			result = operand.nrOfWords(values);	
			break;
		case BRANCH:
			if (-256 < displacement && displacement < 256){
				 // It fits in one word
				result = 1;
			} else {
				result = 2;
			}
			break;
		case TRAPS: // Fallthrough
		case CONS: // Fallthrough
		case MISC: 
			result = 1;
			break;
		}
		return result;
	}

	public void encode(int[] bin, Map<String, Integer> values) {
		int bop;
		switch (this.kind) {
		// The opcode goes from bit 14 and the register from bit 11, with the low 11 bits of the
		// operand code below them. A long operand puts its low 18 bits in the second word and
		// keeps the bits above in the first: for example, the marked value 1000 leaves 0x80 there.
		case BINARY: {
			bop = operand.encode(values);
			if(bop > 0x800){
				bin[1] = bop & 0x3ffff;
				bop >>= 18;
			}
			bin[0] = (opcode << 14) | (register << 11)
					| (bop & 0x7ff);
			break;
		}
		case UNARY: {
			bop = operand.encode(values);
			if(bop > 0x800){
				bin[1] = bop & 0x3ffff;
				bop >>= 18;
			}
			// Unary words set bit 14 and place the opcode from bit 11.
			bin[0] = 0x4000 | (opcode << 11 ) | (bop & 0x7ff);
			break;
		}
		case BRANCH:
			// A displacement that does not fit goes whole into the second word, and the 9-bit
			// field then holds -256 masked to 0x100.
			if (displacement < -0xff || 0xff < displacement) {
				bin[1] = displacement & 0x3ffff;
				displacement = -256; // Use as placeholder
			}
			bin[0] = (opcode << 9)| (displacement & 0x1ff);
			break;
		case TRAPS:
			bin[0] = 0x3800 | (opcode << 7) | ((opcode + 16) & 63);
			break;
		case MISC:
			bin[0] = opcode;
			break;
		case CONS:
			bin[0] = reference.toInt(values);
			break;
		}
	}

	/**
	 * Formats the low 18 bits as five hex digits: for example, 42 gives "0002a" and -1 gives
	 * "3ffff".
	 */
	public static String int2hex(int v) {
		String result = Integer.toHexString(v & 0x3ffff);
		return "00000".substring(result.length()) + result;
	}

	/**
	 * One word gives "0002a"; two words give both, separated by a space.
	 */
	public String toHex(Map<String, Integer> values) {
		int[] bin = new int[2];
		encode(bin, values);
		String result = int2hex(bin[0]);
		if( nrOfWords(values) > 1){
			result = result + " " + int2hex(bin[1]);
		}
		return result;
	}
	
	public String toString() {
		String result = "";
		switch (kind) {
		case BINARY: 
			result += command + " R" + register + " " + operand; 
			break;
		case UNARY:
			result += command + " " + operand; 
			break;
		case BRANCH:
			result += command + " " + reference;
			break;
		case TRAPS: // Fallthrough
		case MISC:
			result += command; 
			break;
		case CONS:
			result += command + " " + reference;  
			break;
		}
		return result;
	}
}
