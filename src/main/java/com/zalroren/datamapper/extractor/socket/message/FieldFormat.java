package com.zalroren.datamapper.extractor.socket.message;

/**
 * The format of a message word, which gives its length.
 */
public class FieldFormat implements Cloneable {

    private int _length;

    public int getLength() {
        return _length;
    }

    @Override
    public FieldFormat clone() {
        FieldFormat format = new FieldFormat();
        // Copies field by field, so any field added to the class must be copied here too.
        format._length = _length;

        return format;
    }
}
