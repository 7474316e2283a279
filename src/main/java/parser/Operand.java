/*
 * Describes an instruction operand as an addressing mode, a register number and an expression.
 * encode packs it into a code whose size also shows the word count: codes below 0x0800 fit the
 * instruction word, and larger ones need a second 18-bit word that Instruction.encode splits off.
 * nrOfWords only ever raises the remembered size, so an operand once sized at two words stays at
 * two across Assembler's passes.
 */
package parser;

import java.util.Map;

public class Operand {
	
	/**
	 * Mode constants double as the high bits of the code; POSTINC and PREDECR also fix the low
	 * five bits.
	 */
	public static final int VALUE = 0x0000;
	public static final int REGISTER = 0x0100; // R1, 
	public static final int INDEXED = 0x0400; // [R1+5]
	public static final int REGINDEXED = 0x0500;// [R1+R2]
	public static final int POSTINC = 0x0511;// [R1++]
	public static final int PREDECR = 0x051F;// [--R1]
	public static final int INDINDEXED = 0x0600;// [[R1]+5]
	public static final int INDREGIND = 0x0700;// [[R1]+R2]

	
	private int Mode;
	private int Address1;
	private Expression Address2;
	/**
	 * The largest size seen so far; it starts at one word.
	 */
	private int size;
	
	public Operand(int Mode, int Address1, Expression Address2){
		this.Mode = Mode;
		this.Address1 = Address1;
		this.Address2 = Address2;
		size = 1;
	}
	
	public int nrOfWords(Map<String, Integer> values){
		size = Math.max(size, (encode(values) < 0x0800 ? 1 : 2));
		return size;
	}
	
	public int getMode(){
		return this.Mode;
	}
	
	public int encode(Map<String, Integer> values) {
		int ad2;
		int result = 0;
		switch (this.Mode) {
		case VALUE:
			int val = Address2.toInt(values);
			// Values in -127..127 keep their low byte, so -5 gives 0xfb. Anything else gets the
			// 0x02000000 marker plus 18 bits, which pushes the code above 0x0800.
			if (-127 <= val && val <= 127) { // Fits in the short operand field
				result = val & 0xff;
			} else {
				// High marker bit forces a second word.
				result = 0x02000000 | (val & 0x3ffff);
			}
			break;
		
		case REGISTER:
			// For example, R3 gives 0x103.
			result = REGISTER | Address1;
			break;
		case POSTINC: // Fallthrough
		case PREDECR:
			result = this.Mode | (Address1 << 5);		
			break;
		case INDEXED:
			ad2 = Address2.toInt(values);
			// Offsets 0..30 fit the 5-bit field, so [R2+5] gives 0x400 | 0x40 | 5 = 0x445. Any
			// other offset sets the field to 31 and shifts the code up 18 bits, leaving the offset
			// in the low 18.
			result = this.Mode | (Address1 << 5);
			if (ad2 >= 0 && ad2 <= 30) {
				result |= (ad2 & 31);
			} else {
				result |= 31;
				result <<= 18;
				result |= ad2 & 0x3ffff;
			}
			break;
		case INDINDEXED:
			ad2 = Address2.toInt(values);
			result = this.Mode | (Address1 << 5);
			if (ad2 >= 0 && ad2 <= 30) {
				result |= (ad2 & 31);
			} else {
				result |= 31;
				result <<= 18;
				result |= ad2 & 0x3ffff;
			}
			break;
		case INDREGIND: // Fallthrough
		case REGINDEXED: 
			ad2 = Address2.toInt(values);
			// Address2 evaluates to the second register's number, which is placed in the low bits.
			result = this.Mode | (Address1 << 5) | ad2;
			break;
		}
		return result; 
	}
	
	public String toString() {
		String result = null;
		
		switch (this.Mode) {
		case VALUE: result = Address2.toString(); break;
		case REGISTER: result = "R" + Integer.toString(Address1); break;
		case POSTINC: result = "[R" + Integer.toString(Address1) + "++]"; break;
		case PREDECR:result = "[--R" + Integer.toString(Address1) + "]"; break;
		case INDEXED: result = "[R"+ Integer.toString(Address1) +"+" + Address2 + "]"; break;
		case INDINDEXED: result = "[[R"+ Integer.toString(Address1) +"]+" + Address2 + "]"; break;
		case INDREGIND: result = "[[R"+ Integer.toString(Address1) +"]+R" + Address2 + "]"; break;
		case REGINDEXED: result = "[R"+ Integer.toString(Address1) +"+R" + Address2 + "]"; break;
		}
		return result;
	}
}
