/*
 * Base class for the phone tests. start empties the saves folder, launches MocapPhone headless
 * with the JSR 75 file system, and keeps the MIDlet and its first screen in static fields shared
 * by the whole test class. Tests act by label: command looks up a command on the current screen
 * and press dispatches it, while waitFor and waitUntil poll the current screen's text for up to
 * ten seconds. toCanvas must run before frames or waitFrames, since it sets the canvas they read.
 */
package com.evdania;

import static org.junit.Assert.fail;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts MocapPhone in MicroEmulator's Headless host, with user.home under target/, and drives it
 * as the phone does: its commands, its keys and the save button's default command.
 */
abstract class Phone {
	/**
	 * Resolved from user.home once, when the class loads, so later changes to that property do not
	 * move it.
	 */
	static final File SAVES = new File(System.getProperty("user.home"),
			".microemulator/filesystem/e:/MSSEMC/Media files/other");
	static MIDlet midlet;
	static Displayable first;
	static Displayable canvas;

	static void start() {
		// Emptying the folder keeps files from an earlier run from bringing up the "already
		// exists" alert.
		SAVES.mkdirs();
		for (File f : SAVES.listFiles()) {
			f.delete();
		}
		Headless.main(new String[] { "--impl", "org.microemu.cldc.file.FileSystem", "com.evdania.MocapPhone" });
		midlet = MIDletBridge.getCurrentMIDlet();
		first = waitFor("Mocap Phone 1.0");
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	static String text(Displayable d) {
		// The title, or "Canvas", then an alert's message and each form item's label plus its
		// StringItem text; waitFor matches substrings of this.
		String s = d instanceof Canvas ? "Canvas\n" : d.getTitle() + "\n";
		if (d instanceof Alert) {
			s += ((Alert) d).getString();
		}
		for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
			Item item = ((Form) d).get(i);
			s += item.getLabel() + (item instanceof StringItem ? ((StringItem) item).getText() : "") + "\n";
		}
		return s;
	}

	static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Yields instead of sleeping, and on timeout fails with the text of the screen then
		// showing.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out on " + text(current()));
			}
			Thread.yield();
		}
	}

	static Displayable waitFor(String shown) {
		waitUntil(() -> current() != null && text(current()).contains(shown));
		return current();
	}

	static Command command(String label) {
		Enumeration<?> e = display().getCurrentUI().getCommandsUI().elements();
		while (e.hasMoreElements()) {
			Command c = ((CommandUI) e.nextElement()).getCommand();
			if (c.getLabel().equals(label)) {
				return c;
			}
		}
		// With no match, press passes a null command on to commandAction.
		return null;
	}

	static void press(String label) {
		display().commandAction(command(label), current());
	}

	static void keys(String keys) {
		for (char k : keys.toCharArray()) {
			// Each digit char is sent as its own code, '0' to '9' being 48 to 57, the same as
			// MIDP's KEY_NUM0 to KEY_NUM9.
			display().keyPressed(k);
			display().keyReleased(k);
		}
	}

	/** The canvas is loaded by MicroEmulator's MIDlet class loader, so it is called by name. */
	static int frames() {
		try {
			return (int) MethodHandles.publicLookup()
					.findVirtual(canvas.getClass(), "getSampleCount", MethodType.methodType(int.class)).invoke(canvas);
		} catch (Throwable e) {
			throw new AssertionError(e);
		}
	}

	static void waitFrames(int n) {
		int from = frames();
		// Waits for at least n more samples than there were at the call.
		waitUntil(() -> frames() >= from + n);
	}

	/** Goes back to the capture screen from wherever the phone is. */
	static void toCanvas() {
		while (!(current() instanceof Canvas)) {
			Displayable d = current();
			// Alerts are closed with OK, screens that have Capture use it, and anything else goes
			// Back. The wait for the screen to change keeps one screen from getting a second
			// press.
			press(d instanceof Alert ? "OK" : command("Capture") != null ? "Capture" : "Back");
			waitUntil(() -> current() != d);
		}
		canvas = current();
	}

	/** Records a take of pitch 54, yaw 18 and roll -36 on the keys and opens the save form. */
	static int record() {
		toCanvas();
		press("Reset & Start");
		// Three presses of 9 at 18 degrees each give pitch 54, one press of 3 gives yaw 18, and
		// two presses of 4 give roll -36.
		waitFrames(3);
		keys("999344");
		waitFrames(3);
		press("Stop & Record");
		waitFor("Save Mocap Data");
		// The sample count after the stop; tests take frames - 1 as the last frame.
		return frames();
	}

	/** Types the name, picks the type and presses "Save Mocap Data". */
	static void save(String name, int type) throws Exception {
		Form form = (Form) waitFor("Save Mocap Data");
		((TextField) form.get(0)).setString(name);
		((ChoiceGroup) form.get(1)).setSelectedIndex(type, true);
		// Item 0 is the name, item 1 the type (0 C3D, 1 MEL, 2 FBX, 3 ASF/AMC as the tests use it)
		// and item 2 the button. Item.select is not public, so it is called by reflection to fire
		// the button's default command.
		Method select = Item.class.getDeclaredMethod("select");
		select.setAccessible(true);
		select.invoke(form.get(2));
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(SAVES, name).toPath()));
	}

	/** The values of one MEL attribute, frame by frame, with repeats in a row dropped. */
	static List<Float> melValues(String mel, String attribute) {
		List<Float> values = new ArrayList<Float>();
		for (String line : mel.split("\r\n")) {
			if (line.startsWith("setAttr ($objectName+\"." + attribute + "\") ")) {
				// Takes the text after the last space and drops the ending semicolon.
				Float v = Float.valueOf(line.substring(line.lastIndexOf(' ') + 1, line.length() - 1));
				if (values.isEmpty() || !values.get(values.size() - 1).equals(v)) {
					values.add(v);
				}
			}
		}
		return values;
	}

	static List<Float> tail(List<Float> values, int n) {
		// Throws if the list holds fewer than n values.
		return values.subList(values.size() - n, values.size());
	}
}
