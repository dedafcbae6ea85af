/*
 * Kinds of content a message can carry: text, an image or a location.
 */
package app.format;

public enum MessageType {

    TEXT,
    IMAGE,
    LOCATION;
}
