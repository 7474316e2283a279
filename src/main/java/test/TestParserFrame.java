/*
 * Shows a Swing window where assembly source typed into the text area is parsed, assembled and
 * written to output.hex in the working directory when the button is pressed. The handler runs
 * parse, assemble and output in that order, passing along the parser's constants, data and base
 * addresses, and any failure is only printed as a stack trace.
 */
package test;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import parser.ASMParser;
import parser.Assembler;
import parser.Instruction;

/**
 * 
 * Test JFrame to run Parser on sample code in real time
 */
public class TestParserFrame extends JFrame {
	private static final long serialVersionUID = -2309281636063419549L;
	
	private JTextArea FInput = new JTextArea();
	private JButton FTest = new JButton("Parse");
	
	public TestParserFrame() {
		super();
		init();
	}
	
	private void init() {
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(FInput, BorderLayout.CENTER);
		c.add(FTest, BorderLayout.SOUTH);
		
		FTest.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				ASMParser p = new ASMParser(new StringReader(FInput.getText()));
				p.init(new File("."));
				try {
					Vector<Instruction> program = p.Program();
					Assembler asm = new Assembler();
					// Assemble runs on the same program vector that Output then writes.
					asm.Assemble(p.getConstants(), program);
					BufferedWriter dst = new BufferedWriter(new FileWriter("output.hex"));
					try {
						asm.Output(program, p.getData(), p.getStackSize(), p.getDataBase(), p.getCodeBase(), p.getStackBase(), dst);
					} finally {
						// Closing in finally releases the file even when Output throws; that
						// exception still reaches the outer catch.
						dst.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
		});
		
		setSize(800, 600);
	}
	
	public static void main(String[] args) {
		TestParserFrame tpf = new TestParserFrame();
		// The frame is built and shown on the main thread rather than through the Swing event
		// queue.
		tpf.setVisible(true);
	}
}
