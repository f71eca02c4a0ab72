package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.dialogs.PkMessageDialog;

import java.awt.Component;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Open Map" and "Save Map" with the table modes. */
class MapFileTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(programDir);
	}

	/** Presses the button and picks the file in the chooser it opens. */
	private static void pressAndChoose(String button, File file) throws Exception {
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(mainPane, button)).doClick());
		waitFor("the file chooser", 5000, () -> chooser() != null);
		onEdt(() -> {
			JFileChooser chooser = chooser();
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	private static JFileChooser chooser() {
		JDialog dialog = GuiTestSupport.showing(JDialog.class);
		Component content = dialog == null ? null : dialog.getContentPane().getComponent(0);
		return content instanceof JFileChooser ? (JFileChooser) content : null;
	}

	@Test
	void openingADjmFileShowsItsRemark() throws Exception {
		// the smallest .djm: remark, throttle 0..100 %, one injection block of 4 rows x 9 columns
		ByteBuffer djm = ByteBuffer.allocate(252).order(ByteOrder.LITTLE_ENDIAN);
		djm.putShort(12, (short) 8).position(28);
		djm.put("Test DJM".getBytes());
		for (int tp : new int[] { 0, 2, 5, 10, 20, 40, 60, 80, 100 }) {
			djm.putInt(tp);
		}
		djm.put(new byte[] { 1, 0, 4 }).position(djm.position() + 17);
		for (int rpm = 1000; rpm <= 2500; rpm += 500) {
			djm.putInt(rpm);
		}
		File file = programDir.resolve("remark.djm").toFile();
		Files.write(file.toPath(), djm.array());

		pressAndChoose("btnOpenMap", file);
		JTextArea remark = get(mainPane, "txtBemerkung");
		waitFor("the file's remark", 5000, () -> "Test DJM".equals(remark.getText()));
	}

	@Test
	void anEditInSimpleModeAfterValveModeIsSaved() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			((JRadioButton) get(mainPane, "mapModusValveButton")).doClick();
			((JToggleButton) get(mainPane, "btnValve3")).doClick();
			((JRadioButton) get(mainPane, "mapModusSimpleButton")).doClick();
			table.changeSelection(4, 5, false, false);
			table.editCellAt(4, 5);
			((JTextField) table.getEditorComponent()).setText("12");
			table.getCellEditor().stopCellEditing();
			((JTextArea) get(mainPane, "txtBemerkung")).setText("edited");
		});
		File file = programDir.resolve("edited.pkd").toFile();
		pressAndChoose("btnSaveMap", file);
		waitFor("the saved message", 5000, () -> GuiTestSupport.showing(PkMessageDialog.class) != null);
		onEdt(() -> GuiTestSupport.showing(PkMessageDialog.class).close());

		// the file's remark marks the reopened map
		JTextArea remark = get(mainPane, "txtBemerkung");
		onEdt(() -> remark.setText(""));
		pressAndChoose("btnOpenMap", file);
		waitFor("the reopened map", 5000, () -> "edited".equals(remark.getText()));
		onEdt(() -> assertEquals(12, table.getValueAt(4, 5)));
	}
}
