/*
 * Runs the note-playing screen: show loads textures, fifteen sounds and a button for each, then
 * builds dropdowns for layout mode, background, octave count and instrument, and lays the buttons
 * out. Layout state (drawMode, numberOfOctaves, actualNumberOfSounds) is shared by the dropdown
 * listeners, resetButtonsPositions and render, and every layout or background change is written to
 * the "settings" preferences so show can restore it next time. setLibGdxCallback must be called
 * before show, which calls showInterstitial on it. Everything created in show is freed in dispose,
 * so dispose is only valid after show has run.
 */
package com.veldemex.banjo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.Date;

public class GameScreen implements Screen {

    /**
     * Supplied from outside through setLibGdxCallback; the instrument dropdown hands the chosen
     * name to startInstrument.
     */
    public interface LibGdxCallback {
        void startInstrument(String instrumentName);
        void showInterstitial();
    }

    public static final String[] instrumentsNames = {"Banjo", "Bass Clarinet", "Bassoon", "Bells", "Cello", "Clarinet", "Flute", "Pipe Organ", "Saxophone", "Trumpet", "Violin", "Xylophone"};

    private MainClass mainClass;

    private Texture background;
    private Texture instrument;
    private SpriteBatch batch;

    private Skin skin;
    private Stage stage;

    private BitmapFont font;
    private BitmapFont listFont;

    private int finalInstrumentWidth;
    private float instrumentTextureRatio;

    private LibGdxCallback libGdxCallback;

    private final int NUMBER_OF_SOUNDS = 15;

    private final float VERTICAL_MARGIN_RATIO = 0.05f;
    private final float HORIZONTAL_MARGIN_RATIO = 0.09f;
    private final float SINGLE_LINE_HORIZONTAL_MARGIN_RATIO = 0.2f;
    private final float FULL_SCREEN_HORIZONTAL_MARGIN_RATIO = 0.13f;

    private final float BUTTON_SIZE_RATIO = 0.1f;
    private final float FULL_SCREEN_BUTTON_SIZE_RATIO = 0.2f;

    private final float FONT_SIZE_RATIO = 0.045f;

    private final float LIST_FONT_SIZE_RATIO = 0.13f;

    private final float INSTRUMENT_BOTTOM_OFFSET = 0.1f;

    /**
     * Milliseconds a button waits before the same button can play again on enter.
     */
    private final int START_INTERVAL = 150;

    private final String currentInstrument = "Banjo";
    /**
     * Button labels; index i pairs with soundsNames[i], and indexes 8 to 14 form the upper octave
     * that removeActors and addActors take off and put back on the stage.
     */
    private final String[] letters = {"C1", "D1", "E1", "F1", "G1", "A1", "B1", "C2", "D2", "E2", "F2", "G2", "A2", "B2", "C3"};
    private final String[] soundsNames = {"C3.mp3", "D3.mp3", "E3.mp3", "F3.mp3", "G3.mp3", "A3.mp3", "B3.mp3", "C4.mp3", "D4.mp3", "E4.mp3", "F4.mp3", "G4.mp3", "A4.mp3", "B4.mp3", "C5.mp3"};
    private final String[] box1Items = {"Double Line", "Single Line", "Full Screen"};
    private final String[] box2Items = {"Background 1", "Background 2"};
    private final String[] box3Items = {"Single Octave", "Double Octave"};

    private int w, h;

    private Sound[] soundsToDispose = new Sound[NUMBER_OF_SOUNDS];

    private Texture upTexture;
    private Texture downTexture;

    private CustomTextButton[] customTextButtons = new CustomTextButton[NUMBER_OF_SOUNDS];

    private SelectBox[] lists = new SelectBox[3];

    /**
     * row, col and padding are a layout cursor shared across setButtonPosition calls; -1 marks
     * that the next call must compute the starting corner and spacing.
     */
    private int row = -1;
    private int col = -1;
    private int padding = -1;
    private int drawMode = 0;
    private int selectedBackground = 0;
    private int numberOfOctaves = 1;
    /**
     * How many buttons, from index 0, resetButtonsPositions lays out: 8 for one octave, 15 for
     * two.
     */
    private int actualNumberOfSounds = 8;

    private boolean soundCancelable = false;
    private boolean multiOctave = true;

    public GameScreen(MainClass g) {
        mainClass = g;
    }


    public void setLibGdxCallback(LibGdxCallback l){
        libGdxCallback = l;
    }

    @Override
    public void dispose() {
        background.dispose();
        instrument.dispose();
        upTexture.dispose();
        downTexture.dispose();
        stage.dispose();
        // listFont was added to the skin and is disposed below, so the skin lets go of it first.
        skin.remove("default-font", BitmapFont.class);
        skin.dispose();
        batch.dispose();
        font.dispose();
        listFont.dispose();
        for(Sound sound : soundsToDispose){
            sound.dispose();
        }
    }

    /**
     * Takes the upper-octave buttons off the stage; the lookup relies on each of them being on the
     * stage at the time of the call.
     */
    private void removeActors(){
        Array<Actor> actors = stage.getActors();
        for(int i = 8; i < NUMBER_OF_SOUNDS; i++){
            actors.get(actors.indexOf(customTextButtons[i], true)).remove();
        }
    }

    private void addActors(){
        for(int i = 8; i < NUMBER_OF_SOUNDS; i++) {
            stage.addActor(customTextButtons[i]);
        }
    }

    /**
     * Every one of the 15 buttons is added to the stage here, including the upper octave, and the
     * shared layout cursor carries on across the loop; the positions are redone by
     * resetButtonsPositions at the end of show.
     */
    private void createAllButtons(){
        for (int i = 0; i < NUMBER_OF_SOUNDS; i++) {
            final Sound sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + soundsNames[i]));
            soundsToDispose[i] = sound;
            final CustomTextButton customButton = createNewButton(letters[i], sound);
            stage.addActor(customButton);
            setButtonPosition(drawMode, customButton, i);
            customTextButtons[i] = customButton;
        }
    }

    /**
     * Falls back to double line, background 0 and one octave when nothing has been saved yet.
     */
    private void loadState(){
        Preferences pref = Gdx.app.getPreferences("settings");
        drawMode = pref.getInteger("drawMode", 0);
        selectedBackground = pref.getInteger("selectedBackground", 0);
        numberOfOctaves = pref.getInteger("numberOfOctaves", 1);
    }

    private void saveState(){
        Preferences pref = Gdx.app.getPreferences("settings");
        pref.putInteger("drawMode", drawMode);
        pref.putInteger("selectedBackground", selectedBackground);
        pref.putInteger("numberOfOctaves", numberOfOctaves);
        pref.flush();
    }

    /**
     * An id other than 0 or 1 keeps the current texture; the state is saved in every case, so a
     * change of background is persisted at once.
     */
    private void changeBackground(int id){
        switch (id) {
            case 0:
                if (background != null)
                    background.dispose();
                background = new Texture(Gdx.files.internal("background.jpg"));
                background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                break;
            case 1:
                if (background != null)
                    background.dispose();
                background = new Texture(Gdx.files.internal("background2.jpg"));
                background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                break;
        }
        saveState();
    }

    @Override
    public void show() {

        w = Gdx.graphics.getWidth();
        h = Gdx.graphics.getHeight();

        // multiOctave is never reassigned here, so this sets 15; the octave dropdown below can
        // lower it to 8.
        if(multiOctave){
            actualNumberOfSounds = NUMBER_OF_SOUNDS;
        }else{
            actualNumberOfSounds = 8;
        }

        this.font = mainClass.font;
        this.listFont = mainClass.listFont;
        skin = new Skin(Gdx.files.internal("skin/uiskin.json"));

        // The background is loaded only after loadState so that the saved choice is the one shown.
        instrument = new Texture(Gdx.files.internal("instrument.png"));
        loadState();
        changeBackground(selectedBackground);
        batch = new SpriteBatch();

        instrument.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        instrumentTextureRatio = (float) instrument.getHeight() / instrument.getWidth();

        // The instrument fills the lower half minus a bottom offset, keeping its aspect ratio;
        // with h = 1000 and a 300x600 image, the height is 500 - 100 = 400 and the ratio 2, so the
        // width is 200.
        int availableInstrumentHeight = (int) (h/2 - h*INSTRUMENT_BOTTOM_OFFSET);
        finalInstrumentWidth = (int) (availableInstrumentHeight/instrumentTextureRatio);

        stage = new Stage(new ScreenViewport());

        createAllButtons();

        // Registered under the name that dispose removes before disposing the skin.
        skin.add("default-font", listFont, BitmapFont.class);

        final SelectBox<String> selectBox = new SelectBox<String>(skin);
        lists[0] = selectBox;
        selectBox.setWidth(w*2*BUTTON_SIZE_RATIO);
        selectBox.setHeight(h*BUTTON_SIZE_RATIO/2);
        selectBox.setPosition(0, h-selectBox.getHeight());
        selectBox.setItems(box1Items);
        // In full screen the octave dropdown is cut to "Single Octave"; lists[2] is still empty on
        // the first show because that dropdown is created further down.
        switch (drawMode) {
            case 0:
                selectBox.setSelected(box1Items[0]);
                break;
            case 1:
                selectBox.setSelected(box1Items[1]);
                break;
            case 2:
                selectBox.setSelected(box1Items[2]);

                if (lists[2] != null) {
                    lists[2].setItems(box3Items[0]);
                    lists[2].setSelected(box3Items[0]);
                }
                break;
        }
        // Full screen only has room for eight buttons, so choosing it limits the octave dropdown
        // to one entry, while the other two modes restore both entries.
        selectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (selectBox.getSelected().equals(box1Items[0])) {
                    drawMode = 0;
                    resetButtonsPositions();

                    if (lists[2] != null) {
                        lists[2].setItems(box3Items);
                    }
                } else if (selectBox.getSelected().equals(box1Items[1])) {
                    drawMode = 1;
                    resetButtonsPositions();

                    if (lists[2] != null) {
                        lists[2].setItems(box3Items);
                    }
                } else if (selectBox.getSelected().equals(box1Items[2])) {
                    drawMode = 2;
                    resetButtonsPositions();

                    if (lists[2] != null) {
                        lists[2].setItems(box3Items[0]);
                        lists[2].setSelected(box3Items[0]);
                    }
                }
            }
        });
        stage.addActor(selectBox);

        final SelectBox<String> selectBox2 = new SelectBox<String>(skin);
        lists[1] = selectBox2;
        selectBox2.setWidth(w*2*BUTTON_SIZE_RATIO);
        selectBox2.setHeight(h*BUTTON_SIZE_RATIO*0.6f);
        // Placed just right of the first dropdown and aligned to its top edge.
        selectBox2.setPosition(selectBox2.getWidth(), h-selectBox.getHeight());
        selectBox2.setItems(box2Items);
        selectBox2.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if(selectBox2.getSelected().equals(box2Items[0])){
                    selectedBackground = 0;
                    changeBackground(0);
                }else if(selectBox2.getSelected().equals(box2Items[1])){
                    selectedBackground = 1;
                    changeBackground(1);
                }
            }
        });

        switch (selectedBackground){
            case 0:
                selectBox2.setSelected(box2Items[0]);
                break;
            case 1:
                selectBox2.setSelected(box2Items[1]);
                break;
        }

        stage.addActor(selectBox2);

        if (multiOctave) {
            final SelectBox<String> selectBox3 = new SelectBox<String>(skin);
            lists[2] = selectBox3;
            selectBox3.setWidth(w*2*BUTTON_SIZE_RATIO);
            selectBox3.setHeight(h*BUTTON_SIZE_RATIO/2);
            selectBox3.setPosition(selectBox.getWidth() + selectBox2.getWidth(), h - selectBox.getHeight());
            selectBox3.setItems(box3Items);
            // Going to two octaves removes "Full Screen" from the mode dropdown, which keeps full
            // screen and two octaves from being selected together.
            selectBox3.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    if (selectBox3.getSelected().equals(box3Items[0])) {
                        numberOfOctaves = 1;
                        actualNumberOfSounds = 8;
                        removeActors();
                        resetButtonsPositions();

                        lists[0].setItems(box1Items);
                    } else if (selectBox3.getSelected().equals(box3Items[1])) {

                        numberOfOctaves = 2;
                        actualNumberOfSounds = NUMBER_OF_SOUNDS;
                        addActors();
                        resetButtonsPositions();

                        lists[0].setItems(box1Items[0], box1Items[1]);
                    }
                }
            });

            switch (numberOfOctaves) {
                case 1:
                    selectBox3.setSelected(box3Items[0]);
                    // "Single Octave" is already selected after setItems, so setSelected fires no
                    // change and the upper buttons are removed here.
                    removeActors();
                    break;
                case 2:
                    selectBox3.setSelected(box3Items[1]);
                    lists[0].setItems(box1Items[0], box1Items[1]);
                    break;
            }

            stage.addActor(selectBox3);
        }

        // Pinned to the top-right corner; the listener switches the instrument through the
        // callback rather than on this screen.
        final SelectBox<String> selectBox4 = new SelectBox<String>(skin);
        selectBox4.setWidth(w*2*BUTTON_SIZE_RATIO);
        selectBox4.setHeight(h*BUTTON_SIZE_RATIO/2);
        selectBox4.setPosition(w-selectBox4.getWidth(), h-selectBox.getHeight());

        selectBox4.setItems(instrumentsNames);
        selectBox4.setSelected(currentInstrument);

        selectBox4.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                libGdxCallback.startInstrument(selectBox4.getSelected());
            }
        });

        stage.addActor(selectBox4);

        // Lays out the first actualNumberOfSounds buttons again with the final mode and octave
        // count, replacing the positions set while the buttons were being created.
        resetButtonsPositions();

        Gdx.input.setInputProcessor(stage);

        libGdxCallback.showInterstitial();
        mainClass.gameScreenShown = true;

    }

    /**
     * Only the viewport is updated: w, h and the button layout stay as computed in show.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();

        // The background is drawn faded to alpha 0.3; the batch keeps this colour, so every frame
        // sets it again before drawing.
        batch.setColor(batch.getColor().r, batch.getColor().r, batch.getColor().r, 0.3f);
        batch.draw(background, 0,0,w,h);

        // In full screen, and in double line with two octaves, the buttons cover the instrument
        // area, so the instrument keeps the faded alpha; otherwise it is drawn fully opaque.
        if (!(drawMode == 2 || (drawMode == 0 && numberOfOctaves == 2))) {
            batch.setColor(batch.getColor().r, batch.getColor().r, batch.getColor().r, 1f);
        }
        
        // Centred horizontally, starting at 10% of the height and reaching the middle of the
        // screen, which matches the height used to work out finalInstrumentWidth.
        batch.draw(instrument, (w - finalInstrumentWidth) / 2, h*INSTRUMENT_BOTTOM_OFFSET, finalInstrumentWidth, (h / 2) - h*INSTRUMENT_BOTTOM_OFFSET);
        batch.end();

        stage.draw();
        stage.act(Gdx.graphics.getDeltaTime());

    }

    /**
     * Clearing the cursor makes the first setButtonPosition call recompute the starting corner;
     * buttons at index actualNumberOfSounds and above keep their old positions but are off the
     * stage in single-octave mode.
     */
    private void resetButtonsPositions(){
        row = -1;
        col = -1;
        padding = -1;
        for(int i = 0; i < actualNumberOfSounds; i++){
            setButtonPosition(drawMode, customTextButtons[i], i);
        }
        saveState();
    }

    /**
     * Stage y grows upwards, so subtracting from row moves the next row down. Mode 0 example with
     * w = 1000 and h = 600: size 100, row = 600 - 54 - 100 = 446, col = 50, padding = (1000 - 400
     * - 100) / 3 = 166, so the x positions of a row are 50, 316, 582 and 848. At button 4 one
     * octave drops row by 154 to 292, while two octaves drop it by 100 + (600 - 108 - 400) / 3 =
     * 130.67, giving 315 so that four rows fit.
     */
    private void setButtonPosition(int mode, CustomTextButton customButton, int number){

        switch (mode){
            case 0:
                if (row == -1) {
                    row = (int) (h - HORIZONTAL_MARGIN_RATIO * h - BUTTON_SIZE_RATIO * w);
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                    padding = (int) ((w - BUTTON_SIZE_RATIO * w * 4 - VERTICAL_MARGIN_RATIO * w * 2) / 3f);
                }
                customButton.setWidth(BUTTON_SIZE_RATIO * w);
                customButton.setHeight(BUTTON_SIZE_RATIO * w);
                if (number == 4 || number == 8 || number ==12) {
                    if(numberOfOctaves == 1){
                        row -= (h * HORIZONTAL_MARGIN_RATIO + BUTTON_SIZE_RATIO * w);
                    }else{
                        row -= (BUTTON_SIZE_RATIO * w + ((h - h * HORIZONTAL_MARGIN_RATIO * 2 - BUTTON_SIZE_RATIO * w * 4) / 3f));
                    }
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                }
                customButton.setPosition(col, row);
                col += (padding + (BUTTON_SIZE_RATIO * w));

                break;
            // Eight buttons per row with a one-time drop at button 8; with w = 1000 and h = 600,
            // padding = (1000 - 800 - 100) / 7 = 14, and row starts at 380, or 440 with two
            // octaves.
            case 1:
                if (row == -1) {
                    row = (int) (h - SINGLE_LINE_HORIZONTAL_MARGIN_RATIO * h - BUTTON_SIZE_RATIO * w);
                    if(numberOfOctaves == 2){
                        row += h * SINGLE_LINE_HORIZONTAL_MARGIN_RATIO/2;
                    }
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                    padding = (int) ((w - BUTTON_SIZE_RATIO * w * 8 - VERTICAL_MARGIN_RATIO * w * 2) / 7f);
                }
                customButton.setWidth(BUTTON_SIZE_RATIO * w);
                customButton.setHeight(BUTTON_SIZE_RATIO * w);
                if (number == 8) {
                    row -= (h * HORIZONTAL_MARGIN_RATIO + BUTTON_SIZE_RATIO * w);
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                }
                customButton.setPosition(col, row);
                col += (padding + (BUTTON_SIZE_RATIO * w));
                break;
            // Buttons are twice as large, laid out in two rows of four with a break only at button
            // 4; with w = 1000 and h = 600, size is 200, row starts at 322 and drops to 44.
            case 2:
                if (row == -1) {
                    row = (int) (h - FULL_SCREEN_HORIZONTAL_MARGIN_RATIO * h - FULL_SCREEN_BUTTON_SIZE_RATIO * w);
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                    padding = (int) ((w - FULL_SCREEN_BUTTON_SIZE_RATIO * w * 4 - VERTICAL_MARGIN_RATIO * w * 2) / 3f);
                }
                customButton.setWidth(FULL_SCREEN_BUTTON_SIZE_RATIO * w);
                customButton.setHeight(FULL_SCREEN_BUTTON_SIZE_RATIO * w);
                if (number == 4) {
                    row -= (FULL_SCREEN_HORIZONTAL_MARGIN_RATIO * h + FULL_SCREEN_BUTTON_SIZE_RATIO * w);
                    col = (int) (VERTICAL_MARGIN_RATIO * w);
                }
                customButton.setPosition(col, row);
                col += (padding + (FULL_SCREEN_BUTTON_SIZE_RATIO * w));
                break;
        }

    }

    /**
     * Each button gets its own style object, but all of them point at the same two textures.
     */
    private CustomTextButton createNewButton(String text, Sound playSound){
        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();

        // The textures are loaded by the first call and shared by every button, so dispose frees
        // them all.
        if (upTexture == null) {
            upTexture = new Texture(Gdx.files.internal("light_gray_button.png"));
            upTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        textButtonStyle.up = new Image(upTexture).getDrawable();
        if (downTexture == null) {
            downTexture = new Texture(Gdx.files.internal("dark_gray_button.png"));
            downTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        textButtonStyle.down = new Image(downTexture).getDrawable();

        textButtonStyle.font = font;

        final CustomTextButton customButton = new CustomTextButton(text, textButtonStyle);
        customButton.sound = playSound;

        customButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Date curDate = new Date();
                // Restarts the sound by stopping the previous instance first. Presses exactly
                // START_INTERVAL ms after startTime are skipped. soundCancelable is never set to
                // true, so this branch never runs.
                if(soundCancelable && curDate.getTime() - customButton.startTime != START_INTERVAL) {
                    customButton.sound.stop(customButton.soundId);
                    customButton.soundId = customButton.sound.play();
                }
                // Returning true claims the touch, so touchUp is delivered to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if(customButton.soundId != -1 && soundCancelable) {
                    customButton.sound.stop(customButton.soundId);
                }
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                // no cancelable sounds case
                if(!soundCancelable) {
                    Date curDate = new Date();
                    // The sound plays on touch enter rather than touchDown, so sliding a finger
                    // across the buttons plays each one in turn. Entering the same button again
                    // within START_INTERVAL ms is skipped.
                    if (curDate.getTime() - customButton.startTime > START_INTERVAL) {
                        customButton.soundId = customButton.sound.play();
                        customButton.startTime = curDate.getTime();
                    }
                }
            }

        });

        return customButton;

    }

    /**
     * Keeps each button's sound, the id of its last play (-1 before any play) and the time it last
     * played; startTime starts at 0, so the first enter always plays.
     */
    private class CustomTextButton extends TextButton {

        private Sound sound;
        private long soundId = -1;
        private long startTime = 0;

        public CustomTextButton(String text, TextButtonStyle style) {
            super(text, style);
        }

    }

}
