package edu.soldelix.cs.dartnets.myrun5.models;

/**
 * One row of the manual entry screen: a field's title and its value as shown.
 */
public class ManualEntryModel {
    private String title;
    private String data;

    public ManualEntryModel(String title, String data) {
        this.title = title;
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
