/*
 * Contract for an operation that takes input field descriptions and output field names, and
 * processes an object.
 */
package com.zalroren.datamapper.extractor.db.model;

import java.util.List;

public interface DatabaseOperation {
    void initInput(List<FieldInfo> fields);

    void initOutput(List<String> fields);

    Object process(Object object);
}
