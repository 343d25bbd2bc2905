package com.velririo.clickmoney.rest.model.response;

import com.velririo.clickmoney.model.Base;

/**
 * Result of binding a Facebook account. No screen in this tree reads more than the status.
 */
public class BindAccountResponse extends Base {
}
