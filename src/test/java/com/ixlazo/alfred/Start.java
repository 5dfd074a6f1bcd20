package com.ixlazo.alfred;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from the launcher on a fresh install, then runs the user's steps, one
 * a line, from the file named by -Dsteps or from standard input, and prints the screen after each:
 *
 * <pre>
 * tap ID | row [LIST_ID] N | longrow [LIST_ID] N | fling [LIST_ID] left|right | type ID TEXT | back | menu ITEM_ID
 * answer BUTTON_TEXT_OR_ID | key search|menu | open URL | location off|on | relaunch | wait
 * screenshot FILE.png
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps");
		BufferedReader in = new BufferedReader(steps == null || steps.isEmpty() ? new InputStreamReader(System.in) : new FileReader(steps));
		// The native graphics library looks up its Java classes once, on the thread that first needs
		// them; done here on the main thread, not on an image fetcher's, where it can abort the run.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		Phone phone = new Phone();
		phone.launch();
		System.out.println(phone.describe());
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("\n> " + line);
			try {
				step(phone, line.split("\\s+", 3));
			} catch (Throwable e) {
				System.out.println("! " + e);
			}
			System.out.println(phone.describe());
		}
		phone.close();
	}

	private static void step(Phone phone, String[] word) throws Exception {
		String command = word[0];
		String rest = word.length > 1 ? (word.length > 2 ? word[1] + " " + word[2] : word[1]) : "";
		if (command.equals("tap")) {
			phone.tap(rest);
		} else if (command.equals("row") || command.equals("longrow")) {
			String list = word.length > 2 ? word[1] : null;
			int n = Integer.parseInt(word[word.length - 1]);
			if (command.equals("row")) {
				phone.row(list, n);
			} else {
				phone.longRow(list, n);
			}
		} else if (command.equals("fling")) {
			phone.fling(word.length > 2 ? word[1] : null, word[word.length - 1].equals("left"));
		} else if (command.equals("type")) {
			phone.type(word[1], word.length > 2 ? word[2] : "");
		} else if (command.equals("key")) {
			phone.key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1].toUpperCase()));
		} else if (command.equals("back")) {
			phone.back();
		} else if (command.equals("menu")) {
			phone.menu(word[1]);
		} else if (command.equals("answer")) {
			phone.answer(rest);
		} else if (command.equals("open")) {
			phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse(word[1])));
		} else if (command.equals("location")) {
			Phone.locationProviders(phone.app, word[1].equals("on"));
			phone.settle();
		} else if (command.equals("relaunch")) {
			phone.relaunch();
		} else if (command.equals("wait")) {
			phone.settle();
		} else if (command.equals("screenshot")) {
			phone.screenshot(word[1]);
			System.out.println("(written " + word[1] + ")");
		} else {
			throw new IllegalArgumentException("unknown step " + command);
		}
	}
}
