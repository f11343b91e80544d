/*
 * Shows the start menu: a faded full-screen background, a centred instrument picture and one Play
 * button that switches to the game screen. show builds every resource and sizes the layout from
 * the window size read once; render draws the sprites and then the stage; dispose frees the
 * resources. The two fonts are generated here and handed to the main class, which shares them with
 * the game screen, so whether this screen releases them depends on whether that screen was shown.
 */
package com.veldemex.banjo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

public class MenuScreen implements Screen {

	private MainClass mainClass;
	private Texture background;
	private SpriteBatch batch;
	private Stage stage;
	private Texture instrument;
	private Texture upTexture;
	private Texture downTexture;
	private BitmapFont font;
	private BitmapFont listFont;
	/**
	 * Sizes scale with the window so the layout follows the device resolution: menu font size,
	 * button width and button height use the width, while the list font and picture height use the
	 * height.
	 */
	private final float BUTTON_WIDTH_RATIO = 0.6f;
	private final float BUTTON_HEIGHT_RATIO = 0.15f;
	private final float FONT_SIZE_RATIO = 0.045f;
	private final float LIST_FONT_SIZE_RATIO = 0.13f;
	private final float PICTURE_SIZE_RATIO = 0.5f;	
	/**
	 * The window size is captured in show and used by render; resize does nothing here, so these
	 * values are not updated afterwards.
	 */
	private int w;
	private int h;
	
	public MenuScreen(MainClass mainClass){
		this.mainClass = mainClass;
	}

	@Override
	public void show() {		
		w = Gdx.graphics.getWidth();
		h = Gdx.graphics.getHeight();
		
		// initialize font
		FreeTypeFontGenerator generator = 
			new FreeTypeFontGenerator(Gdx.files.internal("roboto_condensed_bold.ttf"));
		FreeTypeFontParameter parameter = new FreeTypeFontParameter();		
		// For a 1080 wide window the menu font is (int)(1080 * 0.045) = 48 pixels, because the
		// cast truncates 48.6.
		parameter.size = (int)(w * FONT_SIZE_RATIO);
		parameter.color = Color.BLACK;
		font = generator.generateFont(parameter);
		// The same parameter object is reused, so only the size changes and the colour stays
		// black; a 1920 tall window gives (int)(1920 * 0.13) = 249.
		parameter.size = (int)(h * LIST_FONT_SIZE_RATIO);
		listFont = generator.generateFont(parameter);
		// The generator is needed only to build the two fonts, so it is released as soon as both
		// exist.
		generator.dispose();
		// The main class keeps these references so another screen can draw with the same fonts,
		// which is why dispose checks who owns them.
		mainClass.font = font;
		mainClass.listFont = listFont;
		
		batch = new SpriteBatch();		
		instrument = new Texture(Gdx.files.internal("instrument.png"));
		instrument.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		background = new Texture(Gdx.files.internal("background.jpg"));
		
		// A ScreenViewport maps one stage unit to one pixel, so the pixel sizes computed below
		// apply directly.
		stage = new Stage(new ScreenViewport());
		
		// menu style button
		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		upTexture = new Texture(Gdx.files.internal("light_gray_button.png"));
		upTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textButtonStyle.up = new Image(upTexture).getDrawable();
		downTexture = new Texture(Gdx.files.internal("dark_gray_button.png"));
		downTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		textButtonStyle.down = new Image(downTexture).getDrawable();
		textButtonStyle.font = font;
		
		TextButton okBtn = new TextButton("Play", textButtonStyle);
		okBtn.setWidth(w * BUTTON_WIDTH_RATIO);
		okBtn.setHeight(w * BUTTON_HEIGHT_RATIO);
		// For w = 1080 and h = 1920 the button is 648 by 162, placed at x = (1080 - 648) / 2 = 216
		// and y = 1920 * 2 / 3 = 1280, measured from the bottom.
		okBtn.setPosition((w - okBtn.getWidth()) / 2, h*2/3);
		okBtn.addListener(new InputListener() {			
			// The screen switches on touch down rather than on release; returning true marks the
			// event as handled.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game();
				return true;
			}
		});		
		
		stage.addActor(okBtn);
		
		// Without this call the stage receives no touches and the button never reacts.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
		batch.begin();
		// for background
		batch.setColor(
			batch.getColor().r, 
			batch.getColor().r, 
			batch.getColor().r, 0.3f);
		// Alpha 0.3 blends the background over the white clear colour so it appears faded; the
		// tint stays on the batch until it is reset below.
		batch.draw(background, 0, 0, w, h);
		
		int instrH = (int)(h * PICTURE_SIZE_RATIO);
		// Keeps the picture's aspect ratio, and multiplying before dividing keeps integer
		// precision: a 400 by 600 texture with instrH = 960 gives 400 * 960 / 600 = 640.
		int instrW = instrument.getWidth() * instrH / instrument.getHeight();
		// Alpha goes back to 1 so the picture is drawn opaque.
		batch.setColor(
			batch.getColor().r, 
			batch.getColor().r, 
			batch.getColor().r, 1);
		// The picture is centred horizontally and raised by the list-font ratio of the height, so
		// on a 1920 tall window its bottom edge sits at 249.6.
		batch.draw(instrument, (w - instrW) / 2, h * LIST_FONT_SIZE_RATIO, instrW, instrH);
		
		batch.end();
		
		//for listeners
		stage.draw();
		stage.act(Gdx.graphics.getDeltaTime());
	}

	@Override
	public void resize(int width, int height) {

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
	public void dispose() {
		// The fonts are released here only when the game screen never took them; otherwise its
		// dispose releases them.
		if (!mainClass.gameScreenShown) {
			font.dispose();
			listFont.dispose();
		}
		batch.dispose();
		instrument.dispose();
		upTexture.dispose();
		downTexture.dispose();
		background.dispose();
		stage.dispose();
	}
	
	private void game(){
		// Hands control to the game screen held by the main class; this method itself releases
		// none of the menu's resources.
		mainClass.setScreen(mainClass.gameScreen);
	}

}
