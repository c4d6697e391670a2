/*
 * Enumerates two alignment options, LEFT and RIGHT.
 */
package com.zalroren.datamapper.extractor.socket.message;

public enum AligningType {
    LEFT,
    RIGHT
}
