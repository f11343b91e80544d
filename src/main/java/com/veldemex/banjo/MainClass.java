/*
 * Starts on the menu screen; dispose frees the game screen only when gameScreenShown is set, since
 * that screen's resources exist only after its show has run.
 */
package com.veldemex.banjo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class MainClass extends Game {

	public BitmapFont font, listFont;

	public boolean gameScreenShown = false;

	public MenuScreen menuScreen = new MenuScreen(this);
	public GameScreen gameScreen = new GameScreen(this);

	@Override
	public void create() {
		setScreen(menuScreen);
	}
	
	@Override
	public void dispose () {
		super.dispose();
		menuScreen.dispose();
		if(gameScreenShown){
			gameScreen.dispose();
		}
	}

}
