/*
 * Shows the main menu as a list and turns the chosen entry into a new screen id in
 * Asteroids.screen, which the run loop in Asteroids reads to pick the next screen. waitForReturn
 * blocks the loop thread while the menu is up. commandAction runs on the display's event thread
 * and ends that wait by changing the screen.
 */
package com.daltevio.game.asteroids;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This class acts as the main menu where the user
 * can navigate to all the major sections of the game.
 */
public class MainMenu extends List implements CommandListener
{
   private Command selectCommand, backCommand;
   private Asteroids game;

   /**
    * Creates a new instance of MainMenu
    */
   public MainMenu(Asteroids game)
   {
      super(GameStrings.selectText, List.IMPLICIT);
      this.game = game;

      // Create and set commands and command listener
      this.backCommand = new Command(GameStrings.backText, Command.BACK, 1);
      this.selectCommand = new Command(GameStrings.selectText, Command.OK, 1);
      addCommand(selectCommand);
      addCommand(backCommand);
      append(GameStrings.hiScoresText, null);
      append(GameStrings.instructionsText, null);
      append(GameStrings.controlsText, null);
      append(GameStrings.creditsText, null);

      // The fifth entry depends on whether a game is in progress, and index 4 in commandAction
      // tests the same flag.
      if (Asteroids.gameCanvas.resumeGame == true)
      {
         append(GameStrings.quitToMenuText, null);
      }
      else
      {
         append(GameStrings.quitGameText, null);
      }

      setCommandListener(this);
   }

   /**
    * This method is called every time when a command is invoked
    * on this menu
    */
   public void commandAction(Command cmd, Displayable d)
   {
      if (cmd == backCommand)
      {
         // Back resumes a paused game, or else goes to screen 1; runIntro shows that screen as the
         // title, since the intro has already cleared firstRun.
         if (Asteroids.gameCanvas.resumeGame == true)
         {
            Asteroids.screen = Asteroids.screenIds.gameScreen;
         }
         else
         {
            Asteroids.screen = 1;
         }
      }
      else if (cmd == selectCommand)
      {
         int key = getSelectedIndex();

         if (key == 0)
         {
            // Ids 6, 4, 5 and 7 match no run loop branch but the last, so each one opens the text
            // or score form.
            Asteroids.screen = 6;
            game.screenTitle = GameStrings.hiScoresText;
         }
         else if (key == 1)
         {
            Asteroids.screen = 4;
            game.screenTitle = GameStrings.instructionsText;
         }
         else if (key == 2)
         {
            Asteroids.screen = 5;
            game.screenTitle = GameStrings.controlsText;
         }
         else if (key == 3)
         {
            Asteroids.screen = 7;
            game.screenTitle = GameStrings.creditsText;
         }
         else if (key == 4)
         {
            // Quitting a game in progress clears it and returns to the title; otherwise screen 0
            // ends the run loop and the application exits.
            if (Asteroids.gameCanvas.resumeGame == true)
            {
               //Reset
               Asteroids.gameCanvas.resumeGame = false;
               Asteroids.gameCanvas.score = 0;
               Asteroids.screen = 1;
            }
            else
            {
               Asteroids.screen = 0;
            }
         }
      }
   }

   public void waitForReturn()
   {
      Asteroids.display.setCurrent(this);

      try
      {

         // Polls every 250 ms until commandAction changes the screen; screen is volatile, so this
         // thread sees a change made on another thread.
         while (Asteroids.screen == Asteroids.screenIds.menuScreen)
         {
            Thread.sleep(250);
         }
      }
      catch (Exception caught)
      {
      }
   }
}
