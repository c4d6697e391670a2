package com.zalroren.datamapper.extractor.db.model;

/**
 * A condition field: its column name, the path its value is read from, and that value.
 */
public class FieldInfo {
    private String _field;
    private String _path;
    /**
     * Stays null until set, so a field not yet read from its path has no value.
     */
    private String _value;

    public String getField() {
        return _field;
    }

    public void setField(String field) {
        _field = field;
    }

    public String getPath() {
        return _path;
    }

    public void setPath(String path) {
        _path = path;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }
}
