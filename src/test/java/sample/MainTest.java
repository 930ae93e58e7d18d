/*
 * Drives the JavaFX program end to end: the toolkit starts once, each test builds a fresh Main
 * window on the FX thread, and every window is hidden afterwards. Work on the FX thread goes
 * through onFx, which queues a FutureTask with Platform.runLater and blocks for its result, so
 * assertion failures inside it reach JUnit. waitUntil repeats such calls until a condition holds.
 * The program's file dialog is driven from outside by xdotool typing a path, while the last two
 * tests build PostFilter directly with a three-row word list.
 */
package sample;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job, through Main and Controller on the FX thread, then the rules PostFilter rests
 * on. The GTK file dialog holds the FX thread while open, so xdotool answers it.
 */
class MainTest {

	/**
	 * JUnit gives each test its own directory, so data() can always write to the same name,
	 * data.json.
	 */
	@TempDir Path dir;
	/**
	 * Main window of the current test; button() and pickFile look up their controls only here.
	 */
	private Stage stage;

	@BeforeAll
	static void startFx() {
		// Platform.startup may run only once per JVM, hence @BeforeAll.
		Platform.startup(() -> {});
		// Without this the toolkit would exit once closeWindows hides the last window, and later
		// runLater calls would never run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void startProgram() throws Exception {
		stage = onFx(() -> {
			Stage s = new Stage();
			new Main().start(s);
			return s;
		});
	}

	@AfterEach
	void closeWindows() throws Exception {
		onFx(() -> {
			// Hiding a window removes it from Window.getWindows, so the list is copied before
			// iterating.
			new ArrayList<>(Window.getWindows()).forEach(Window::hide);
		});
	}

	@Test
	void startShowsMainView() throws Exception {
		onFx(() -> {
			assertEquals("Inappropriate Posts", stage.getTitle());
			assertTrue(stage.isShowing());
			assertEquals("File: None chosen", label(stage, "fileText").getText());
			assertNotNull(node(stage, "getFileButton"));
			assertNotNull(node(stage, "defaultRB"));
			assertNotNull(node(stage, "customRB"));
			assertTrue(node(stage, "calcButton").isDisabled());
		});
	}

	@Test
	void choosingFileReadsItAndCancelLeavesNoneChosen() throws Exception {
		// chooseFile waits for "File: data.json" and for the progress window to close itself.
		chooseFile(data("{\"timestamp\": 1, \"data\": [{\"post\": \"hi\"}]}"));
		// Escape cancels the dialog, and the label must go back to its empty state.
		openFileDialog();
		xdotool("key", "Escape");
		waitUntil(() -> label(stage, "fileText").getText().equals("File: None chosen"));
	}

	@Test
	void defaultFilterEnablesCalculateOnlyOnceFileRead() throws Exception {
		onFx(() -> {
			button("defaultRB").fire();
			assertTrue(node(stage, "calcButton").isDisabled());
		});
		// pickFile is used instead of chooseFile, so only the enabled state of calcButton is
		// awaited; 10000 posts with no listed words should give 0 flagged.
		pickFile(data(Collections.nCopies(10000, "{\"timestamp\": 1, \"data\": [{\"post\": \"hi\"}]}").toArray(new String[0])));
		waitUntil(() -> !node(stage, "calcButton").isDisabled());
		onFx(() -> {
			button("calcButton").fire();
			assertEquals("Out of 10000 posts, 0 were flagged.", label(findStage("Inappropriate Results"), "postOutOfPosts").getText());
		});
	}

	@Test
	void customWordsReplaceDefaultOnes() throws Exception {
		chooseFile(data("{\"timestamp\": 1, \"data\": [{\"post\": \"banana split\"}]}",
				"{\"timestamp\": 2, \"data\": [{\"post\": \"you idiot\"}]}"));
		onFx(() -> {
			button("customRB").fire();
			((TextField) node(stage, "reallyBad")).setText("apple,banana");
			((TextField) node(stage, "bad")).setText("");
			((TextField) node(stage, "ok")).setText("grape");
			button("setButton").fire();
			assertNotNull(node(stage, "calcButton"), "Set brings back the main view");
			button("calcButton").fire();
			Stage results = findStage("Inappropriate Results");
			// Only "banana split" matches; "you idiot" matches nothing because the ok row now
			// holds only grape.
			assertEquals("1", label(results, "realBadLabel").getText());
			assertEquals("0", label(results, "badLabel").getText(), "an empty field matches nothing");
			assertEquals("0", label(results, "okLabel").getText(), "default word idiot is not used");
		});
	}

	@Test
	void calculatePrintsCountsAndShowsResults() throws Exception {
		chooseFile(data("{\"timestamp\": 1, \"data\": [{\"post\": \"oh shit\"}]}",
				"{\"timestamp\": 2, \"data\": [{\"post\": \"you bitch\"}]}",
				"{\"timestamp\": 3, \"data\": [{\"post\": \"so stupid\"}]}",
				"{\"timestamp\": 4, \"data\": [{\"post\": \"héllo\"}]}"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The program prints its counts during the button presses, so stdout is captured around
		// them and restored in finally even if onFx throws.
		System.setOut(new PrintStream(printed, true));
		try {
			onFx(() -> {
				button("defaultRB").fire();
				button("calcButton").fire();
			});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("4 posts found.\n3 posts filtered to be bad."), printed.toString());
		onFx(() -> {
			Stage results = findStage("Inappropriate Results");
			assertEquals("Out of 4 posts, 3 were flagged.", label(results, "postOutOfPosts").getText());
			// Three flagged out of four: 3 / 4 = 75.00%.
			assertEquals("75.00%", label(results, "bigPercent").getText());
			assertEquals("1", label(results, "realBadLabel").getText());
			assertEquals("1", label(results, "badLabel").getText());
			assertEquals("1", label(results, "okLabel").getText());
		});
	}

	@Test
	void clickingCountListsItsPostsAndBackClearsThem() throws Exception {
		chooseFile(data("{\"timestamp\": 1500000000, \"data\": [{\"post\": \"you bitch\"}]}",
				"{\"timestamp\": 1500000100, \"data\": [{\"post\": \"damn dog\"}]}",
				"{\"timestamp\": 1500000200, \"data\": [{\"post\": \"oh shit\"}]}"));
		onFx(() -> {
			button("defaultRB").fire();
			button("calcButton").fire();
			Stage results = findStage("Inappropriate Results");
			// The click handler is called directly with a null event, so this relies on the
			// handler not reading it.
			label(results, "badLabel").getOnMouseClicked().handle(null);
			VBox posts = (VBox) node(results, "postLayout");
			assertEquals(2, posts.getChildren().size());
			// Timestamps are in seconds; the 1000L long multiplier avoids int overflow, since
			// 1500000000 * 1000 exceeds Integer.MAX_VALUE.
			assertEquals(new Date(1500000000 * 1000L) + " : you bitch", ((Label) posts.getChildren().get(0)).getText());
			assertEquals(new Date(1500000100 * 1000L) + " : damn dog", ((Label) posts.getChildren().get(1)).getText());

			((Button) node(results, "backButton")).fire();
			// Back must empty postLayout, not only hide it.
			assertTrue(posts.getChildren().isEmpty());
			assertNotNull(node(results, "badLabel"), "Back shows the counts again");
		});
	}

	@Test
	void closingMainWindowEndsProcessWithStatusZero() throws Exception {
		// Runs this class's main in a child JVM with the same classpath, so its exit status shows
		// what closing the window does to the process.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MainTest.class.getName())
				.inheritIO().start();
		assertTrue(child.waitFor(60, TimeUnit.SECONDS), "process did not end");
		assertEquals(0, child.exitValue());
	}

	/** Run in a child JVM by the test above: starts the program and asks its window to close. */
	public static void main(String[] args) throws Exception {
		Platform.startup(() -> {
			try {
				Stage s = new Stage();
				new Main().start(s);
				s.fireEvent(new WindowEvent(s, WindowEvent.WINDOW_CLOSE_REQUEST));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// If closing the window has not ended the process within 30 s, exit status 2 makes the
		// parent's check for 0 fail, well inside its 60 s wait.
		Thread.sleep(30000);
		System.exit(2);
	}

	@Test
	void incompleteEntriesAreSkippedButCounted() throws Exception {
		Stage results = filter("{\"timestamp\": 1, \"data\": [{\"post\": \"fire\"}]}",
				"{\"timestamp\": 2}",
				"{\"timestamp\": 3, \"data\": [{\"text\": \"fire\"}]}",
				"{\"data\": [{\"post\": \"fire\"}]}");
		onFx(() -> {
			// Only the first entry has a timestamp and a "post" field, yet all four count as
			// posts: 1 / 4 = 25.00%.
			assertEquals("Out of 4 posts, 1 were flagged.", label(results, "postOutOfPosts").getText());
			assertEquals("25.00%", label(results, "bigPercent").getText());
		});
	}

	@Test
	void postOnSeveralRowsLandsOnceInMostSevereRow() throws Exception {
		// The first post hits all three rows but is counted once, in row 0; the second hits water
		// and earth and lands in row 1.
		Stage results = filter("{\"timestamp\": 1, \"data\": [{\"post\": \"earth water fire\"}]}",
				"{\"timestamp\": 2, \"data\": [{\"post\": \"earth water\"}]}");
		onFx(() -> {
			assertEquals("1", label(results, "realBadLabel").getText());
			assertEquals("1", label(results, "badLabel").getText());
			assertEquals("0", label(results, "okLabel").getText());
		});
	}

	/** Runs PostFilter with rows fire / water / earth and returns its results window. */
	private Stage filter(String... entries) throws Exception {
		// Same status_updates shape that data() writes to disk.
		String json = "{\"status_updates\": [" + String.join(",", entries) + "]}";
		return onFx(() -> {
			PostFilter postFilter = new PostFilter(json);
			// Rows run from most to least severe, matching realBadLabel, badLabel and okLabel.
			postFilter.setWordFilter(new String[][] {{"fire"}, {"water"}, {"earth"}});
			postFilter.searchPosts();
			return findStage("Inappropriate Results");
		});
	}

	private Path data(String... entries) throws Exception {
		return Files.writeString(dir.resolve("data.json"),
				"{\"status_updates\": [\n" + String.join(",\n", entries) + "\n]}\n");
	}

	/** Opens the program's file dialog and gives it the keyboard focus. */
	private void openFileDialog() throws Exception {
		// runLater rather than onFx: fire does not return while the dialog is open, so onFx would
		// time out.
		Platform.runLater(() -> button("getFileButton").fire());
		// search --sync blocks until a visible window titled "Get Data File" exists, then waits
		// until it has the focus.
		xdotool("search", "--sync", "--onlyvisible", "--name", "Get Data File", "windowfocus", "--sync");
	}

	/** Answers the program's file dialog with the file's absolute path and waits until it is read. */
	private void chooseFile(Path file) throws Exception {
		pickFile(file);
		waitUntil(() -> findStage("Progress Window") == null);
	}

	/** Answers the program's file dialog with the file's absolute path. */
	private void pickFile(Path file) throws Exception {
		openFileDialog();
		xdotool("type", "/");
		// The "/" opens GTK's location field, which may drop keys while it appears: retype it all.
		xdotool("sleep", "1", "key", "ctrl+a");
		// 30 ms between keys so the field can keep up.
		xdotool("type", "--delay", "30", file.toAbsolutePath().toString());
		xdotool("sleep", "1", "key", "Return");
		String name = "File: " + file.getFileName();
		// The dialog has returned once the label names the chosen file.
		waitUntil(() -> label(stage, "fileText").getText().equals(name));
	}

	private static void xdotool(String... args) throws Exception {
		// Prepends the program name to the given arguments.
		String[] command = new String[args.length + 1];
		command[0] = "xdotool";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).inheritIO().start();
		// A hung xdotool is killed after 30 s; a non-zero exit also fails the test.
		if (!process.waitFor(30, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			fail("xdotool timed out: " + String.join(" ", args));
		}
		assertEquals(0, process.exitValue(), "xdotool failed");
	}

	private static Stage findStage(String title) {
		for (Window window : Window.getWindows())
			if (window instanceof Stage && title.equals(((Stage) window).getTitle()) && window.isShowing())
				return (Stage) window;
		return null;
	}

	private static javafx.scene.Node node(Stage s, String id) {
		// Looks in the stage's current scene, so after a view swap it finds the new view's
		// controls, and it returns null for ids not present.
		return s.getScene().lookup("#" + id);
	}

	private static Label label(Stage s, String id) {
		return (Label) node(s, id);
	}

	private ButtonBase button(String id) {
		return (ButtonBase) node(stage, id);
	}

	private static void onFx(Runnable r) throws Exception {
		// Wraps the Runnable as a Callable returning null.
		onFx(() -> {
			r.run();
			return null;
		});
	}

	private static <T> T onFx(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		Platform.runLater(task);
		// An exception thrown in the task, including an assertion failure, comes back wrapped in
		// ExecutionException; a blocked FX thread gives a TimeoutException after 20 s.
		return task.get(20, TimeUnit.SECONDS);
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Overall 20 s deadline, checked between polls that are 100 ms apart; each poll runs the
		// condition on the FX thread.
		long end = System.currentTimeMillis() + 20000;
		while (!onFx(condition)) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting on the FX thread");
			Thread.sleep(100);
		}
	}
}
