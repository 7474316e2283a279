/*
 * Turns a parsed instruction list into addresses and machine words and writes them out. The
 * constructor loads a mnemonic-to-opcode table. Assemble does one sizing pass, then repeats passes
 * that place each instruction, recompute branch displacements and re-record labels until no branch
 * changes size. The labels map it leaves behind, holding the constants plus each label's final
 * address, is the map both Output methods pass to Instruction.toHex, so Output must run after
 * Assemble on the same object.
 */
package parser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class Assembler {

	/**
	 * Maps command text to opcode number, read from the opcodes.txt resource beside this class.
	 */
	private Hashtable<String, Integer> opcodes;
	/**
	 * Holds constants and label addresses shared by Assemble and both Output methods; it is
	 * cleared at the start of each Assemble.
	 */
	private Hashtable<String, Integer> labels;

	public Assembler() {
		// Load the opcodes from a resource.
		try {
			InputStream src = getClass().getResourceAsStream("opcodes.txt");
			ASMParser p = new ASMParser(src);
			opcodes = p.OpcodeFile();
			src.close();
			labels = new Hashtable<String, Integer>();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void Assemble(Map<String,Integer> constants, Vector<Instruction> program) throws Exception {
		int pc = 0;
		labels.clear();
		labels.putAll(constants);
		
		// Fill in opcode and register and calc preliminary labels
		for (int i = 0; i != program.size(); i++) {
			Instruction ins = program.get(i);

			Integer opc = opcodes.get(ins.getCommand());
			if (opc == null)
				throw new Exception("Undefined opcode for " + ins);
			ins.setOpcode(opc);

			if (ins.getLabel() != null)
				labels.put(ins.getLabel(), new Integer(pc));

			// A size that depends on a label not yet seen makes literal parsing throw; counting
			// one word lets later addresses still be placed provisionally.
			try {
				pc += ins.nrOfWords(labels);
			} catch (NumberFormatException ex) {
				// Unresolved value; count it as one word for now.
				pc += 1;
			}
		}

		// Iterative assemble
		int pass = 1;
		// pass starts at 1 to count the sizing pass, so the reported total is one more than the
		// loop's passes.
		while (true) {
			boolean changed = false;
			pass++;
			pc = 0;
			for (int i = 0; i != program.size(); i++) {
				Instruction ins = program.get(i);

				ins.setAddress(pc);

				// Remember size
				int l = ins.nrOfWords(labels);

				if (ins.getKind() == Instruction.BRANCH) {
					Integer destpc = null;
					try {
						destpc = ins.getReference().toInt(labels);
					} catch (NumberFormatException ex) {
						// An undefined label leaves destpc null.
					}
					if (destpc == null)
						throw new Exception(
								"Undefined target label "
										+ ins.getReference() + " at "
										+ ins.getPosition());
					// The displacement is relative to the address after the instruction. For
					// example, a one-word branch at 10 to a label at 300 gets 300 - 11 = 289,
					// which is above 255, so it becomes two words, changed is set, and the next
					// pass uses 300 - 12 = 288.
					ins.setDisplacement(destpc.intValue() - (pc + l));
					// Remember if this branch wasn't yet stabilized
					changed = changed || (l != ins.nrOfWords(labels));
				}

				// Re-recording labels at this pass's address lets later branches, and the next
				// pass, see the shifted positions.
				if (ins.getLabel() != null)
					labels.put(ins.getLabel(), new Integer(pc));

				pc += ins.nrOfWords(labels);
			}

			// If nothing changed then we are done.
			if (!changed)
				break;
		}
		System.out.println("Program assembled in " + pass + " passes." );
	}

	private String hstr = "0123456789abcdef ";
	private String[] bits = { "0000.", "0001.", "0010.", "0011.", "0100.",
			"0101.", "0110.", "0111.", "1000.", "1001.", "1010.", "1011.",
			"1100.", "1101.", "1110.", "1111.", " " };

	/**
	 * Expands hex text into dotted 4-bit groups: for example, "a1" gives "1010.0001." and a space
	 * stays a space. Any other character makes indexOf return -1, and the array lookup throws.
	 */
	public String str2bin(String s) {
		String result = "";
		for (int i = 0; i != s.length(); i++) {
			result = result + bits[hstr.indexOf(s.charAt(i))];
		}
		return result;
	}

	/**
	 * Joins each instruction's hex with ", " and closes the list with ";". The first entry is
	 * written apart so that no leading comma appears, and a two-word instruction forms one entry,
	 * "xxxxx yyyyy".
	 */
	public void Output(Vector<Instruction> program, BufferedWriter dst)
			throws IOException {

		dst.write(" memory_initialization_radix = 16 ;\r\n");
		dst.write("memory_initialization_vector = ");
		
		if (program.size() > 0) {
			Instruction ins = program.get(0);
			dst.write(ins.toHex(labels));
		}
			
		for (int i = 1; i < program.size(); i++) {
			Instruction ins = program.get(i);
			dst.write(", " + ins.toHex(labels));
		}
		dst.write(";\r\n");
	}

	public void Output(Vector<Instruction> program, Vector<Expression> data, int stacksize, int database, int codebase, int stackbase, BufferedWriter dst)
			throws IOException {

		int ll = 0;
		for(Instruction ins : program) {
			// Find longest label.
			String lbl = ins.getLabel();
			if(lbl != null){
				ll = Math.max(ll, lbl.length());
			}
		}

		int length = 0;
		if( program.size() > 0){
			Instruction ins = program.get(program.size() - 1);
			// The length is the last address plus its size: for example, a two-word instruction at
			// 40 gives 42.
			length = ins.getAddress() + ins.nrOfWords(labels);
		}
		dst.write("@C " + Instruction.int2hex(codebase & 0x3ffff) + " " + Instruction.int2hex(length));
		dst.newLine();
		
		// Doubling and then trimming yields exactly ll + 3 spaces, the longest label plus " : ",
		// so source text starts in the same column on labeled and unlabeled lines.
		String space = " ";
		while(space.length() < ll + 3){
			space = space + space;
		}
		space = space.substring(0, ll + 3);
		
		for (int i = 0; i != program.size(); i++) {
			Instruction ins = program.get(i);
			String line = ins.toHex(labels);
			// Pads the hex field to 12 characters; two words with their separator take 11.
			line +="            ".substring(line.length()); 
			line += "; " + Instruction.int2hex(ins.getAddress()) + " " ;
			String lbl = ins.getLabel();
			if(lbl != null){
				line += lbl + " : " + space.substring(lbl.length() + 3) + ins.toString();
			} else {
				line += space + ins.toString();
			}
			dst.write(line);
			dst.newLine();
		}
		dst.newLine();
		if (data.size() > 0) {
		  dst.write("@D " + Instruction.int2hex(database & 0x3ffff) + " " + Instruction.int2hex(data.size()));
		  String ascii = "";
		  int i = 0;
		  for (i = 0; i != data.size(); i++) {
			// Each row begins by writing the previous row's ascii; on the first word that text is
			// empty and only ends the "@D" header line.
			if ((i % 8) == 0) {
			  dst.write(" ; " + ascii);
			  ascii = "";
			  dst.newLine();
		    } 
	 	    else {
			  dst.write(" ");
			}
			// Shows the low byte and then the high byte as characters when printable (33 to 126),
			// otherwise as spaces.
			int v = data.get(i).toInt(labels) & 0xff;
			if (32 < v && v < 127) {
			  ascii += (char)v;
			} else {
			  ascii += " ";
			}
			v = (data.get(i).toInt(labels) >> 8) & 0xff;
			if (32 < v && v < 127) {
			  ascii += (char)v;
			} else {
			  ascii += " ";
			}
		
			dst.write(Instruction.int2hex(data.get(i).toInt(labels)));
		  }
		  // Pads a short last row with six spaces per missing word, a space plus five digits, so
		  // the ascii column lines up: with 3 words, i runs from 3 to 7 and pads five slots.
		  while ((i++ % 8) != 0) {
		    dst.write("      "); 
		  }
		  dst.write(" ; " + ascii);
		  dst.newLine();
		}
		dst.newLine();
		dst.write("@S " + Instruction.int2hex(stackbase) + " " +Instruction.int2hex(stacksize));
		dst.newLine();
		dst.newLine();
		dst.write(".");
		dst.newLine();
	}

}
