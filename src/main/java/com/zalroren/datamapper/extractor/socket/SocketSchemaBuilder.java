/*
 * Declares a builder class whose only member is a public no-argument constructor.
 */
package com.zalroren.datamapper.extractor.socket;

public class SocketSchemaBuilder {
    public SocketSchemaBuilder() {
    }
}
