/*
 * A page of Message entries, as returned by getAuctionItemMessages.
 */
package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Message;

public class MessageListResponse extends ListResponse<Message> {
}
