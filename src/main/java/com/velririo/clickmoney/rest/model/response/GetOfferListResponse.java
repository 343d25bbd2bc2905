/*
 * A page of MissionList.Offer entries, read from items through ListResponse.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.MissionList;

public class GetOfferListResponse extends ListResponse<MissionList.Offer> {
}
