package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkYesNoDialog;
import com.bravetra.lib.lang.Language;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save Map and Open Map with .pkd files (native BraveTraJFIO). */
class MapFileTest {

	@TempDir
	static Path dir;

	static MainPane mainPane;

	@BeforeAll
	static void start() throws Exception {
		mainPane = GuiTestSupport.startDragon(dir.resolve("prog"));
	}

	@Test
	void savedMapOpensWithEveryValueAndTheRemark() throws Exception {
		PkTable table = get(mainPane, "tsMapTable");
		JTextArea remark = get(mainPane, "txtBemerkung");
		onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < 11; c++)
					table.setValueAt(Integer.valueOf((r * 11 + c) % 121 - 60), r, c);
			remark.setText("Test remark äß");
		});
		File file = dir.resolve("map.pkd").toFile();
		chooseFile("btnSaveMap", file);
		closeMessage(Language.sharedInstance().getText(87));
		assertEquals(2 * (8 + 4 * 6 * 869 + 512), file.length());

		onEdt(() -> {
			table.setValueAt(Integer.valueOf(5), 0, 0);
			table.setValueAt(Integer.valueOf(5), 62, 10);
			remark.setText("");
		});
		SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, "btnOpenMap")).doClick());
		waitFor("question 131", 5000, () -> showing(PkYesNoDialog.class) != null);
		onEdt(() -> ((JButton) get(showing(PkYesNoDialog.class), "yesButton")).doClick());
		chooseFile(null, file);
		// the remark box keeps its text on Open Map (issue 8); the opened map holds the remark
		waitFor("the map opened", 5000,
				() -> "Test remark äß".equals(((DragonMap) get(mainPane, "dragonMapTables")).getBemerkung()));
		onEdt(() -> {
			for (int r = 0; r < table.getRowCount(); r++)
				for (int c = 0; c < 11; c++)
					assertEquals(Integer.valueOf((r * 11 + c) % 121 - 60), table.getValueAt(r, c));
		});
	}

	@Test
	void unreadableMapFileShowsMessage89WithTheCode() throws Exception {
		File file = dir.resolve("broken.pkd").toFile();
		Files.writeString(file.toPath(), "not hex ".repeat(100));
		chooseFile("btnOpenMap", file);
		closeMessage(Language.sharedInstance().getText(89, file.getAbsolutePath(), "-2"));
	}

	/** Presses the button (if given), then picks the file in the file chooser it opens. */
	private static void chooseFile(String button, File file) throws Exception {
		if (button != null)
			SwingUtilities.invokeLater(() -> ((JButton) get(mainPane, button)).doClick());
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor("file chooser", 5000, () -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog d && d.getContentPane().getComponent(0) instanceof JFileChooser fc)
					chooser[0] = fc;
			return chooser[0] != null;
		});
		onEdt(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
	}

	private static void closeMessage(String text) throws Exception {
		waitFor("message " + text, 5000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		onEdt(() -> message.close());
		assertTrue(((String) get(message, "message")).contains(text), text);
	}
}
