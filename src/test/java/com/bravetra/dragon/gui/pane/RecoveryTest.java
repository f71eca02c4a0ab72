package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Recovery": the list of autosaved maps, newest first, and the restore of the chosen one. */
class RecoveryTest {

	@TempDir
	static Path programDir;

	static MainPane mainPane;

	static JTextArea remark;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(programDir);
		remark = get(mainPane, "txtBemerkung");
	}

	/** A 4-valve recovery file as the autosave writes it, all cells 0 % but the first. */
	private static void writeRecoveryFile(int firstCell, String text) throws Exception {
		ByteBuffer data = ByteBuffer.allocate(520 + 24 * 869);
		data.putInt(1).putInt(4);
		for (int i = 0; i < 24 * 869; i++) {
			data.put((byte) (i == 0 ? firstCell : 100));
		}
		data.put(text.getBytes());
		File dir = new File(Settings.getRecoveryPath());
		dir.mkdirs();
		Files.write(new File(dir, "Recovery_" + System.currentTimeMillis() + ".txt").toPath(), data.array());
	}

	private static ListPaneWithInfoLabel openRecoveryList() throws Exception {
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(mainPane, "btnRecovery")).doClick());
		waitFor("the recovery list", 5000, () -> GuiTestSupport.showing(ListPaneWithInfoLabel.class) != null);
		return GuiTestSupport.showing(ListPaneWithInfoLabel.class);
	}

	@Test
	void restoreAcceptsACellOfPlus50() throws Exception {
		writeRecoveryFile(150, "plus fifty");
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> {
			((JList<?>) get(list, "list")).setSelectedIndex(0);
			((PkButtonStd) get(list, "okButton")).doClick();
		});
		waitFor("the restored remark", 5000, () -> "plus fifty".equals(remark.getText()));
	}

	@Test
	void closingTheListRestoresNothing() throws Exception {
		writeRecoveryFile(100, "not chosen");
		String before = onEdt(() -> remark.getText());
		ListPaneWithInfoLabel list = openRecoveryList();
		onEdt(() -> list.close());
		onEdt(() -> assertEquals(before, remark.getText()));
	}
}
