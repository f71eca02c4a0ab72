package com.bravetra.dragon.gui.pane;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.gui.table.PkTable;
import com.bravetra.gui.dialogs.PkMessageDialog;
import com.bravetra.gui.dialogs.PkYesNoDialog;
import com.bravetra.gui.pane.ListPaneWithInfoLabel;
import com.bravetra.lib.lang.Language;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoveryTest {

	@TempDir
	Path programDir;

	@Test
	void autosavedMapIsListedWithItsDateAndRestored() throws Exception {
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		PkTable table = get(mainPane, "tsMapTable");
		AbstractButton btnRecovery = get(mainPane, "btnRecovery");
		Timer recoveryTimer = get(mainPane, "recoveryTimer");
		// the test fires the timer's tick itself instead of waiting for it
		onEdt(recoveryTimer::stop);

		SwingUtilities.invokeLater(btnRecovery::doClick);
		waitFor("message 138", 5000, () -> showing(PkMessageDialog.class) != null);
		PkMessageDialog message = showing(PkMessageDialog.class);
		assertTrue(GuiTestSupport.<String>get(message, "message").contains(Language.sharedInstance().getText(138)));
		onEdt(message::close);

		onEdt(() -> table.setValueAt(12, 10, 4));
		onEdt(() -> mainPane.actionPerformed(new ActionEvent(recoveryTimer, ActionEvent.ACTION_PERFORMED, null)));
		File recoveryDir = programDir.resolve("Recovery").toFile();
		waitFor("the recovery file", 5000, () -> recoveryDir.list().length == 1);
		String name = recoveryDir.list()[0];
		assertTrue(name.matches("Recovery_\\d{13}\\.txt"), name);

		onEdt(() -> table.setValueAt(0, 10, 4));
		SwingUtilities.invokeLater(btnRecovery::doClick);
		// question 131: the changed map would be lost
		waitFor("question 131", 5000, () -> showing(PkYesNoDialog.class) != null);
		onEdt(() -> GuiTestSupport.<AbstractButton>get(showing(PkYesNoDialog.class), "yesButton").doClick());
		waitFor("the recovery list", 5000, () -> showing(ListPaneWithInfoLabel.class) != null);
		ListPaneWithInfoLabel listPane = showing(ListPaneWithInfoLabel.class);
		JList<?> list = get(listPane, "list");
		String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(Long.parseLong(name.substring(9, 22))));
		onEdt(() -> {
			assertEquals(1, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(0).toString().contains(date));
			list.setSelectedIndex(0);
			GuiTestSupport.<AbstractButton>get(listPane, "okButton").doClick();
		});
		waitFor("the restored cell", 5000, () -> Integer.valueOf(12).equals(table.getValueAt(10, 4)));
	}
}
