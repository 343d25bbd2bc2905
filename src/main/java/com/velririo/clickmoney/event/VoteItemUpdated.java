package com.velririo.clickmoney.event;

/**
 * Posted when the vote voteNo changed (answered, or its result came in).
 */
public class VoteItemUpdated {
    public final String voteNo;

    public VoteItemUpdated(String voteNo) {
        this.voteNo = voteNo;
    }
}
