package com.daltevio.resources;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Reads key=value pairs from a language file into a table on the first getString call. Each bundle
 * reads its file once.
 */
public final class PropertyBundle {
   private boolean debug     =  false;
   /**
    * Static, so it applies to every bundle, but only to bundles that have not loaded yet.
    */
   private static String forcedLocale = null;
   private Hashtable table = null;
   private boolean loaded = false;

   public PropertyBundle() {
      super();
      debug = false;
      //create hashtable
      table = new Hashtable();
   }

    public PropertyBundle(boolean showDebug) {
       super();
       debug = showDebug;
       table = new Hashtable();
    }

    public static void setForcedLocale(String locale) {
        forcedLocale = locale;
    }

    /*
     * Called from a getString call
     */
    private void ensureLoaded() {
        // Marked loaded even if no file was found, so a missing file is not searched again and
        // every lookup returns its default.
        loadFile();
        loaded = true;
    } //end method

    /**
    * Opens the most specific language file found, shortening the locale code
    * until a file exists
    */
    private final InputStreamReader openLanguageFile() throws ResourceException {
        String languageCode = null;

        //decide file
        if (forcedLocale != null) {
            languageCode = forcedLocale;
        } else {
            //get the device locale
            languageCode = System.getProperty("microedition.locale");
        } //end if
        // With no locale there is no file to look for, and every lookup returns its default.
        if (languageCode == null) {
            throw new ResourceException("No locale to find a file for");
        } //end if
        InputStream fileIn = null;
        int length=0;

        // Tries the full code, then drops the last three characters and tries again while the code
        // is longer than two. Example: "en-US" tries /language_en-US.properties, then
        // /language_en.properties.
        do {
            //read checker
            String fullFile = "/language" + "_" +  languageCode + ".properties";
            if (debug) {
                System.err.println("Looking for " + fullFile);
            } //end if

            //get file
            fileIn = getClass().getResourceAsStream(fullFile);

            //then shorten
            length = languageCode.length();
            if (length > 2) {
                languageCode = languageCode.substring(0, length-3);
            } //end if

        } while ((fileIn == null) && (length > 2));


        if (fileIn != null) {
            //return reader
            return  new InputStreamReader(fileIn);
        } else {
            // Reports the device locale even when a forced locale was used.
            throw  new ResourceException("Could not find file to open: Base = /language " + "languageCode = " +  System.getProperty("microedition.locale"));
        }

    }

    /**
    * This method reads an item from the data file
    * @return item
    */
    private final String readItem(InputStreamReader fileReader) {

        try{
            char[] data = new char[1];
            StringBuffer sb = new StringBuffer();
            boolean complete = false;
            boolean escape = false;
            int position =  -1;
            do  {
                int count = fileReader.read(data);
                if (count == -1) {
                    // Trailing text without a final line feed is still returned; only whitespace
                    // there counts as end of file.
                    if (sb.toString().trim().equals("")) {
                        return null;
                    } else {
                        return (sb.toString());
                    }
                } //end if

                if (debug) {
                    System.err.print(data[0]);
                } //end if

                // position is the position in the line and is 0 only for the first character, which
                // decides whether '#' starts a comment.
                position++;

                //Is this a control code
                switch(data[0]) {
                    //end Item at line feed
                    case '\n':
                        // A backslash is dropped and makes the next line feed part of the value,
                        // so a value can span several lines.
                        if (escape) {
                            if (debug) {
                               System.err.println("Escape Code - Intentional LineBreak");
                            } //end if
                            escape = false;
                            sb.append(data[0]);
                        } else {
                            if (debug) {
                                System.err.println("Item Done - LineBreak");
                            } //end if
                            complete = true;
                        } //end if

                        break;
                    //remove carriage returns & Calibrate the Counter
                    case '\r':
                        // Carriage returns are dropped and do not count as a position.
                        position--;
                        break;
                    //escape the next line break
                    case '\\':
                        escape = true;
                        break;
                    //Remove comments
                    case '#':
                        if (position == 0) {
                            //Check it is at the start of the line
                            char[] temp = new char[1];
                            while (temp[0]!='\n') {
                              if (fileReader.read(temp) == -1) {
                                 throw new EOFException();
                              }
                            } //end while
                            // After a comment line the next line is read into the same item, so
                            // comments never produce an entry.
                            position = -1;
                        } else {
                            sb.append(data[0]);
                            position++;
                        } //end if

                        break;

                    default:
                        sb.append(data[0]);
                        position++;
                        break;
                } //end switch

            } while(!complete);

            if (debug) {
                System.err.println("Read" + sb.toString());
            } //end if

            return  sb.toString();
        }catch(Exception caught) {
            if (debug) {
                System.err.println("Read Item : " + caught.getMessage());
            } //end if
            //return null
            return null;
        } //end try
    } //end method

    /**
    *Loads the Resource bundle File information into memory
    */
    private final void loadFile() {
        try {
            //open language file
            InputStreamReader fileReader = openLanguageFile();

            // Blank lines come back as empty strings and parseLine ignores them; the first null
            // ends loading.
            String item = null;
            do {
                //read item
                item = readItem(fileReader);

                //add it to the table
                parseLine(item);

            } while(item != null);

            //tidy up
            try {
                fileReader.close();
                fileReader = null;
            } catch (IOException IOx) {
                //Never mind
            }
        } catch(ResourceException rex) {
            if (debug) {
                System.err.println("Exception while parsing data file \n" + rex.getMessage());
            }
        } //end Try
    } //end method

    /**
    * Splits a key=value line and stores it in the table.
    */
    private final void parseLine(String data) {
        //use method
        if (data == null) {
            return;
        }

        //find the divider
        int divider = data.indexOf('=');

        //if no divider
        if (divider == -1) {
            return;
        }

        //split into ID and value
        String id = data.substring(0, divider);
        // Splits at the first '=', so the value may itself contain '='; neither side is trimmed.
        // Example: "key1=Select" stores "key1" with "Select". A repeated key keeps its last value.
        String value = data.substring(divider+1);

        //add to hashtable
        table.put(id, value);
    } //end method

    public final String getString(String key, String dflt) {

        //check load status
        if (loaded == false) {
            ensureLoaded();
        }

        //get from hashtable
        String result;
        result = (String)table.get(key);

        //check for default and return
        if (result == null) {
            // A missing key, or a file that was never found, gives dflt.
            result = dflt;
        }

        //return
        return result;
    }
}
