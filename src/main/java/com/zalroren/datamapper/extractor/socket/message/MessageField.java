/*
 * Contract for a named message field with a length, a value setter and a clone that returns the
 * field type.
 */
package com.zalroren.datamapper.extractor.socket.message;

public interface MessageField extends Cloneable {
    String name();

    int length();

    void set(Object obj);

    MessageField clone();
}
