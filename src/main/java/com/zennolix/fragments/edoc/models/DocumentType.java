package com.zennolix.fragments.edoc.models;

/**
 * A document (content) type to filter e-documents by; id 0 is "All".
 */
public class DocumentType {

    public int id;
    public String name;

    public DocumentType() {
    }

    public DocumentType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * List label.
     */
    @Override
    public String toString() {
        return name;
    }
}
