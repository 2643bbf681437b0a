/*
 * Holds one broadcast message as decoded from the JSON array in BroadcastChecker.parseMessages.
 * Gson fills the fields by matching JSON keys to these field names, and a key missing from the
 * JSON leaves its field null. The id is what read tracking keys on; the other fields are only
 * stored, returned and printed here.
 */
package com.ixmemex.evlador.update;

public class BroadcastMessage {

    /**
     * Boxed, so it can be null when the JSON has no id; BroadcastChecker unboxes it with intValue
     * to compare against read ids.
     */
    private final Integer id;
    private final String appShortName;
    private final Integer majorVersion;
    private final String languageCode;
    /**
     * Both campaign dates are plain integers; nothing here interprets or checks them.
     */
    private final Integer startCampaignDate;
    private final Integer lastCampaignDate;
    private final String author;
    private final String contact;
    private final String message;

    public BroadcastMessage(Integer id, String appShortName, Integer majorVersion, String languageCode, Integer startCampaignDate, Integer lastCampaignDate, String author, String contact, String message) {
        this.id = id;
        this.appShortName = appShortName;
        this.majorVersion = majorVersion;
        this.languageCode = languageCode;
        this.startCampaignDate = startCampaignDate;
        this.lastCampaignDate = lastCampaignDate;
        this.author = author;
        this.contact = contact;
        this.message = message;
    }

    public Integer getId() {
        return id;
    }

    public String getAppShortName() {
        return appShortName;
    }

    public Integer getMajorVersion() {
        return majorVersion;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Integer getStartCampaignDate() {
        return startCampaignDate;
    }

    public Integer getLastCampaignDate() {
        return lastCampaignDate;
    }

    public String getAuthor() {
        return author;
    }

    public String getContact() {
        return contact;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Quotes the string fields and leaves the numbers bare, so a null string prints as 'null'.
        return "BroadcastMessage{" +
                "id=" + id +
                ", appShortName='" + appShortName + '\'' +
                ", majorVersion=" + majorVersion +
                ", languageCode='" + languageCode + '\'' +
                ", startCampaignDate=" + startCampaignDate +
                ", lastCampaignDate=" + lastCampaignDate +
                ", author='" + author + '\'' +
                ", contact='" + contact + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
