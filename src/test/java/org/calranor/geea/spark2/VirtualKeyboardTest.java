/*
 * Tests how the soft keyboard reports to the engine. Engine replaces the keyboard's static engine
 * callbacks with recorders. Each test sets the device model, builds the activity, opens the
 * keyboard and checks which callbacks arrive. Typed text and deletions become key and back calls.
 * A layout change that uncovers the screen is reported as autohide, unless the game closed the
 * keyboard itself. Build.MODEL, the recorded calls and the signal manager singleton are all
 * static, so they are saved, cleared and restored around each test.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calranor.assassin.pirates.SparkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VirtualKeyboardTest.Engine.class)
public class VirtualKeyboardTest
{
	/** The engine's side of the keyboard. */
	@Implements(VirtualKeyboard.class)
	public static class Engine
	{
		/**
		 * Shared by all tests, so remember() clears it before each one.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void onSoftKeyboardKeyPressed(int pASCII)
		{
			// Records "key " plus the character, so pressing a records "key a".
			calls.add("key " + (char) pASCII);
		}

		@Implementation
		protected static void onSoftKeyboardKeyBack()
		{
			calls.add("back");
		}

		@Implementation
		protected static void onSoftKeyboardAutoHide()
		{
			calls.add("autohide");
		}
	}

	private String model;

	@Before
	public void remember()
	{
		model = Build.MODEL;
		Engine.calls.clear();
		// Only this test's keyboard listens.
		ReflectionHelpers.setStaticField(SignalManager.class, "instance", null);
	}

	@After
	public void restore()
	{
		ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
	}

	private static SparkActivity start(String deviceModel)
	{
		// Set before the activity is built, so anything that reads the model during creation sees
		// it.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", deviceModel);
		return Robolectric.buildActivity(SparkActivity.class).setup().get();
	}

	@Test
	public void onANexus5TypedTextAndDeletionsReachTheEngine()
	{
		SparkActivity activity = start("Nexus 5");
		activity.mVirtualKeyboard.openSoftKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		// Once the looper runs, openSoftKeyboard leaves an EditText focused.
		View field = activity.getWindow().getDecorView().findFocus();
		assertTrue(field instanceof EditText);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		InputConnection connection = field.onCreateInputConnection(new EditorInfo());
		connection.commitText("a", 1);
		connection.commitText("b", 1);
		// Deleting one character before the cursor reaches the engine as a back call.
		connection.deleteSurroundingText(1, 0);
		assertEquals(List.of("key a", "key b", "back"), Engine.calls);
	}

	/** Makes the window's root taller than its visible frame by the given pixels, as a keyboard does. */
	private static void keyboardCovers(SparkActivity activity, int pixels)
	{
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Rect visible = new Rect();
		root.getWindowVisibleDisplayFrame(visible);
		// The root becomes its visible height plus pixels, so pixels is the covered amount the
		// layout listener sees. For example, 101 makes the root 101 px taller than the visible
		// frame.
		root.layout(0, 0, root.getWidth(), visible.height() + pixels);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		// Advances the main looper clock by 250 ms, so work posted with a delay after the layout
		// pass also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	@Test
	public void aHideTheGameDidNotAskForIsReportedPastA100PixelThreshold()
	{
		SparkActivity activity = start("Pixel 7");
		activity.mVirtualKeyboard.openSoftKeyboard();
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		// A 101 px gap leaves the keyboard counted as shown. Dropping to exactly 100 records
		// nothing, and only 99 records autohide.
		keyboardCovers(activity, 101);
		keyboardCovers(activity, 100);
		assertEquals("exactly 100 px changes nothing", List.of(), Engine.calls);
		keyboardCovers(activity, 99);
		assertEquals(List.of("autohide"), Engine.calls);

		// A hide the game asks for is not reported.
		keyboardCovers(activity, 300);
		// The drop from 300 to 0 comes after closeSoftKeyboard, so no second autohide is recorded.
		activity.mVirtualKeyboard.closeSoftKeyboard();
		keyboardCovers(activity, 0);
		assertEquals(List.of("autohide"), Engine.calls);
	}
}
