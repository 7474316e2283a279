/*
 * Opens the Swing parser frame, types source into its text area and clicks its button. It then
 * reads the output.hex the frame writes, to check a valid program, a rejected one, and recovery
 * afterwards.
 */
package test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Test;

public class TestParserFrameTest {

	@Test
	public void parseButtonWritesOutputHex() throws Exception {
		TestParserFrame frame = new TestParserFrame();
		frame.setVisible(true);
		JTextArea input = null;
		JButton parse = null;
		// Only direct children of the content pane are searched; if several of a kind exist, the
		// last one wins.
		for (Component c : frame.getContentPane().getComponents()) {
			if (c instanceof JTextArea)
				input = (JTextArea) c;
			if (c instanceof JButton)
				parse = (JButton) c;
		}
		// The frame writes output.hex in the working folder, target/ under Maven.
		File output = new File("output.hex");
		output.delete();
		try {
			input.setText("loop: LOAD R1, msg\nBNE loop\nmsg: DW \"ok\"\n");
			parse.doClick();
			String hex = new String(Files.readAllBytes(output.toPath()), "UTF-8");
			assertTrue(hex, hex.contains("08800       ; 00000 loop : LOAD R1 msg"));
			// BNE loop at word 1 encodes 00ffe, and "ok" packs to 06b6f with 'o' in the low byte.
			assertTrue(hex, hex.contains("00ffe       ; 00001"));
			assertTrue(hex, hex.contains("06b6f"));

			output.delete();
			// A missing comma must leave no file; the valid HALT afterwards shows the frame still
			// writes.
			input.setText("LOAD R1 msg\n");
			parse.doClick();
			assertFalse(output.exists());
			input.setText("HALT\n");
			parse.doClick();
			assertTrue(output.exists());
		} finally {
			output.delete();
			frame.dispose();
		}
	}
}
