/*
 * Holds every text the game shows as a constant, read once from the locale's language file when
 * the class is first used. The static block asks a PropertyBundle for each key in turn. The bundle
 * loads and parses the file on the first lookup, and each later lookup only reads its table. A key
 * missing from the file, or a file that cannot be found, leaves the English default given beside
 * that key.
 */
package com.daltevio.game.asteroids;

import com.daltevio.resources.PropertyBundle;

/**
 * Maintains all the strings for the game. This way it is easily changed for localization
 * of the game.
 */
public class GameStrings {
   public final static String backText;
   public final static String selectText;
   public final static String hiScoresText;
   public final static String newHighScoreText;
   public final static String instructionsText;
   public final static String controlsText;
   public final static String creditsText;
   public final static String optionsText;
   public final static String quitToMenuText;
   public final static String quitGameText;
   public final static String creditsBlurb;
   public final static String doneText;
   public final static String rankingText;
   public final static String congratulationsText;
   public final static String enterNameText;
   public final static String deleteText;
   public final static String selectHintText;
   public final static String getReadyText;
   public final static String gameOverText;
   public final static String pausedText;
   public final static String instructionsBody;
   public final static String controlsBody;
   public final static String waveClearText;
   public final static String waveText;
   
   
   static {
      // Load properties file for texts
      PropertyBundle bundle = new PropertyBundle(false);
      // Keys run from key0 to key23 in field order; each value is the text after the first '=' on
      // its line of the file.
      backText = bundle.getString("key0", "Back");
      selectText = bundle.getString("key1", "Select");
      hiScoresText = bundle.getString("key2", "Hi-Scores");
      newHighScoreText = bundle.getString("key3", "New High Score");
      instructionsText = bundle.getString("key4", "Instructions");
      controlsText = bundle.getString("key5", "Controls");
      creditsText = bundle.getString("key6", "Credits");
      optionsText = bundle.getString("key7", "Options");
      quitToMenuText = bundle.getString("key8", "Quit to Menu");
      quitGameText = bundle.getString("key9", "Quit Game");
      // In the file, a value spans several lines by ending each line with a backslash, which keeps
      // the line break in the text, as the \n does in this default.
      creditsBlurb = bundle.getString("key10", "Produced and Published\nby\nAcme Mobile\n\nUnder license\nfrom\nInfogrames\n\nDeveloped\nby\nBluefield Labs");
      doneText = bundle.getString("key11", "DONE");
      rankingText = bundle.getString("key12", "RANKING");
      congratulationsText = bundle.getString("key13", "CONGRATULATIONS");
      enterNameText = bundle.getString("key14", "Enter Your Name");
      deleteText = bundle.getString("key15", "DEL");
      selectHintText = bundle.getString("key16", "SEL");
      getReadyText = bundle.getString("key17", "GET READY");
      gameOverText = bundle.getString("key18", "GAME OVER");
      pausedText = bundle.getString("key19", "PAUSED");
      instructionsBody = bundle.getString("key20", "Your ship fires and moves in the direction it is facing.\n\nClear each level of all asteroids by shooting them with your torpedoes.\n\nUse thrust and hyperspace to avoid both asteroids and enemy ships.");
      controlsBody = bundle.getString("key21", "Key 5\nThrust\n\nKey 2\nFire\n\nKey 4\nRotate Left\n\nKey 6\nRotate Right\n\nKey 8\nHyperspace\n\nLeft Soft Key\nMenu\n\nRight Soft Key\nPause");
      waveClearText = bundle.getString("key22", "WAVE CLEAR");
      waveText = bundle.getString("key23", "WAVE");
      // Dropping the only reference to the bundle before asking for a collection lets its table of
      // parsed strings be freed, while the strings held by the fields above stay reachable.
      bundle = null;

      System.gc();
   }
}
