package com.bravetra;

import com.bravetra.dragon.app.BraveTraDragonFrame;
import com.bravetra.dragon.app.Settings;
import com.bravetra.dragon.gui.pane.MainPane;
import com.bravetra.lib.interfaces.ICommunicator;
import com.bravetra.lib.interfaces.IDeviceOperation;

import de.javasoft.plaf.synthetica.SyntheticaBlackEyeLookAndFeel;

import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the program's windows as Start does and reaches into them for the tests. Each test class
 * runs in a JVM of its own (see the pom), since the program keeps its state in statics.
 */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/** The program folder's subfolders, as the README's start command makes them. */
	public static final String[] PROGRAM_FOLDERS = { "Settings", "Recovery", "log", "db", "Update/Firmware",
			"Update/Software" };

	/** Settings, look and feel and the main frame, as Start.main builds them. */
	public static MainPane startDragon(Path programDir) throws Exception {
		for (String folder : PROGRAM_FOLDERS) {
			Files.createDirectories(programDir.resolve(folder));
		}
		Settings.init(programDir.toString());
		UIManager.setLookAndFeel(new SyntheticaBlackEyeLookAndFeel());
		BraveTraDragonFrame frame = new BraveTraDragonFrame();
		onEdt(() -> frame.createAndShowGUI());
		return (MainPane) frame.getContentPane().getComponent(0);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(Object target, String fieldName) {
		try {
			for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
				try {
					Field f = c.getDeclaredField(fieldName);
					f.setAccessible(true);
					return (T) f.get(target);
				} catch (NoSuchFieldException e) {
					// look in the super class
				}
			}
			throw new IllegalArgumentException(fieldName);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public interface EdtTask {
		void run() throws Exception;
	}

	public static void onEdt(EdtTask task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** Waits until the condition holds; fails after the time given. */
	public static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/** The first showing window of the given class, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return (T) w;
			}
		}
		return null;
	}

	/** A device operation that runs the given body, for the device queues. */
	public static IDeviceOperation operation(Runnable body) {
		return new IDeviceOperation() {
			@Override
			public void processOperation(ICommunicator communicator) {
				body.run();
			}
		};
	}
}
