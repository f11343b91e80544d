/*
 * Checks the game screen reached from the menu's Play button through the app's real UI on a
 * simulated phone. Each test starts a fresh launcher with play(), then taps note buttons and picks
 * select-box rows through Phone. It reads back the stage's actors, the sounds ShadowSpeaker
 * recorded, the interstitial log lines and the "settings" preferences. The last test writes
 * preferences before starting, to check that they are applied at launch.
 */
package com.veldemex.banjo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.veldemex.banjo.stubs.Phone;
import com.veldemex.banjo.stubs.ShadowSpeaker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    /**
     * The eight labels of a single octave, in the order the stage holds the note buttons.
     */
    private static final List<String> ONE_OCTAVE = Arrays.asList("C1", "D1", "E1", "F1", "G1", "A1", "B1", "C2");

    /**
     * Starting and tapping Play leaves the game screen current, so later stage() calls read its
     * stage.
     */
    private static MainClass play() throws Exception {
        Phone.start();
        Phone.tap(Phone.actor("Play"));
        return (MainClass) Phone.activity.getApplicationListener();
    }

    /**
     * Collects every TextButton in stage order; the label assertions show that these are only the
     * note buttons.
     */
    private static List<TextButton> notes() throws Exception {
        List<TextButton> notes = new ArrayList<TextButton>();
        for (Actor actor : Phone.stage().getActors()) {
            if (actor instanceof TextButton) {
                notes.add((TextButton) actor);
            }
        }
        return notes;
    }

    private static List<String> labels(List<TextButton> notes) {
        List<String> labels = new ArrayList<String>();
        for (TextButton note : notes) {
            labels.add(note.getText().toString());
        }
        return labels;
    }

    /**
     * The box is found by the item it shows, and its items print as "[Single Octave, Double
     * Octave]".
     */
    private static String items(String shown) throws Exception {
        return ((SelectBox<?>) Phone.actor(shown)).getItems().toString();
    }

    /**
     * The app's own preferences file; reads use -1 as the default so that an unsaved key stands
     * out.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Reads the screen's private texture and takes the path of the file it was loaded from, such
     * as "background.jpg".
     */
    private static String background(MainClass mainClass) throws Exception {
        Texture background = (Texture) Phone.field(mainClass.gameScreen, "background");
        return ((FileTextureData) background.getTextureData()).getFileHandle().path();
    }

    @Test
    public void playOpensTheGameWithOneOctaveAndShowsTheInterstitial() throws Exception {
        MainClass mainClass = play();

        assertTrue(mainClass.getScreen() instanceof GameScreen);
        assertTrue(mainClass.gameScreenShown);
        assertEquals(ONE_OCTAVE, labels(notes()));
        for (String box : new String[] {"Double Line", "Background 1", "Single Octave", "Banjo"}) {
            assertTrue(Phone.actor(box) instanceof SelectBox);
        }

        // A shown interstitial is spent, so the game's next request shows a new one.
        Phone.activity.showInterstitial();
        // Start requests an ad, and opening the game shows it and requests another. The explicit
        // call then logs a show and a third request.
        List<String> ads = new ArrayList<String>();
        for (ShadowLog.LogItem ad : ShadowLog.getLogsForTag("InterstitialAd")) {
            ads.add(ad.msg);
        }
        assertEquals(Arrays.asList("requested", "shown", "requested", "shown", "requested"), ads);
    }

    @Test
    public void eachNoteButtonPlaysItsOwnSound() throws Exception {
        play();
        // Fifteen buttons play C3 through C5, although the single-octave labels read C1 to C2.
        Phone.pick("Single Octave", "Double Octave");
        List<String> expected = new ArrayList<String>();
        for (String sound : new String[] {"C3", "D3", "E3", "F3", "G3", "A3", "B3", "C4", "D4", "E4", "F4", "G4", "A4", "B4", "C5"}) {
            expected.add("sounds/" + sound + ".mp3");
        }
        // Empties the recording so that only the taps below count.
        ShadowSpeaker.played.clear();

        for (TextButton note : notes()) {
            Phone.tap(note);
        }

        assertEquals(expected, ShadowSpeaker.played);
    }

    @Test
    public void layoutsMoveTheButtonsAndFullScreenForcesOneOctave() throws Exception {
        play();
        float width = Phone.stage().getWidth();

        Phone.pick("Double Line", "Single Line");
        List<TextButton> notes = notes();
        for (TextButton note : notes) {
            // In Single Line every button shares the first button's y; drawMode 1 is saved.
            assertEquals(notes.get(0).getY(), note.getY(), 0);
        }
        assertEquals(1, settings().getInt("drawMode", -1));

        Phone.pick("Single Line", "Full Screen");
        notes = notes();
        assertEquals(ONE_OCTAVE, labels(notes));
        for (int i = 0; i < notes.size(); i++) {
            // Full Screen makes each button a fifth of the stage wide, within half a pixel for
            // rounding. Indexes 0 to 3 share one row and 4 to 7 share another.
            assertEquals(0.2f * width, notes.get(i).getWidth(), 0.5f);
            assertEquals(notes.get(i < 4 ? 0 : 4).getY(), notes.get(i).getY(), 0);
        }
        // In the stage's y-up coordinates, the second row is lower.
        assertTrue(notes.get(4).getY() < notes.get(0).getY());
        // Full Screen leaves only Single Octave to pick, and saves drawMode 2.
        assertEquals("[Single Octave]", items("Single Octave"));
        assertEquals(2, settings().getInt("drawMode", -1));

        Phone.pick("Full Screen", "Double Line");
        // Double Line brings back the second octave and saves drawMode 0.
        assertEquals("[Single Octave, Double Octave]", items("Single Octave"));
        assertEquals(0, settings().getInt("drawMode", -1));
    }

    @Test
    public void theChosenBackgroundIsDrawnAndSaved() throws Exception {
        MainClass mainClass = play();
        assertEquals("background.jpg", background(mainClass));

        Phone.pick("Background 1", "Background 2");

        assertEquals("background2.jpg", background(mainClass));
        // Background 2 is saved as index 1.
        assertEquals(1, settings().getInt("selectedBackground", -1));
    }

    @Test
    public void octavesAddAndRemoveTheSecondOctaveEachTime() throws Exception {
        play();
        // Two rounds show that adding and removing the octave can be repeated.
        for (int i = 0; i < 2; i++) {
            Phone.pick("Single Octave", "Double Octave");
            assertEquals(15, notes().size());
            // With two octaves, Full Screen drops out of the layout choices.
            assertEquals("[Double Line, Single Line]", items("Double Line"));
            assertEquals(2, settings().getInt("numberOfOctaves", -1));

            Phone.pick("Double Octave", "Single Octave");
            assertEquals(ONE_OCTAVE, labels(notes()));
            assertEquals("[Double Line, Single Line, Full Screen]", items("Double Line"));
            assertEquals(1, settings().getInt("numberOfOctaves", -1));
        }
    }

    @Test
    public void savedSettingsAreAppliedOnTheNextStart() throws Exception {
        // Committed before start, so the app reads these values as it launches.
        settings().edit().putInt("drawMode", 2).putInt("selectedBackground", 0).putInt("numberOfOctaves", 1).commit();
        MainClass mainClass = play();
        // actor throws when nothing shows the text, so these lookups check that the saved choices
        // are shown.
        Phone.actor("Full Screen");
        Phone.actor("Single Octave");
        assertEquals(ONE_OCTAVE, labels(notes()));
        assertEquals(0.2f * Phone.stage().getWidth(), notes().get(0).getWidth(), 0.5f);
        assertEquals("background.jpg", background(mainClass));
        // Closes the activity before the next start with other settings.
        Phone.back();

        settings().edit().putInt("drawMode", 0).putInt("selectedBackground", 1).putInt("numberOfOctaves", 2).commit();
        mainClass = play();
        Phone.actor("Double Line");
        Phone.actor("Double Octave");
        assertEquals(15, notes().size());
        // selectedBackground 1 maps to background2.jpg.
        assertEquals("background2.jpg", background(mainClass));
    }

}
