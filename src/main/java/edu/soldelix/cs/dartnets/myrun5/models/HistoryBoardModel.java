package edu.soldelix.cs.dartnets.myrun5.models;

/**
 * One row of the history or the board list. History rows carry the entry type and the local id;
 * board rows have no local entry, and pass the email in place of the id.
 */
public class HistoryBoardModel {
    private String title;
    private String data;
    private String date;
    private String entryType;
    private String id;

    public HistoryBoardModel(String title, String data, String date, String entryType, String id) {
        this(title, data, date, id);
        this.entryType = entryType;
    }

    public HistoryBoardModel(String title, String data, String date, String id) {
        this.title = title;
        this.data = data;
        this.date = date;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getDate() {
        return date;
    }

    public String getEntryType() {
        return entryType;
    }

    public String getId() {
        return id;
    }
}
