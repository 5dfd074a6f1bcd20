/*
 * Walks every field of R's nested classes, looks each up by its name and class name in the app's
 * package, and asserts that the id found equals the int the field holds.
 */
package com.ixlazo.alfred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every resource the app packages has the id the compiled R gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void packagedIdsAreTheIdsOfR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int packaged = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class || type == R.attr.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.ixlazo.alfred");
				// A zero id means nothing packaged by that name, so the field is skipped. The
				// count of over 300 at the end fails the test if the lookup matches almost
				// nothing.
				if (id != 0) {
					packaged++;
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
				}
			}
		}
		assertTrue(packaged > 300);
	}
}
