package com.veldemex.banjo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.veldemex.banjo.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

/**
 * The start: runs AndroidLauncher under Robolectric as a phone would, playing the parts that
 * Robolectric lacks (the GL thread and its surface, the touch screen's frames), then each step of
 * -Dsteps, separated by commas, and prints what a person would see and hear after each:
 * <pre>mvn -q test -Dtest=Phone -Dsteps="wait 1600, tap 160 130"</pre>
 * Steps: "tap X Y" in screen pixels from the top left, "wait MS", "back", "install PACKAGE".
 * The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	private static ActivityController<AndroidLauncher> controller;
	public static AndroidLauncher activity;
	private static AndroidGraphics graphics;
	private static GL10 gl10;

	@Test
	public void run() throws Exception {
		start();
		System.out.println(describe());
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.isBlank()) {
				continue;
			}
			String[] words = step.trim().split("\\s+");
			switch (words[0]) {
				case "tap":
					tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
					break;
				case "wait":
					waitFor(Long.parseLong(words[1]));
					break;
				case "back":
					back();
					break;
				case "install":
					install(words[1]);
					break;
				default:
					throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println("> " + step.trim() + "\n" + describe());
		}
	}

	/** Starts the activity, then plays the GL thread up to the first frame. */
	public static void start() {
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.setGL20(gl(GL20.class));
		gl10 = gl(GL10.class);
		graphics.onSurfaceChanged(gl10, graphics.getView().getWidth(), graphics.getView().getHeight());
		frame();
	}

	/**
	 * A GL that hands out ids, reports shaders compiled and programs linked, with no attributes,
	 * uniforms or extensions, and does nothing else.
	 */
	private static <T> T gl(Class<T> type) {
		int[] ids = {0};
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			String name = method.getName();
			Class<?> returned = method.getReturnType();
			if (returned == int.class && (name.startsWith("glGen") || name.startsWith("glCreate"))) {
				return ++ids[0];
			}
			if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
				int pname = (Integer) args[1];
				((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
			}
			// Every string query, such as the version, gives the empty string, where a real GL
			// names it.
			if (returned == String.class) {
				return "";
			}
			return returned.isPrimitive() && returned != void.class ? Array.get(Array.newInstance(returned, 1), 0) : null;
		}));
	}

	/** One frame of the GL thread: input is processed, then the game renders. */
	private static void frame() {
		graphics.onDrawFrame(gl10);
	}

	/** Down and up in frames of their own, then a person's pause, on the real clock too. */
	public static void tap(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
		waitFor(250);
	}

	/**
	 * Time passes as on a phone: Robolectric's clock, which libGDX reads, moves on, the main looper
	 * runs what is due, and a frame is drawn every 16 ms.
	 */
	private static void pass(long millis) {
		for (long passed = 0; passed < millis; passed += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			frame();
		}
	}

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The loading dialog's timer runs on the real clock, so the real time passes too. */
	public static void waitFor(long millis) throws InterruptedException {
		Thread.sleep(millis);
		pass(millis);
	}

	/** The back key; the finishing activity is then paused, stopped and destroyed. */
	public static void back() throws Exception {
		AtomicBoolean left = new AtomicBoolean();
		FutureTask<Void> glThread = new FutureTask<Void>(() -> {
			while (!left.get()) {
				frame();
			}
		}, null);
		new Thread(glThread).start();
		try {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (activity.isFinishing()) {
				controller.pause().stop().destroy();
			}
		} finally {
			left.set(true);
		}
		glThread.get();
	}

	/** Makes an app with a launcher activity installed. */
	public static void install(String packageName) {
		ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** A private field of the app's own code, such as a screen's stage. */
	public static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The stage of the screen that is shown now. */
	public static Stage stage() throws ReflectiveOperationException {
		return (Stage) field(((Game) activity.getApplicationListener()).getScreen(), "stage");
	}

	/** The actor on the stage whose text or selected item is the given one. */
	public static Actor actor(String text) throws ReflectiveOperationException {
		for (Actor actor : stage().getActors()) {
			if (text.equals(label(actor))) {
				return actor;
			}
		}
		throw new AssertionError("no " + text + " on the screen:\n" + describe());
	}

	public static void tap(Actor actor) throws InterruptedException {
		Vector2 centre = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		tap(centre.x, centre.y);
	}

	/** Taps the select box that shows the given item, then the row that holds the other. */
	@SuppressWarnings("unchecked")
	public static void pick(String shown, String row) throws ReflectiveOperationException, InterruptedException {
		SelectBox<String> box = (SelectBox<String>) actor(shown);
		tap(box);
		com.badlogic.gdx.scenes.scene2d.ui.List<String> list = box.getList();
		int index = list.getItems().indexOf(row, false);
		if (index < 0) {
			throw new AssertionError(row + " is not in the list:\n" + describe());
		}
		Vector2 centre = list.localToScreenCoordinates(
				new Vector2(list.getWidth() / 2, list.getHeight() - list.getItemHeight() * (index + 0.5f)));
		tap(centre.x, centre.y);
	}

	private static String label(Actor actor) {
		if (actor instanceof TextButton) {
			return ((TextButton) actor).getText().toString();
		}
		if (actor instanceof SelectBox) {
			return String.valueOf(((SelectBox<?>) actor).getSelected());
		}
		return null;
	}

	private static String rectangle(Actor actor) {
		Vector2 topLeft = actor.localToScreenCoordinates(new Vector2(0, actor.getHeight()));
		return String.format(" at %.0f,%.0f %.0fx%.0f", topLeft.x, topLeft.y, actor.getWidth(), actor.getHeight());
	}

	/** What a person would see and hear now. */
	public static String describe() throws ReflectiveOperationException {
		StringBuilder out = new StringBuilder();
		Object screen = ((Game) activity.getApplicationListener()).getScreen();
		out.append("screen: ").append(screen == null ? "none" : screen.getClass().getSimpleName()).append('\n');
		if (screen != null && !activity.isDestroyed()) {
			for (Actor actor : stage().getActors()) {
				if (actor instanceof SelectBox.SelectBoxScrollPane) {
					com.badlogic.gdx.scenes.scene2d.ui.List<?> list = ((SelectBox.SelectBoxScrollPane<?>) actor).getList();
					if (list.isTouchable()) {
						out.append("  open list ").append(list.getItems()).append(rectangle(list)).append('\n');
					}
				} else {
					out.append("  ").append(actor.getClass().getSimpleName()).append(' ').append(label(actor))
							.append(rectangle(actor)).append('\n');
				}
			}
		}
		List<String> sounds = new ArrayList<String>(ShadowSpeaker.played);
		ShadowSpeaker.played.clear();
		out.append("sounds: ").append(sounds).append('\n');
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			out.append("started: ").append(started.getAction()).append(' ').append(started.getData())
					.append(' ').append(started.getComponent()).append('\n');
		}
		out.append("loading dialog showing: ").append(ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()).append('\n');
		out.append("finishing: ").append(activity.isFinishing()).append('\n');
		out.append("settings: ").append(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll());
		return out.toString();
	}

}
