package com.daltevio.resources;

/**
* Thrown when the language file cannot be opened.
*/

public class ResourceException extends Exception {
    //our empty constructor
    public ResourceException() {
        super();
    }
    //constructor with a message
    public ResourceException(String err) {
        // The message is printed by loadFile only when debug is on.
        super(err);
    }
}
