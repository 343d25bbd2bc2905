package com.velririo.clickmoney.rest.model.response;

/**
 * Request payload of a forum report, sent as {"item": {"reason": ...}} by ReportBody.
 */
public class Report {

    String reason;

    public Report(String reason) {
        this.reason = reason;
    }

}
