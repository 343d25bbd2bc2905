package com.velririo.clickmoney.event;

import com.velririo.clickmoney.rest.model.ForumBoard;

/**
 * Posted after an article was published on targetBoard.
 */
public class ForumArticleComposed {
    public final ForumBoard targetBoard;

    public ForumArticleComposed(ForumBoard targetBoard) {
        this.targetBoard = targetBoard;
    }
}
