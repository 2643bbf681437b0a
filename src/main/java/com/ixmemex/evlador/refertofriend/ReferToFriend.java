/*
 * Serializable bean for one referral record, filled by Gson from the referral service's JSON.
 */
package com.ixmemex.evlador.refertofriend;

import java.io.Serializable;

public class ReferToFriend implements Serializable {

    /**
     * Gson's lower-case-with-underscores policy maps JSON keys such as referrer_email and
     * last_invitation_timestamp onto these fields.
     */
    private String referrerEmail;
    private String refereeEmail;
    /**
     * Timestamps are boxed so that a value missing from the JSON stays null rather than becoming
     * zero; their unit is whatever the server sends.
     */
    private Long lastInvitationTimestamp;
    private Long purchasedTimestamp;
    private String language;

    public String getReferrerEmail() {
        return referrerEmail;
    }

    public void setReferrerEmail(String referrerEmail) {
        this.referrerEmail = referrerEmail;
    }

    public String getRefereeEmail() {
        return refereeEmail;
    }

    public void setRefereeEmail(String refereeEmail) {
        this.refereeEmail = refereeEmail;
    }

    public Long getLastInvitationTimestamp() {
        return lastInvitationTimestamp;
    }

    public void setLastInvitationTimestamp(Long lastInvitationTimestamp) {
        this.lastInvitationTimestamp = lastInvitationTimestamp;
    }

    public Long getPurchasedTimestamp() {
        return purchasedTimestamp;
    }

    public void setPurchasedTimestamp(Long purchasedTimestamp) {
        this.purchasedTimestamp = purchasedTimestamp;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * The text includes both email addresses, so logging it records personal data.
     */
    @Override
    public String toString() {
        return "ReferToFriend{" +
                "referrerEmail='" + referrerEmail + '\'' +
                ", refereeEmail='" + refereeEmail + '\'' +
                ", lastInvitationTimestamp=" + lastInvitationTimestamp +
                ", purchasedTimestamp=" + purchasedTimestamp +
                ", language='" + language + '\'' +
                '}';
    }

}
