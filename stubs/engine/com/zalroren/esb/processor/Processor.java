/*
 * Stand-in for a processor of the engine's message flow (the engine is not here): only the fields
 * the debugger reads, _id and _name, and its id as its text.
 */
package com.zalroren.esb.processor;

public class Processor {
    private final String _id;
    private final String _name;

    public Processor(String id, String name) {
        _id = id;
        _name = name;
    }

    @Override
    public String toString() {
        return _id;
    }
}
