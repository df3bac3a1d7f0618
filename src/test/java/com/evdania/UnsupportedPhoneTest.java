/*
 * Tests that MocapPhone shuts itself down when the JSR 75 file classes are missing. A class loader
 * that refuses every javax.microedition.io.file class defines MocapPhone afresh, and it is created
 * under its own MIDletContext while the emulator is wrapped so that notifyDestroyed is only
 * recorded. The test expects that call, and an "Unsupported Phone" alert on that context's
 * display. startPhone still starts the emulator so that the host and the display exist.
 */
package com.evdania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/** MocapPhone created where JSR 75 file access is missing. */
public class UnsupportedPhoneTest extends Phone {
	@BeforeClass
	public static void startPhone() {
		start();
	}

	@Test
	public void phoneWithoutJsr75ShowsUnsupportedPhoneAlert() throws Exception {
		URL classes = MocapPhone.class.getProtectionDomain().getCodeSource().getLocation();
		ClassLoader withoutJsr75 = new URLClassLoader(new URL[] { classes }, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Because MocapPhone is defined by this loader, its own references to the file
				// classes resolve here and fail.
				if (name.startsWith("javax.microedition.io.file.")) {
					throw new ClassNotFoundException(name);
				}
				if (!name.equals("com.evdania.MocapPhone")) {
					// Every other class comes from the parent, so the emulator and the MIDP
					// classes are the same ones the host uses.
					return super.loadClass(name, resolve);
				}
				Class<?> c = findLoadedClass(name);
				// findLoadedClass keeps the class from being defined twice when it is asked for
				// again.
				return c != null ? c : findClass(name);
			}
		};
		// stands in for the phone's application manager, so that notifyDestroyed leaves the display
		MicroEmulator host = MIDletBridge.getMicroEmulator();
		boolean[] destroyed = { false };
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class<?>[] { MicroEmulator.class }, (proxy, method, args) -> {
					if (method.getName().equals("notifyDestroyed")) {
						destroyed[0] = true;
						return null;
					}
					return method.invoke(host, args);
				}));
		MIDletContext context = new MIDletContext();
		// The MIDlet created on this thread binds to this context; the finally block clears it and
		// puts back the real host.
		MIDletBridge.setThreadMIDletContext(context);
		try {
			withoutJsr75.loadClass("com.evdania.MocapPhone").newInstance();
		} finally {
			MIDletBridge.setThreadMIDletContext(null);
			MIDletBridge.setMicroEmulator(host);
		}
		assertTrue(destroyed[0]);
		// The new MIDlet is not the emulator's current one, so its display is reached through its
		// own context.
		Display display = context.getMIDletAccess().getDisplayAccess().getDisplay();
		waitUntil(() -> display.getCurrent() instanceof Alert);
		assertEquals("Unsupported Phone", display.getCurrent().getTitle());
	}
}
