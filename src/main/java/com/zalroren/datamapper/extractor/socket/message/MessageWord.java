/*
 * Message field whose length is taken from its format rather than stored directly. Cloning builds
 * a fresh instance, shares the immutable name and default strings, and gives the copy its format's
 * own clone instead of the same reference.
 */
package com.zalroren.datamapper.extractor.socket.message;

public class MessageWord implements MessageField {

    private String _name;
    private String _defaultValue;
    private FieldFormat _format;

    @Override
    public String name() {
        return _name;
    }

    @Override
    public int length() {
        return _format.getLength();
    }

    @Override
    public void set(Object obj) {

    }

    @Override
    public MessageField clone() {
        MessageWord mw = new MessageWord();
        mw._name = _name;
        mw._defaultValue = _defaultValue;
        mw._format = _format.clone();

        return mw;
    }
}
