/*
 * Sends only a type. The constructor builds a Report from it and places it under the JSON key
 * "item".
 */
package com.velririo.clickmoney.rest.model.body;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.rest.model.response.Report;

/**
 * 檢舉文章或留言用的HTTP BODY資料類別
 */

public class ReportBody {

    @SerializedName("item")
    Report report;

    public ReportBody(String type) {
        this.report = new Report(type);
    }
}
