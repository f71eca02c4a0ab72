/*
 * Drives AFR measuring and AFR tuning through the running main pane and tuning dialog, and checks
 * the AFR graph viewer on its own. The first test starts the program with system properties naming
 * the device and the AFR sensor. It then clicks through the tuning dialog to the target AFR
 * dialog, waits for the graph, closes it with Esc and compares the map bytes before and after. The
 * other two tests build an AfrViewer after loading the settings and the language, then either feed
 * it samples or press its smoothing buttons on the event thread. They read the viewer's private
 * fields by name.
 */
package com.bravetra.dragon.gui.tuning;

import static com.bravetra.GuiTestSupport.get;
import static com.bravetra.GuiTestSupport.onEdt;
import static com.bravetra.GuiTestSupport.showing;
import static com.bravetra.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.bravetra.GuiTestSupport;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.dragon.gui.viewer.AfrMainViewer;
import com.bravetra.dragon.gui.viewer.AfrViewer;
import com.bravetra.dragon.lib.map.DragonMap;
import com.bravetra.dragon.lib.objects.AFR;
import com.bravetra.dragon.lib.tuning.TuningSampleBasic;
import com.bravetra.gui.controls.PkButtonStd;
import com.bravetra.lib.lang.Language;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Start AFR measuring" in the tuning dialog, then "Start AFR Tuning", with a Dragon and the AFR sensor
 * device plugged.
 */
class AfrMeasuringTest {

	@TempDir
	Path programDir;

	@Test
	void aMeasuringRunShowsItsGraphThatEscClosesAndLeavesTheMapAndATuningRunAfterItShowsItsGraph() throws Exception {
		// Both properties are set before startDragon, so the started program sees a Dragon with
		// the AFR sensor device, as the class comment describes.
		System.setProperty("bravetra.device", "dragon");
		System.setProperty("bravetra.afr", "true");
		MainPane mainPane = GuiTestSupport.startDragon(programDir);
		waitFor("the Dragon", 10000, mainPane::isDeviceConnected);
		// The raw map bytes are copied now so that the check after the graph closes can show that
		// the measuring run changed no map byte.
		byte[] mapBefore = ((DragonMap) get(mainPane, "dragonMapTables")).getAllRawData();

		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog", 5000, () -> showing(MainTuningPane.class) != null);
		// Queued with invokeLater rather than run through onEdt, so the test thread does not wait
		// for the click to return while the target AFR dialog it opens is showing.
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(showing(MainTuningPane.class), "btnAfrMeassure")).doClick());
		waitFor("the target AFR dialog", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		onEdt(() -> ((PkButtonStd) get(showing(AdAFRSettingsPane.class), "okButton")).doClick());

		// the stand-in's engine idles, runs up to its peak and back within 14 s
		waitFor("the AFR graph of the run", 40000, () -> showing(AfrMainViewer.class) != null);
		AfrMainViewer graph = showing(AfrMainViewer.class);
		Thread.sleep(500); // the main pane's 100 ms timers go on meanwhile
		// the program still answers: Esc closes the graph
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> onEdt(() -> graph.dispatchEvent(
				new KeyEvent(graph, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED))));
		waitFor("the graph closed", 5000, () -> !graph.isShowing());
		// Equal arrays mean that measuring and closing its graph left every map byte as it was.
		assertArrayEquals(mapBefore, ((DragonMap) get(mainPane, "dragonMapTables")).getAllRawData());

		// "Start AFR Tuning" then opens the same target dialog, built without the tuning process choice
		onEdt(() -> ((PkButtonStd) get(mainPane, "btnTuning")).doClick());
		waitFor("the tuning dialog again", 5000, () -> showing(MainTuningPane.class) != null);
		SwingUtilities.invokeLater(() -> ((PkButtonStd) get(showing(MainTuningPane.class), "btnAdAFR")).doClick());
		waitFor("the target AFR dialog again", 5000, () -> showing(AdAFRSettingsPane.class) != null);
		onEdt(() -> ((PkButtonStd) get(showing(AdAFRSettingsPane.class), "okButton")).doClick());
		// Only the appearance of the graph is checked, and the test ends with the graph still
		// open.
		waitFor("the AFR graph of the tuning run", 40000, () -> showing(AfrMainViewer.class) != null);
	}

	@Test
	void aShortRunsGraphShowsItsMiddleAndPaints() throws Exception {
		AfrViewer viewer = newViewer();
		Vector<TuningSampleBasic> run = new Vector<>();
		// The second value of each sample is an AFR in hundredths, so 1200 and 1400 are the 12.00
		// and 14.00 ends of the line, and their mean is (1200 + 1400) / 2 = 1300.
		run.add(new TuningSampleBasic(1000, 1200));
		run.add(new TuningSampleBasic(2000, 1400));
		onEdt(() -> {
			viewer.setAfrNewSamples(run, targets(), 1, 7);
			// the mean AFR of the line from 12.00 to 14.00
			assertEquals(1300, (int) get(get(viewer, "ap"), "middle"));
			// two samples fit no curve of degree 3 or more
			JComponent drawing = get(get(viewer, "ap"), "drawingPane");
			// The drawing pane gets its size by hand because no window lays it out. Painting into
			// an off-screen image runs the drawing code, and the test passes if nothing is thrown.
			drawing.setSize(800, 300);
			drawing.paint(new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
		});
	}

	@Test
	void theGraphsSmoothingButtonsShowAndStepTheDegreeUpToSeven() throws Exception {
		AfrViewer viewer = newViewer();
		onEdt(() -> {
			PkButtonStd more = get(viewer, "btnSmootingIn");
			PkButtonStd less = get(viewer, "btnSmootingOut");
			// Both buttons must sit directly in the viewer so that they are shown with it.
			assertSame(viewer, more.getParent());
			assertSame(viewer, less.getParent());
			less.doClick();
			less.doClick();
			// Two steps down and then one step up end at degree 6.
			more.doClick();
			assertEquals(6, (int) get(get(viewer, "ap"), "smoothing1"));
			more.doClick();
			more.doClick();
			// Two more steps up reach only 7, so the degree stops at seven.
			assertEquals(7, (int) get(get(viewer, "ap"), "smoothing1"));
		});
	}

	/**
	 * The settings in the temporary program directory and their language are loaded before the
	 * viewer is built on the event thread, with 1400 and 400 passed as given and a callback that
	 * does nothing.
	 */
	private AfrViewer newViewer() throws Exception {
		Settings.init(programDir.toString());
		Language.sharedInstance().loadLanguage(Settings.getLanguage());
		return onEdt(() -> new AfrViewer(1400, 400, () -> {
		}));
	}

	/** Target AFR 13.0 every 250 rpm, as the settings hold them. */
	private static AFR[] targets() {
		// 79 entries, one every 250 rpm from 0, cover 0 to 78 × 250 = 19500 rpm. The value uses a
		// decimal comma, as the settings store it.
		AFR[] targets = new AFR[79];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = new AFR(i * 250, "13,0");
		}
		return targets;
	}
}
