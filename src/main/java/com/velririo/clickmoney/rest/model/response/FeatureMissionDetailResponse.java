/*
 * Detail of a featured mission: the offer under the key offer and its steps in JSON order under
 * steps. Gson leaves either one null when its key is missing.
 */
package com.velririo.clickmoney.rest.model.response;

import com.google.gson.annotations.SerializedName;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.model.CpaMission;
import com.velririo.clickmoney.model.MissionList;

import java.util.List;

public class FeatureMissionDetailResponse extends Base {

    @SerializedName("offer")
    public MissionList.Offer offer;

    @SerializedName("steps")
    public List<CpaMission.OfferSteps> stepList;

}
