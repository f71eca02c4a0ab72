package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;

import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainWindowTest {

	@TempDir
	Path programDir;

	@Test
	void startShowsTheFirstMapTableWithItsHeaders() throws Exception {
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		PkTable table = get(mainPane, "tsMapTable");
		onEdt(() -> {
			assertTrue(mainPane.isShowing());
			assertTrue(table.isShowing());
			// the model holds the start map: 500..16000 rpm in 250 steps, TP 0..100, all 0 %
			assertEquals(63, table.getRowCount());
			assertEquals(11, table.getColumnCount());
			assertEquals("100", table.getColumnName(10));
			assertEquals(Integer.valueOf(0), table.getValueAt(62, 10));
			JScrollPane scrollPane = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, table);
			assertNotNull(scrollPane.getRowHeader().getView());
			assertTrue(table.getTableHeader().isShowing());
			assertFalse(mainPane.isDeviceConnected());
		});
	}
}
