package jp.co.ixvomex.solitaire.common;

/**
 * The options that the game reads, with their plain defaults.
 */
public class GameOptions {
	private static GameOptions instance;

	/** Full screen in portrait too. */
	public boolean fullScreen;
	public boolean showStatusBar, showTitleBar;
	/** 2 moves a tapped card to a fitting column. */
	public int tapAction = 2;
	/** A glow on cards that reach a foundation. */
	public boolean foundationEffect = true;
	/** Cards below the run at the foot of a column are greyed. */
	public boolean runHighlight = true;
	/** Completed runs go to the foundations with their effect. */
	public boolean autoPlay = true;
	public int variantOption, toggleButton, toolbarPosition, columnLayout;
	/** 2 lays the finish area out in a row, in landscape and portrait alike. */
	public int landscapeFinishArea, portraitFinishArea;

	public static synchronized GameOptions getInstance() {
		if (instance == null) {
			instance = new GameOptions();
		}
		return instance;
	}
}
