/*
 * Test helpers that start MainActivity under Robolectric and tap the R.id.rl_mycarport view. They
 * find views by walking the view tree for visible TextViews whose text matches exactly. row climbs
 * from such a view to its ListView row. stored and read pull private static and instance fields
 * out of ReplacementServer by reflection, so tests can check what the server holds without asking
 * its API.
 */
package com.obbero.mycarport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obbero.AppTestBase;
import com.obbero.KeepCoolProject.MainActivity;
import com.obbero.KeepCoolProject.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import server.ReplacementServer;

/** Tab 2 steps: opening it, finding shown views by their text, and records the replacement server keeps. */
public abstract class MyCarportTestBase extends AppTestBase {

	/** Opens tab 2 of a new MainActivity as a user taps it. */
	static MainActivity openMyCarport() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		click(main, R.id.rl_mycarport);
		return main;
	}

	/** Waits until a view under root shows text, and returns it. */
	static TextView waitShown(View root, String text) throws Exception {
		waitFor(() -> !shown(root, text).isEmpty());
		// shown runs a second time because waitFor does not keep the condition's result; the first
		// match in depth-first layout order is returned.
		return shown(root, text).get(0);
	}

	/** The list row that holds a view. */
	static View row(View view) {
		// The view must sit inside a ListView: otherwise the climb passes the top view, whose
		// parent is not a View, and the cast throws.
		while (!(view.getParent() instanceof ListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** A field of the record the replacement server keeps in a list, found by another field. */
	static Object stored(String list, String key, String value, String field) throws Exception {
		// A null object makes read take a static field, so list must name a static List field of
		// ReplacementServer; the first record whose key field equals value wins, and null comes
		// back when none does or when the wanted field itself holds null.
		for (Object record : (List<?>) read(ReplacementServer.class, null, list)) {
			if (value.equals(read(record.getClass(), record, key))) {
				return read(record.getClass(), record, field);
			}
		}
		return null;
	}

	static Object read(Class<?> c, Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared on c itself, not inherited ones, and throws
		// NoSuchFieldException for an unknown name; setAccessible lets private fields be read.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	/** The shown views under root whose text equals text. */
	static List<TextView> shown(View root, String text) {
		List<TextView> found = new ArrayList<TextView>();
		collect(root, text, found);
		return found;
	}

	private static void collect(View view, String text, List<TextView> found) {
		// An invisible or gone view hides its whole subtree, even children that are themselves
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}
}
