package com.daltevio.game.asteroids;

import com.daltevio.resources.PropertyBundle;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The texts come from the language file of the phone's locale, and from the English defaults
 * where it has none.
 */
public class LanguageFileTest {

    @Test
    public void textsComeFromTheFileOfTheLocaleOrItsLanguage() {
        // There is no language_xx-YY.properties, so language_xx.properties is read.
        System.setProperty("microedition.locale", "xx-YY");
        assertEquals("PAUSA", GameStrings.pausedText);
        // A backslash carries the value on to the next line; carriage returns are dropped.
        assertEquals("Tecla 5\nEmpuje", GameStrings.controlsBody);
        assertEquals("Salir=Fin", GameStrings.quitGameText);
        assertEquals("Back", GameStrings.backText);
        assertEquals("WAVE CLEAR", GameStrings.waveClearText);

        PropertyBundle.setForcedLocale("en-US");
        try {
            assertEquals("PAUSED", new PropertyBundle().getString("key19", "PAUSED"));
        } finally {
            PropertyBundle.setForcedLocale(null);
        }

        // A device that gives no locale gets the defaults.
        System.clearProperty("microedition.locale");
        assertEquals("PAUSED", new PropertyBundle().getString("key19", "PAUSED"));
    }
}
