/*
 * Command-line front end that assembles one source file into a memory image file. Assemble works
 * out the file names, parses the source with ASMParser and runs Assembler over the instruction
 * list to resolve labels and sizes. It then writes either the sectioned hex listing or, when the
 * static plain flag is set, a radix-16 initialization vector. main sets plain before calling
 * Assemble, because Assemble reads it to pick both the output suffix and the writer.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import parser.ASMParser;
import parser.Assembler;
import parser.Expression;
import parser.Instruction;

public class ASM {

	public static final String VERSION = "1.5"; 
	/**
	 * Set by main from a leading "-plain" argument and read by Assemble for the output suffix and
	 * format.
	 */
	public static boolean plain = false;
	
	public static void Assemble(String inName, String outName){
		try{		
			String infile = inName;
			if (!infile.toLowerCase().endsWith(".asm")){
				infile = infile + ".asm";
			}
			
			// With no outName, "prog" becomes input "prog.asm" and output "prog.hex", or
			// "prog.coe" in plain mode; a given "out.asm" likewise becomes "out.hex".
			String outfile = infile;
			if (outName != null)
				outfile = outName;
			if (outfile.toLowerCase().endsWith(".asm")){
				 outfile = outfile.substring(0, outfile.length() - 4);
			}
			if (!outfile.toLowerCase().endsWith(".hex") && !plain){
				 outfile += ".hex";
			}
			if (!outfile.toLowerCase().endsWith(".coe") && plain){
				 outfile += ".coe";
			}
			
			System.out.println("Assembling " + infile + " to " + outfile);
			File f = new File(infile);
			FileReader src = new FileReader(infile);
			ASMParser parser = new ASMParser(src);
			
			parser.init(f);
			Vector<Instruction> program;
			// Parsing must finish before the reader is closed; the data, constants, bases and
			// stack size are read from the parser afterwards.
			try {
				program = parser.Program();
			} finally {
				src.close();
			}
			Vector<Expression> data = parser.getData();
			
			Assembler asm = new Assembler();
			// Fills in opcodes, addresses and branch displacements in place, so it must run before
			// either Output call.
			asm.Assemble(parser.getConstants(), program);
			
			BufferedWriter dst = new BufferedWriter(new FileWriter(outfile));	
			try {
				if(plain){
					System.out.println("Generating plain output");
					asm.Output(program, dst);
				} else {
					asm.Output(program, data, parser.getStackSize(), parser.getDataBase(), parser.getCodeBase(), parser.getStackBase(), dst);	
				}
			} finally {
				dst.close();
			}
		}	catch(Exception ex){
			// Any failure, such as an undefined opcode or label, is printed here and not rethrown.
			ex.printStackTrace();
		}
	}
	
	public static void explain(){
		System.out.println("USAGE javaw -jar Assembler.jar [-plain] infile.asm [outfile.hex]");
	}
	
	public static void main(String[] args){
		System.out.println("Assembler " + VERSION);
		System.out.println();
		if (args.length != 0) {
			Vector<String> V = new Vector<String>();
			for (int i = 0; i != args.length; i++) {
				V.add(args[i]);
			}
			// Only the first argument is checked for "-plain"; the next two are the input and
			// optional output names.
			if(V.get(0).equals("-plain")){
				plain = true;
				V.remove(0);
			}			
			if (V.size() == 0) {
				explain();
			} else {
				String inName = V.get(0);
				String outName = null;
				if (V.size() > 1){
					outName = V.get(1);
				}
				Assemble(inName, outName);
			}
		}
		else explain();
	}
}
