/*
 * Declares a class whose only member is a main method with an empty body.
 */
package com.zalroren.datamapper.extractor.socket.parser;

public class SocketMessageTemplate {
    public static void main(String[] args) {
    }
}
